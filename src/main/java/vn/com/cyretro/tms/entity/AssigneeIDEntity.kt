/*
 * Carries one assignee ID string, which Gson maps to the key AssigneeID.
 */
package vn.com.cyretro.tms.entity

import com.google.gson.annotations.SerializedName

class AssigneeIDEntity(
    @SerializedName("AssigneeID")
    var AssigneeID: String
)
