package vn.com.cyretro.tms.common

import android.util.Base64
import vn.com.cyretro.tms.base.BaseParams
import vn.com.cyretro.tms.base.ColumnsParam
import vn.com.cyretro.tms.base.ECalendarType
import vn.com.cyretro.tms.entity.CacheFilterProjectEntity
import vn.com.cyretro.tms.entity.CustomParamCalendar
import vn.com.cyretro.tms.entity.kanban.EStatus
import vn.com.cyretro.tms.entity.kanban.ETaskStatus

class MISACommon {

    /**
     * Builds the request params for the week calendar filter.
     */
    fun bodyParamFilterWeek(
        currentFilter: CacheFilterProjectEntity?, startDateCalendar: String?, endDateCalendar: String?
    ): BaseParams {
        // Stays empty when currentFilter is null, so only the calendar date clauses are sent.
        var statusFilter = ""
        currentFilter?.run {
            statusFilter =
                if (status == EStatus.COMPLETE.value) {
                    // When the assignee has no userID, an empty ID is sent rather than dropping
                    // the clause.
                    if (assgineeId == null) {
                        // chi loc status
                        ",\"AND\",[\"Status\",\"=\",\"${status}\"]" + filterCreateDateAndStartDate(
                            currentFilter
                        ) + "]"
                    } else {
                        ",\"AND\",[[\"AssigneeID\",\"=\",\"${assgineeId?.userID ?: ""}\"],\"AND\",[\"Status\",\"=\",\"${status}\"]" + "${
                            filterCreateDateAndStartDate(
                                currentFilter
                            )
                        }]"
                    }
                } else {
                    if (status == EStatus.UNFULFILLED.value) {
                        if (assgineeId == null) {
                            ",\"AND\",[\"Status\",\"<>\",\"" + EStatus.COMPLETE.value + "\"]" + filterCreateDateAndStartDate(
                                currentFilter
                            ) + "]"
                        } else {
                            ",\"AND\",[[\"AssigneeID\",\"=\",\"${assgineeId?.userID ?: ""}\"],\"AND\",[\"Status\",\"<>\",\"" + EStatus.COMPLETE.value + "\"]" + "${
                                filterCreateDateAndStartDate(
                                    currentFilter
                                )
                            }]"
                        }
                    } else {
                        if (assgineeId == null) {
                            filterCreateDateAndStartDate(currentFilter)
                        } else {
                            ",\"AND\",[\"AssigneeID\",\"=\",\"${assgineeId?.userID ?: ""}\"]" + "${
                                filterCreateDateAndStartDate(
                                    currentFilter
                                )
                            }]"
                        }
                    }
                }
        }

        // An empty (non-null) calendar start date falls back to the filter's start date
        val columnsFilter =
            "[[[[" +
                    "[\"StartDate\",\">=\",\"" + if (startDateCalendar?.isEmpty() == true) {
                // Keeps only the date part before "T" of the stored timestamp, so the fixed time
                // suffix can be appended.
                currentFilter?.startDate?.startDate?.split("T")
                    ?.get(0) ?: ""
            } else {
                startDateCalendar
            } + "T00:00:00.000Z" +
                    "\"]," +
                    "\"AND\"," +
                    " [\"StartDate\",\"<=\", \"" + if (currentFilter?.startDate?.endDate.isNullOrEmpty()) {
                endDateCalendar
            } else {
                currentFilter?.startDate?.endDate?.split("T")?.get(0) ?: ""
            } + "T23:59:59.000Z" +
                    "\"]]," +
                    "\"OR\"," +//ngay tao
                    "[[\"CreatedDate\",\">=\",\"" + if (currentFilter?.createDate?.startDate.isNullOrEmpty()) {
                startDateCalendar
            } else {
                currentFilter?.createDate?.startDate?.split("T")?.get(0) ?: ""
            } + "T00:00:00.000Z" + "\"] , " + "\"AND\"," + "[\"CreatedDate\",\"<=\", \"" + if (currentFilter?.createDate?.endDate.isNullOrEmpty()) {
                endDateCalendar
            } else {
                currentFilter?.createDate?.endDate?.split("T")?.get(0) ?: ""
            } + "T23:59:59.000Z" + "\"]," + "\"AND\"," + "[\"StartDate\",\"isnull\"]]" + "], " +

                    "\"OR\" ," +
                    "[[\"EndDate\",\"<=\", \"" + if (currentFilter?.dueDate?.endDate.isNullOrEmpty()) {
                endDateCalendar
            } else {
                currentFilter?.dueDate?.endDate?.split("T")?.get(0) ?: ""
            } + "T23:59:59.000Z\"]," +
                    "\"AND\"," +
                    "[\"EndDate\",\">=\",\"" + //lich trinh
                    if (currentFilter?.dueDate?.startDate.isNullOrEmpty()) {
                        startDateCalendar
                    } else {
                        currentFilter?.dueDate?.startDate?.split("T")?.get(0) ?: ""
                    } + "T00:00:00.000Z\"], " +

                    "\"OR\" ," +
                    "[[[\"StartDate\",\"<=\",\"" + if (currentFilter?.startDate?.startDate.isNullOrEmpty()) {
                startDateCalendar
            } else {
                currentFilter?.startDate?.startDate?.split("T")?.get(0) ?: ""
            } + "T00:00:00.000Z" + "\"]," +
                    "\"AND\"," +
                    "[\"EndDate\",\">=\",\"" + if (currentFilter?.dueDate?.endDate.isNullOrEmpty()) {
                endDateCalendar
            } else {
                currentFilter?.dueDate?.endDate?.split("T")?.get(0) ?: ""
            } + "T23:59:59.000Z\"]]," +

                    "\"OR\"," +
                    "[[\"CreatedDate\",\"<=\",\"" + if (currentFilter?.createDate?.startDate.isNullOrEmpty()) {
                startDateCalendar
            } else {
                currentFilter?.createDate?.startDate?.split("T")?.get(0) ?: ""
            } + "T00:00:00.000Z" + "\"]," +
                    "\"AND\"," + "[\"EndDate\",\">=\",\"" + if (currentFilter?.dueDate?.endDate.isNullOrEmpty()) {
                endDateCalendar
            } else {
                currentFilter?.dueDate?.endDate?.split("T")?.get(0) ?: ""
            } + "T23:59:59.000Z\"]," +

                    "\"AND\"," + "[\"StartDate\",\"isnull\"]]" + "]]" +
                    statusFilter +
                    "]"


        // The filter is a JSON array of [field, operator, value] triples joined by "AND"/"OR". A
        // task matches if it starts in range, or was created in range with no start date, or is
        // due in range, or spans the range, or was created before it with no start date and ends
        // after it. statusFilter is then appended. Base64.DEFAULT wraps lines, so the newlines are
        // stripped below.
        val encodedColumnsFilter = Base64.encodeToString(columnsFilter.toByteArray(Charsets.UTF_8), Base64.DEFAULT)
        val bodyParams = BaseParams(
            take = -1, columnsFilter = encodedColumnsFilter.trim().replace("\n", ""), columns = "W3sic2VsZWN0b3IiOiJFbmREYXRlIiwiZGVzYyI6ZmFsc2V9LHsic2VsZWN0b3IiOiJTdGFydERhdGUiLCJkZXNjIjpmYWxzZX0seyJzZWxlY3RvciI6IlRhc2tOYW1lIiwiZGVzYyI6ZmFsc2V9XQ==", page = 1, customParamCalendar = "{\"TagIDs\":\"\",\"KeyWord\":\"\",\"RelevantID\":\"\"}"
        )
        val tag = ArrayList<String>()
        val related = ArrayList<String>()
        if (currentFilter?.tag?.isNotEmpty() == true) {
            currentFilter.tag?.forEach {
                tag.add("${it.tagID.toString()}".trim())
            }
        }

        // At most one related user is sent, so newRelatedFilter is a single ID or empty.
        if (currentFilter?.related != null && currentFilter.related?.userID != null) {
            related.add(currentFilter.related?.userID ?: "")
        }

        // ArrayList.toString gives "[3, 7]", and stripping the brackets leaves "3, 7". Any bracket
        // inside an ID is removed as well.
        val tagFilter = tag.toString()
        val getNewTagFilter: String = tagFilter.replace("[", "")
        val newTagFilter = getNewTagFilter.replace("]", "")

        val relatedFilter = related.toString()
        val getNewRelatedFilter: String = relatedFilter.replace("[", "")
        val newRelatedFilter = getNewRelatedFilter.replace("]", "")

        val filterEntity = ColumnsParam(
            keyWord = currentFilter?.keyWord ?: "",
            customColumnsFilter = newRelatedFilter,
            relevantId = newTagFilter.trim(),
            statusActive = currentFilter?.statusActive ?: ETaskStatus.ALL.code

        )

        bodyParams.columns = convertObjectToJson(filterEntity)

        // Always uses the raw calendar dates, ignoring the filter's own date overrides.
        bodyParams.customParam =
            CustomParamCalendar(
                fromDate = "${startDateCalendar}T00:00:00.000Z",
                toDate = "${endDateCalendar}T23:59:59.000Z",
                type = ECalendarType.FROM_START_DATE_TO_DUE_DATE.type
            )

        return bodyParams
    }

}
