package vn.com.cyretro.tms.entity.tasks

/**
 * Both default to null; IsViewMore holds untyped elements that readers must cast.
 */
data class DataCommentHistory(var PageData : ArrayList<TaskActivityLogEntity>? = null,
                              var IsViewMore: ArrayList<Any>? = null)
