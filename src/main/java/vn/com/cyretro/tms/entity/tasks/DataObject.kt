/*
 * Holds a nullable name, level and task ID; Gson reads Level under the key "Level".
 */
package vn.com.cyretro.tms.entity.tasks

import com.google.gson.annotations.SerializedName

data class DataObject(
    @SerializedName("Name")
    var name : String? = null,
    var Level : Int? = null,
    @SerializedName("TaskID")
    var taskID : Int? = null)
