/*
 * Wraps the PageData array of tags; it stays null if that key is absent.
 */
package vn.com.cyretro.tms.entity.tasks

import com.google.gson.annotations.SerializedName

import java.util.ArrayList

class TaskTagResponse(
    @SerializedName("PageData")
    var pageData: ArrayList<TaskTagEntity>? = null
)
