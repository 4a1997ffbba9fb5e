/*
 * Gson maps this record of a deleted task's ID, name and project ID from PascalCase JSON keys, and
 * each field defaults to null.
 */
package vn.com.cyretro.tms.entity.kanban.log

import com.google.gson.annotations.SerializedName

data class DeleteTaskEntity(

	@SerializedName("TaskID")
	val taskID: Int? = null,

	@SerializedName("TaskName")
	val taskName: String? = null,

	@SerializedName("ProjectID")
	val projectID: Int? = null
)
