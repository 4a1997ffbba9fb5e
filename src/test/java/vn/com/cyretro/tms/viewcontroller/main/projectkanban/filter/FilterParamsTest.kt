/*
 * Checks the request parameters that MISACommon.bodyParamFilter builds from a cached project
 * filter. The filter field is a Base64 JSON array of clauses joined by AND, always starting with
 * the ProjectID clause. Columns is a JSON object holding the keyword, the related person, tags and
 * the task state. The first argument chooses the calendar form, which takes month bounds and also
 * returns them in CustomParam.
 */
package vn.com.cyretro.tms.viewcontroller.main.projectkanban.filter

import android.util.Base64
import com.google.gson.JsonParser
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import vn.com.cyretro.tms.base.BaseParams
import vn.com.cyretro.tms.common.MISACommon
import vn.com.cyretro.tms.entity.CacheFilterProjectEntity
import vn.com.cyretro.tms.entity.CustomParamCalendar
import vn.com.cyretro.tms.entity.filter.DueDateFilterEntity
import vn.com.cyretro.tms.entity.kanban.EStatus
import vn.com.cyretro.tms.entity.kanban.ETaskStatus
import vn.com.cyretro.tms.entity.project.member.Member
import vn.com.cyretro.tms.entity.tasks.TaskTagEntity

/** The parameters a project's task filter (job 70) sends: the Base64 filter array and the Columns. */
@RunWith(RobolectricTestRunner::class)
class FilterParamsTest {
    /**
     * Decodes and parses the filter; an empty decoded string is parsed as the JSON null literal
     * instead.
     */
    private fun filter(p: BaseParams) = JsonParser.parseString(String(Base64.decode(p.filter, Base64.DEFAULT)).ifEmpty { "null" })

    private fun json(text: String) = JsonParser.parseString(text)

    /** Board and list: performer, status and due date go in the filter; tags, person involved and archive state in Columns. */
    @Test
    fun boardFilter() {
        val cached = CacheFilterProjectEntity(
            projectId = 1, assgineeId = Member(userID = "u1"), related = Member(userID = "u2"),
            tag = arrayListOf(TaskTagEntity(tagID = 1), TaskTagEntity(tagID = 3)),
            dueDate = DueDateFilterEntity(type = "THIS_WEEK", startDate = "2026-12-14T00:00:00", endDate = "2026-12-20T00:00:00"),
            status = EStatus.COMPLETE.value, statusActive = ETaskStatus.STORE.code, keyWord = "copy"
        )
        // false selects the board and list form; isFilter true applies the cached values.
        val p = MISACommon.bodyParamFilter(false, 1, cached, isFilter = true)
        // For THIS_WEEK the start bound gains .000Z unchanged, while the end date
        // 2026-12-20T00:00:00 becomes 2026-12-20T17:00:00.000Z.
        assertEquals(json("""[["ProjectID","=","1"],"AND",["AssigneeID","=","u1"],"AND",["Status","=","3"],"AND",
            ["EndDate",">=","2026-12-14T00:00:00.000Z"],"AND",["EndDate","<=","2026-12-20T17:00:00.000Z"]]"""), filter(p))
        // Tag IDs are joined with a comma and a space, and the archived state appears as
        // TaskStatus 2.
        assertEquals(json("""{"KeyWord":"copy","RelevantID":"u2","TagIDs":"1, 3","TaskStatus":2}"""), json(p.Columns!!))

        // Unfinished without a due date: every status but completed; a due date of today starts at 17:00 the day before.
        cached.apply { assgineeId = null; dueDate = null; status = EStatus.UNFULFILLED.value }
        // Unfulfilled becomes Status <> 3; no assignee and no due date add no clause.
        assertEquals(json("""[["ProjectID","=","1"],"AND",["Status","<>","3"]]"""), filter(MISACommon.bodyParamFilter(false, 1, cached, isFilter = true)))
        cached.dueDate = DueDateFilterEntity(type = "TODAY", startDate = "2026-12-16T00:00:00", endDate = "2026-12-17T00:00:00")
        cached.status = EStatus.ALL.value
        // For TODAY both bounds move to 17:00: 16th 00:00 becomes 16th 17:00, and 17th becomes
        // 17th 17:00. ALL adds no status clause.
        assertEquals(json("""[["ProjectID","=","1"],"AND",["EndDate",">=","2026-12-16T17:00:00.000Z"],"AND",["EndDate","<=","2026-12-17T17:00:00.000Z"]]"""),
            filter(MISACommon.bodyParamFilter(false, 1, cached, isFilter = true)))

        // No filter: nothing is filtered, all tasks of any state.
        val none = MISACommon.bodyParamFilter(false, 1, null, isFilter = false)
        // Without a cached filter the filter string is empty.
        assertEquals("", none.filter)
        assertEquals(ETaskStatus.ALL.code, json(none.Columns!!).asJsonObject.get("TaskStatus").asInt)
    }

    /** Calendar: the month's due dates bound the filter, and a completed-status filter adds its clause. */
    @Test
    fun calendarFilter() {
        // Calendar form for project 1 across the month.
        val p = MISACommon.bodyParamFilter(true, 1, null, "2026-12-01", "2026-12-31", isFilter = false)
        // The filter bounds run from the first day at midnight to the last day at 23:59:59,
        // without a Z.
        assertEquals(json("""[["ProjectID","=","1"],"AND",["EndDate",">=","2026-12-01T00:00:00.000"],"AND",["EndDate","<=","2026-12-31T23:59:59.000"]]"""), filter(p))
        val range = p.CustomParam as CustomParamCalendar
        assertEquals("2026-12-01T00:00:00.000Z", range.startDate)
        // CustomParam carries the same bounds with a Z.
        assertEquals("2026-12-31T23:59:59.000Z", range.endDate)
        val done = MISACommon.bodyParamFilter(true, 1, CacheFilterProjectEntity(projectId = 1, status = EStatus.COMPLETE.value), "2026-12-01", "2026-12-31", isFilter = true)
        // The status clause comes after the date bounds.
        assertEquals(json("""[["ProjectID","=","1"],"AND",["EndDate",">=","2026-12-01T00:00:00.000"],"AND",["EndDate","<=","2026-12-31T23:59:59.000"],"AND",["Status","=","3"]]"""), filter(done))
        // Empty dates leave the calendar start date null.
        assertNull(MISACommon.bodyParamFilter(true, 1, null, "", "", isFilter = false).let { (it.CustomParam as CustomParamCalendar).startDate })
    }
}
