package vn.com.cyretro.tms.entity.tasks

data class TagResponse(
    var pageData: ArrayList<TaskTagEntity>? = null,
    var total: Int? = null,
)
