/*
 * Gson payload of two nullable Ints; tasks serializes under the JSON key Tasks.
 */
package vn.com.cyretro.tms.entity.tasks

import com.google.gson.annotations.SerializedName

data class SignFileTemplateParam constructor(
    var PrintTemplates: Int? = null,
    @SerializedName("Tasks")
    var tasks: Int? = null
)
