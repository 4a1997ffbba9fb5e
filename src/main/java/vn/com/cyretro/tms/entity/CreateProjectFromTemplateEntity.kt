/*
 * Gson maps DuplicateProjectOption and DuplicateProjectTaskOption onto two nullable integer lists,
 * both null until they are set.
 */
package vn.com.cyretro.tms.entity

import com.google.gson.annotations.SerializedName

data class CreateProjectFromTemplateEntity(
    @SerializedName("DuplicateProjectOption")
    var duplicateProjectOption: ArrayList<Int>? = null,
    @SerializedName("DuplicateProjectTaskOption")
    var duplicateProjectTaskOption: ArrayList<Int>? = null

)
