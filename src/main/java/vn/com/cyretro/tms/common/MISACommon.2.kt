package vn.com.cyretro.tms.common

import android.util.Base64
import vn.com.cyretro.tms.base.BaseParams
import vn.com.cyretro.tms.base.ColumnsParam
import vn.com.cyretro.tms.base.ECalendarType
import vn.com.cyretro.tms.entity.CacheFilterProjectEntity
import vn.com.cyretro.tms.entity.CustomParamCalendar
import vn.com.cyretro.tms.entity.kanban.EStatus

object MISACommon {

    fun bodyParamFilter(
        isCalendar: Boolean,
        projectID: Int?,
        currentFilter: CacheFilterProjectEntity?,
        startDateCalendar: String?,
        endDateCalendar: String?,
        isFilter: Boolean
    ): BaseParams {
        // Built as a JSON array of clauses joined by "AND". With no cached filter and no calendar,
        // the filter is empty bytes, so the encoded filter is an empty string.
        val filter = if (currentFilter == null) {
            if (!isCalendar) "".toByteArray() else ("[[\"ProjectID\",\"=\",\"$projectID\"],\"AND\",[\"EndDate\",\">=\",\"$startDateCalendar" + "T00:00:00.000\"],\"AND\",[\"EndDate\",\"<=\",\"$endDateCalendar" + "T23:59:59.000\"]]").toByteArray()
        } else {
            // Both optional ranges begin with ",\"AND\"," so they can be appended inside the
            // closing bracket only when set. Only the date part before "T" is kept; the start
            // suffix comes from houseStartDate(type) and the end is always T17:00:00.000Z.
            val createDateParams = if (currentFilter.createDate != null) {
                ",\"AND\",[\"CreatedDate\",\">=\",\"${(currentFilter.createDate?.startDate ?: "")
                    .split("T")[0]}${houseStartDate(currentFilter.createDate?.type ?: "")}\"],\"AND\",[\"CreatedDate\",\"<=\",\"${(currentFilter.createDate?.endDate ?: "")
                    .split("T")[0]}T17:00:00.000Z\"]"
            } else {
                ""
            }
            val startDateParams = if (currentFilter.startDate != null) {
                ",\"AND\",[\"StartDate\",\">=\",\"${(currentFilter.startDate?.startDate ?: "")
                    .split("T")[0]}${houseStartDate(currentFilter.startDate?.type ?: "")}\"],\"AND\",[\"StartDate\",\"<=\",\"${(currentFilter.startDate?.endDate ?: "")
                    .split("T")[0]}T17:00:00.000Z\"]"
            } else {
                ""
            }
            // Only the calendar path adds a Status clause here: COMPLETE matches the status
            // exactly, UNFULFILLED excludes COMPLETE, and any other status adds no Status clause.
            if (isCalendar) {
                // An empty (but not null) calendar range falls back to the filter's due date range
                when (currentFilter.status) {
                    EStatus.COMPLETE.value -> {
                        // The AssigneeID clause goes right after ProjectID only when an assignee
                        // is set; the rest of the array is the same in both forms.
                        if (currentFilter.assgineeId == null) {
                            "[[\"ProjectID\",\"=\",\"$projectID\"],\"AND\",[\"EndDate\",\">=\",\"${if (startDateCalendar?.isEmpty() == true) (currentFilter.dueDate?.startDate ?: "").split("T")[0] else startDateCalendar}T00:00:00.000\"],\"AND\",[\"EndDate\",\"<=\",\"${if (endDateCalendar?.isEmpty() == true) (currentFilter.dueDate?.endDate ?: "").split("T")[0] else endDateCalendar}T23:59:59.000\"],\"AND\",[\"Status\",\"=\",\"${currentFilter.status}\"]$createDateParams$startDateParams]".toByteArray()
                        } else {
                            "[[\"ProjectID\",\"=\",\"$projectID\"],\"AND\",[\"AssigneeID\",\"=\",\"${currentFilter.assgineeId?.userID ?: ""}\"],\"AND\",[\"EndDate\",\">=\",\"${if (startDateCalendar?.isEmpty() == true) (currentFilter.dueDate?.startDate ?: "").split("T")[0] else startDateCalendar}T00:00:00.000\"],\"AND\",[\"EndDate\",\"<=\",\"${if (endDateCalendar?.isEmpty() == true) (currentFilter.dueDate?.endDate ?: "").split("T")[0] else endDateCalendar}T23:59:59.000\"],\"AND\",[\"Status\",\"=\",\"${currentFilter.status}\"]$createDateParams$startDateParams]".toByteArray()
                        }
                    }
                    EStatus.UNFULFILLED.value -> {
                        if (currentFilter.assgineeId == null) {
                            "[[\"ProjectID\",\"=\",\"$projectID\"],\"AND\",[\"EndDate\",\">=\",\"${if (startDateCalendar?.isEmpty() == true) (currentFilter.dueDate?.startDate ?: "").split("T")[0] else startDateCalendar}T00:00:00.000\"],\"AND\",[\"EndDate\",\"<=\",\"${if (endDateCalendar?.isEmpty() == true) (currentFilter.dueDate?.endDate ?: "").split("T")[0] else endDateCalendar}T23:59:59.000\"],\"AND\",[\"Status\",\"<>\",\"${EStatus.COMPLETE.value}\"]$createDateParams$startDateParams]".toByteArray()
                        } else {
                            "[[\"ProjectID\",\"=\",\"$projectID\"],\"AND\",[\"AssigneeID\",\"=\",\"${currentFilter.assgineeId?.userID ?: ""}\"],\"AND\",[\"EndDate\",\">=\",\"${if (startDateCalendar?.isEmpty() == true) (currentFilter.dueDate?.startDate ?: "").split("T")[0] else startDateCalendar}T00:00:00.000\"],\"AND\",[\"EndDate\",\"<=\",\"${if (endDateCalendar?.isEmpty() == true) (currentFilter.dueDate?.endDate ?: "").split("T")[0] else endDateCalendar}T23:59:59.000\"],\"AND\",[\"Status\",\"<>\",\"${EStatus.COMPLETE.value}\"]$createDateParams$startDateParams]".toByteArray()
                        }
                    }
                    else -> {
                        if (currentFilter.assgineeId == null) {
                            "[[\"ProjectID\",\"=\",\"$projectID\"],\"AND\",[\"EndDate\",\">=\",\"${if (startDateCalendar?.isEmpty() == true) (currentFilter.dueDate?.startDate ?: "").split("T")[0] else startDateCalendar}T00:00:00.000\"],\"AND\",[\"EndDate\",\"<=\",\"${if (endDateCalendar?.isEmpty() == true) (currentFilter.dueDate?.endDate ?: "").split("T")[0] else endDateCalendar}T23:59:59.000\"]$createDateParams$startDateParams]".toByteArray()
                        } else {
                            "[[\"ProjectID\",\"=\",\"$projectID\"],\"AND\",[\"AssigneeID\",\"=\",\"${currentFilter.assgineeId?.userID ?: ""}\"],\"AND\",[\"EndDate\",\">=\",\"${if (startDateCalendar?.isEmpty() == true) (currentFilter.dueDate?.startDate ?: "").split("T")[0] else startDateCalendar}T00:00:00.000\"],\"AND\",[\"EndDate\",\"<=\",\"${if (endDateCalendar?.isEmpty() == true) (currentFilter.dueDate?.endDate ?: "").split("T")[0] else endDateCalendar}T23:59:59.000\"]$createDateParams$startDateParams]".toByteArray()
                        }
                    }
                }
            } else {
                // Non-calendar filters ignore the calendar bounds and createDate/startDate strings
                // built above.
                getFilterProjectData(
                    currentFilter, projectID
                )
            }
        }
        this.filter = filter
        val sort = if (isCalendar) {
            "[{\"selector\":\"EndDate\",\"desc\":\"false\"}]".toByteArray()
        } else {
            "[{\"selector\":\"KanbanSortOrder\",\"desc\":\"false\"}]".toByteArray()
        }
        val sortResult = if (isCalendar) {
            "W3sic2VsZWN0b3IiOiJFbmREYXRlIiwiZGVzYyI6ZmFsc2V9LHsic2VsZWN0b3IiOiJTdGFydERhdGUiLCJkZXNjIjpmYWxzZX0seyJzZWxlY3RvciI6IlRhc2tOYW1lIiwiZGVzYyI6ZmFsc2V9XQ=="
        } else {
            // Base64.DEFAULT wraps output in line breaks, so trimming and removing "\n" keeps the
            // value on one line.
            Base64.encodeToString(sort, Base64.DEFAULT).trim().replace("\n", "")
        }
        // Encodes this.filter, the bytes stored just above.
        val base64 = Base64.encodeToString(this.filter, Base64.DEFAULT)
        // take = -1 and page = 1 go in every request built here.
        val params = BaseParams(
            take = -1,
            filter = base64.trim().replace("\n", ""),
            sort = sortResult,
            page = 1,
            loadOptions = convertObjectToJson(ColumnsParam())
        )
        params.columns = getColumnProjectData(currentFilter)
        // A null or empty bound is sent as null, not as an empty string. Unlike the filter
        // clauses, these bounds carry a trailing Z.
        val startDate =
            if (startDateCalendar == null || startDateCalendar.isEmpty()) null else "${startDateCalendar}T00:00:00.000Z"
        val endDate =
            if (endDateCalendar == null || endDateCalendar.isEmpty()) null else "${endDateCalendar}T23:59:59.000Z"
        params.customParam =
            CustomParamCalendar(startDate, endDate, ECalendarType.DUE_DATE.type)
        return params
    }

}
