/*
 * Column query filters: strings default to empty, and TaskStatus defaults to ETaskStatus.ALL's
 * code.
 */
package vn.com.cyretro.tms.base

import vn.com.cyretro.tms.entity.kanban.ETaskStatus

data class ColumnsParam(var KeyWord: String = "",var RelevantID: String = "",var TagIDs: String = "",var TaskStatus:Int? = ETaskStatus.ALL.code,var CalendarType:Int?= null)
