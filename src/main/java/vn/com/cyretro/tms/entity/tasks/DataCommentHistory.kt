/*
 * Gson-mapped page of task activity log entries under "PageData", with "IsViewMore" read as an
 * untyped list.
 */
package vn.com.cyretro.tms.entity.tasks

import com.google.gson.annotations.SerializedName

data class DataCommentHistory(@SerializedName("PageData") var pageData : ArrayList<TaskActivityLogEntity>? = null,
                              @SerializedName("IsViewMore")
                              var isViewMore: ArrayList<Any>? = null)
