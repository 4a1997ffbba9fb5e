/*
 * Builds every report reply on demand from the task, project and department records it reaches
 * through org, tasks and the store, with register() binding each endpoint through org.route. Most
 * handlers follow one path: gather the tasks of projects the caller can see (projectTasks or
 * visibleTasks, which skip TaskStatus 2), keep those inRange of the FromDate/ToDate pair read by
 * range, classify each one with slice, and then either tally the slices (summary, counts, card) or
 * page the tasks and map them through views. Slice 4 depends on tasks.approvals and slice 6 on the
 * current clock, so the same request can give different counts as time passes. The option handlers
 * share one mutable record per user and tenant, which options creates on first use;
 * saveuseroption, savewidgetoption and setVisible write into that record, and setVisible stores
 * the widget layout back as JSON text.
 */
package vn.com.cyretro.tms.stubserver

import com.google.gson.JsonArray
import com.google.gson.JsonObject
import java.time.DayOfWeek
import java.time.Instant
import java.time.LocalDate
import java.time.ZoneId
import java.time.temporal.TemporalAdjusters
import vn.com.cyretro.tms.stubserver.TaskApi.Companion.arr
import vn.com.cyretro.tms.stubserver.TaskApi.Companion.bool
import vn.com.cyretro.tms.stubserver.TaskApi.Companion.date
import vn.com.cyretro.tms.stubserver.TaskApi.Companion.int
import vn.com.cyretro.tms.stubserver.TaskApi.Companion.jo
import vn.com.cyretro.tms.stubserver.TaskApi.Companion.num
import vn.com.cyretro.tms.stubserver.TaskApi.Companion.str

/**
 * Reports of the stand-in server, computed from the stored tasks each time: the overview (today's
 * counts, widgets, search), the company / department / project task-status reports with their task
 * lists, the employee reports, the project report tab, and the user options that choose what the
 * overview shows.
 *
 * Every task falls in one slice (EnumTypeTaskReport / EnumTaskStatusReportDepartment): done
 * 1 early (finished on a day before its due day), 2 on time, 3 late; not done 4 waiting for
 * approval, 5 still in time, 6 overdue. A task counts in a date range when its span (start or
 * creation to due or finish) meets the range. Archived tasks (TaskStatus 2) are left out. Report
 * pages count from 0, as the report screens send them.
 */
class ReportApi(private val server: StubServer, private val org: OrgApi) {
    private val store = server.store
    private val tasks = org.tasks

    fun register() {
        val t = TaskApi.T
        route("GET", t + "dashboard/getcounttasktoday") { req -> server.ok(listOf(todayCounts(req))) }
        route("POST", t + "dashboard/getwidgetdepartments") { req ->
            server.ok(ids(str(req.json, "listDepartmentID")).mapNotNull { org.department(req, it) }.map { departmentCard(req, it) })
        }
        route("POST", t + "dashboard/getwidgetprojects") { req ->
            server.ok(ids(str(req.json, "listProjectID")).mapNotNull { org.project(req, it) }.filter { org.canSee(req, it) }.map { projectCard(req, it) })
        }
        route("GET", t + "dashboard/department-project") { req ->
            val cards = org.departments(req).filter { org.departmentRole(it, org.me(req)) != null }.map { departmentCard(req, it) } +
                org.projects(req).filter { org.roleIn(it, org.me(req)) != null }.map { projectCard(req, it) }
            server.ok(listOf(cards))
        }
        route("POST", t + "dashboard/getfullsearchdata") { search(it) }
        route("POST", t + "dashboard/gettaskbyassignid") { req ->
            server.ok(listOf(views(req, visibleTasks(req).filter { str(it, "AssigneeID") == str(req.json, "AssignID") })))
        }
        route("POST", t + "dashboard/gettaskbytagid") { req ->
            val tag = str(req.json, "TagID")
            server.ok(listOf(views(req, visibleTasks(req).filter { t -> tag != null && (str(t, "TagIDs") ?: "").split(";", ",").map { it.trim() }.contains(tag) })))
        }
        route("GET", t + "dashboard/gettaskpagingreportdepartmentpaging/{index}/{size}/{type}/{id}/{week}/{department}") { departmentSlicePage(it) }
        route("POST", t + "dashboard/gettaskreportmytask") { req ->
            val list = myTodayList(req, str(req.json, "typeTask"))
            server.ok(list.groupBy { int(it, "ProjectID") ?: 0 }.map { (projectID, l) -> tasks.group(req, projectID, l.take(TaskApi.GROUP_PAGE)) })
        }
        route("POST", t + "dashboard/gettaskpagingreportmytask") { req ->
            val b = req.json
            val list = myTodayList(req, str(b, "typeTask")).filter { (int(it, "ProjectID") ?: 0) == (int(b, "projectID") ?: 0) }
            server.ok(views(req, page(list, int(b, "pageIndex"), int(b, "pageSize"))))
        }
        route("GET", t + "report/getlisttasktoday") { req ->
            val list = visibleTasks(req).filter { isTodayForMe(req, it) }.sortedWith(compareBy<JsonObject, Instant?>(nullsLast()) { date(str(it, "EndDate")) })
            server.ok(views(req, tasks.skip(list, num(req.query("offset")) ?: 0, num(req.query("pageSize")) ?: 20)))
        }
        // Task-status report
        route("POST", t + "report/getreportstatustask") { statusByDepartmentAndProject(it) }
        route("POST", t + "report/getreportstatustaskgroupbydepartment") { req ->
            val chosen = ids(str(req.json, "ListDepartmentID"))
            val list = org.departments(req).filter { chosen.isEmpty() || int(it, "departmentID") in chosen }.map { d ->
                summary(req, projectsUnder(req, d), range(req.json)).apply {
                    addProperty("departmentID", int(d, "departmentID"))
                    addProperty("departmentName", str(d, "departmentName"))
                }
            }
            server.ok(list)
        }
        route("POST", t + "report/getreportstatustaskgroupbytenant") { req ->
            server.ok(listOf(summary(req, org.projects(req).filter { org.canSee(req, it) }, range(req.json))))
        }
        route("POST", t + "report/getdatataskinreportstatustask") { req ->
            sliceList(req, org.project(req, int(req.json, "ProjectID"))?.let { listOf(it) } ?: emptyList())
        }
        route("POST", t + "report/getdatataskinreportstatustaskgroupbydepartment") { req ->
            sliceList(req, org.department(req, int(req.json, "DepartmentID"))?.let { projectsUnder(req, it) } ?: emptyList())
        }
        route("POST", t + "report/getdatataskinreportstatustaskgroupbytenant") { req ->
            sliceList(req, org.projects(req).filter { org.canSee(req, it) })
        }
        // Employee report of the overview
        route("POST", t + "report/getalltaskbyuser") { req -> employees(req) { it.getAsJsonPrimitive("totalTask").asInt } }
        route("POST", t + "report/gettaskdonebyuser") { req -> employees(req) { it.getAsJsonPrimitive("finishDate").asInt } }
        route("POST", t + "report/getundonetaskbyuser") { req -> employees(req) { it.getAsJsonPrimitive("unFinishDate").asInt } }
        route("POST", t + "report/gettaskreportbyuserid") { req ->
            val list = employeeTasks(req)
            server.ok(list.groupBy { int(it, "ProjectID") ?: 0 }.map { (projectID, l) -> tasks.group(req, projectID, l.take(TaskApi.GROUP_PAGE)) })
        }
        route("POST", t + "report/gettaskreportbyuseridpaging") { req ->
            val list = employeeTasks(req).filter { (int(it, "ProjectID") ?: 0) == (int(req.json, "ProjectID") ?: 0) }
            server.ok(views(req, page(list, int(req.json, "PageIndex"), int(req.json, "PageSize"), int(req.json, "Offset"))))
        }
        // Project report tab
        route("GET", t + "projectreport/getavgprocessproject/{id}") { req ->
            val list = projectTasks(req, num(req.path("id")))
            server.ok(if (list.isEmpty()) 0.0 else list.map { (if (int(it, "Status") == TaskApi.DONE) 100 else int(it, "Process") ?: 0).toDouble() }.average())
        }
        route("POST", t + "projectreport/getprojecttaskcount/{id}") { projectTaskCount(it) }
        route("POST", t + "projectreport/reporttaskuserbydate") { byDay(it) }
        route("POST", t + "projectreport/employeereportbytaskstatus") { req ->
            server.ok(perUser(req, int(req.json, "ProjectID"), range(req.json)).filter { u ->
                when (int(req.json, "ReportType")) {
                    2 -> u.get("finishDate").asDouble > 0
                    3 -> u.get("unFinishDate").asDouble > 0
                    else -> true
                }
            })
        }
        route("POST", t + "projectreport/reportsumtaskbyuser") { req -> server.ok(listOf(perUser(req, int(req.json, "ProjectID"), range(req.json)))) }
        route("POST", t + "projectreport/getreportprojectdelaytask") { req -> server.ok(listOf(perUser(req, int(req.json, "ProjectID"), range(req.json)))) }
        route("POST", t + "projectreport/reportstatustaskbyprojectid") { req ->
            val slice = when (int(req.json, "Status")) {
                8 -> 1; 9 -> 2; 10 -> 3; 6 -> 4; 11 -> 5; 12 -> 6; else -> null
            }
            server.ok(views(req, inRange(projectTasks(req, int(req.json, "ProjectID")), range(req.json)).filter { slice == null || slice(it) == slice }))
        }
        route("POST", t + "projectreport/gettaskreportnotdoneemployee") { req ->
            assigneeList(req) { t -> slice(t) in if (int(req.json, "Option") == 2) listOf(6) else listOf(4, 5) }
        }
        route("POST", t + "projectreport/gettaskreportbyuserid") { req ->
            assigneeList(req) { t -> if (int(req.json, "Option") == 2) slice(t) >= 4 else slice(t) <= 3 }
        }
        route("POST", t + "projectreport/gettaskreportdoneemployeebyprojectid") { req ->
            assigneeList(req) { t -> slice(t) == (int(req.json, "Option") ?: 1) }
        }
        route("POST", t + "projectreport/gettaskreportprojectdelaytask") { req ->
            assigneeList(req) { t -> delayed(t) == (int(req.json, "Option") != 2) }
        }
        route("POST", t + "projectreport/gettasksbymarkimportanceinproject") { req ->
            val b = req.json
            val mark = int(b, "MarkImportant")
            val list = projectTasks(req, int(b, "ProjectID")).filter { mark == null || (int(it, "MarkImportance") ?: 0) == mark }
            server.ok(views(req, page(list, int(b, "PageIndex")?.minus(1), int(b, "PageSize"), int(b, "Offset"))))
        }
        route("GET", t + "projectreport/geteisenhowerreportbyprojectid/{id}") { req ->
            val list = projectTasks(req, num(req.path("id")))
            server.ok((3 downTo 0).map { m -> jo("MarkImportance" to m, "TaskCount" to list.count { (int(it, "MarkImportance") ?: 0) == m }) })
        }
        route("POST", t + "project/reporttaskbyproject") { req ->
            val list = inRange(projectTasks(req, int(req.json, "projectID")), range(req.json))
            server.ok(jo("status" to null, "taskCount" to list.size))
        }
        // Department reports
        route("POST", t + "department/projectreport") { departmentProjects(it) }
        route("POST", t + "department/getreportchilddepartment") { childDepartments(it) }
        route("POST", t + "department/reportdetaildepartment") { req ->
            val b = req.json
            val scope = org.department(req, int(b, "departmentID"))?.let { projectsUnder(req, it) }
                ?: org.project(req, int(b, "projectID"))?.let { listOf(it) } ?: emptyList()
            val type = int(b, "type") ?: int(b, "Option")
            val list = inRange(scope.flatMap { projectTasks(req, int(it, "projectID")) }, date(str(b, "formDate")) to date(str(b, "toDate")))
            server.ok(listOf(views(req, list.filter { type == null || slice(it) == type })))
        }
        route("GET", t + "department/getallprojecthaveviewreportpermission/{id}") { reportScope(it) }
        // User options and widgets
        route("GET", t + "useroption/getwidgetdashboard") { widgets(it) }
        route("POST", t + "useroption/saveuseroption") { req ->
            val o = options(req)
            req.json.entrySet().forEach { (k, v) -> if (k !in listOf("userID", "tenantID")) o.add(k, v) }
            server.ok(true)
        }
        route("POST", t + "useroption/setvisiblewidget") { setVisible(it) }
        route("POST", t + "useroption/savewidgetoption") { req ->
            options(req).addProperty("MobileWidget", req.json.toString())
            server.ok(true)
        }
    }

    private fun route(method: String, path: String, handler: (StubServer.Request) -> StubServer.Reply) = org.route(method, path, handler)

    // region Tasks and slices

    /** The tasks the caller may see: of projects they see, or where they take part. */
    fun visibleTasks(req: StubServer.Request): List<JsonObject> {
        val seen = org.projects(req).filter { org.canSee(req, it) }.mapNotNull { int(it, "projectID") }.toSet()
        return tasks.tenantTasks(req).filter { int(it, "TaskStatus") != 2 && (int(it, "ProjectID") in seen || tasks.isInTask(it, org.me(req))) }
    }

    private fun projectTasks(req: StubServer.Request, projectID: Int?): List<JsonObject> =
        org.project(req, projectID)?.takeIf { org.canSee(req, it) }?.let { p -> org.projectTasks(req, int(p, "projectID")).filter { int(it, "TaskStatus") != 2 } } ?: emptyList()

    private fun views(req: StubServer.Request, list: List<JsonObject>) = list.map { tasks.view(it, req) }

    private val zone: ZoneId get() = ZoneId.systemDefault()

    /** The moment a task is due: its EndDate, or the end of that day when no time was chosen. */
    fun deadline(t: JsonObject): Instant? {
        val end = date(str(t, "EndDate")) ?: return null
        if (bool(t, "IsSelectEndTime") == true) return end
        return end.atZone(zone).toLocalDate().plusDays(1).atStartOfDay(zone).toInstant().minusMillis(1)
    }

    /** The report slice of a task now (see the class comment). */
    fun slice(t: JsonObject): Int {
        val due = deadline(t)
        if (int(t, "Status") == TaskApi.DONE) {
            val finish = date(str(t, "FinishDate")) ?: date(str(t, "ModifiedDate")) ?: return 2
            if (due == null) return 2
            val finishDay = finish.atZone(zone).toLocalDate()
            val dueDay = due.atZone(zone).toLocalDate()
            return when {
                finishDay.isBefore(dueDay) -> 1
                !finish.isAfter(due) -> 2
                else -> 3
            }
        }
        if (int(t, "TaskID")?.let { tasks.approvals.waiting(it) } == true) return 4
        return if (due != null && due.isBefore(Instant.now())) 6 else 5
    }

    /** A task whose deadline was moved (it has delay history). */
    fun delayed(t: JsonObject): Boolean = tasks.byTask(TaskApi.DELAYS, int(t, "TaskID")).isNotEmpty()

    private fun range(b: JsonObject): Pair<Instant?, Instant?> =
        date(str(b, "FromDate") ?: str(b, "fromDate")) to date(str(b, "ToDate") ?: str(b, "toDate") ?: str(b, "endDate"))

    /** Tasks whose span meets the range (either end may be open). */
    fun inRange(list: List<JsonObject>, r: Pair<Instant?, Instant?>): List<JsonObject> {
        val (from, to) = r
        if (from == null && to == null) return list
        return list.filter { t ->
            val s = date(str(t, "StartDate")) ?: date(str(t, "CreatedDate")) ?: date(str(t, "EndDate"))
            val e = date(str(t, "EndDate")) ?: date(str(t, "FinishDate")) ?: s
            s == null || e == null || ((to == null || !s.isAfter(to)) && (from == null || !e.isBefore(from)))
        }
    }

    /** A page counted from 0 (pageIndex × pageSize), or from an offset. */
    private fun <T> page(list: List<T>, index: Int?, size: Int?, offset: Int? = null): List<T> {
        val n = size?.takeIf { it > 0 } ?: 30
        return tasks.skip(list, offset ?: ((index ?: 0).coerceAtLeast(0) * n), n)
    }

    /** Ids in a text list ("1;2", "1,2", "[1,2]"). */
    fun ids(text: String?): List<Int> = Regex("\\d+").findAll(text ?: "").map { it.value.toInt() }.toList()

    private fun projectsUnder(req: StubServer.Request, d: JsonObject): List<JsonObject> {
        val deps = org.subtree(req, d).mapNotNull { int(it, "departmentID") }.toSet()
        return org.projects(req).filter { int(it, "departmentID") in deps && org.canSee(req, it) }
    }

    /** Counts of a set of projects' tasks in a range (ListProjectEntity's fields). */
    private fun summary(req: StubServer.Request, projects: List<JsonObject>, r: Pair<Instant?, Instant?>): JsonObject {
        val list = inRange(projects.flatMap { org.projectTasks(req, int(it, "projectID")) }.filter { int(it, "TaskStatus") != 2 }, r)
        val s = list.groupingBy { slice(it) }.eachCount()
        fun n(k: Int) = (s[k] ?: 0).toDouble()
        return jo("countTask" to list.size, "taskCount" to list.size, "beforeDoneFinishDate" to n(1), "doneFinishDate" to n(2), "doneOutOfDate" to n(3),
            "totalDone" to (s[1] ?: 0) + (s[2] ?: 0) + (s[3] ?: 0), "waitApproval" to n(4), "notDone" to n(5), "outDate" to n(6))
    }

    // endregion

    // region Overview

    /** Not done, mine (assignee, else owner), due by today or started and still running. */
    private fun isTodayForMe(req: StubServer.Request, t: JsonObject): Boolean {
        if (int(t, "Status") == TaskApi.DONE || (str(t, "AssigneeID") ?: str(t, "OwnerID")) != org.me(req)) return false
        val end = LocalDate.now(zone).plusDays(1).atStartOfDay(zone).toInstant()
        val s = date(str(t, "StartDate"))
        val e = date(str(t, "EndDate"))
        return (e != null && e.isBefore(end)) || (s != null && s.isBefore(end) && e == null)
    }

    /** My undone tasks by today's card (ESumTaskToday name): due today, overdue, all assigned, due in the next 3 days, waiting for my approval. */
    private fun myTodayList(req: StubServer.Request, kind: String?): List<JsonObject> {
        val u = org.me(req)
        val today = LocalDate.now(zone)
        val mine = visibleTasks(req).filter { str(it, "AssigneeID") == u && int(it, "Status") != TaskApi.DONE }
        fun dueDay(t: JsonObject) = date(str(t, "EndDate"))?.atZone(zone)?.toLocalDate()
        return when (kind) {
            "TotalTaskDue" -> mine.filter { dueDay(it) == today }
            "TotalTaskExpire" -> mine.filter { slice(it) == 6 }
            "TotalTaskDueSoon" -> mine.filter { d -> dueDay(d)?.let { it.isAfter(today) && !it.isAfter(today.plusDays(3)) } == true }
            "TotalTaskPending" -> visibleTasks(req).filter { int(it, "TaskID")?.let { id -> tasks.approvals.needsMe(id, u, 1) } == true }
            else -> mine
        }.sortedWith(compareBy<JsonObject, Instant?>(nullsLast()) { date(str(it, "EndDate")) })
    }

    private fun todayCounts(req: StubServer.Request): JsonObject = jo(
        "TotalTaskAssign" to myTodayList(req, "TotalTaskAssign").size, "TotalTaskDue" to myTodayList(req, "TotalTaskDue").size,
        "TotalTaskDueSoon" to myTodayList(req, "TotalTaskDueSoon").size, "TotalTaskExpire" to myTodayList(req, "TotalTaskExpire").size,
        "TotalTaskPending" to myTodayList(req, "TotalTaskPending").size
    )

    /** This week, Monday to Sunday: the range of the overview cards. */
    private fun week(): Pair<Instant, Instant> {
        val monday = LocalDate.now(zone).with(TemporalAdjusters.previousOrSame(DayOfWeek.MONDAY))
        return monday.atStartOfDay(zone).toInstant() to monday.plusDays(7).atStartOfDay(zone).toInstant().minusMillis(1)
    }

    private fun card(req: StubServer.Request, id: Int?, name: String?, isDepartment: Boolean, projects: List<JsonObject>): JsonObject {
        val s = summary(req, projects, week())
        return jo("ParentID" to id, "ParentName" to name, "IsDepartment" to isDepartment, "TaskDoneEarly" to s.get("beforeDoneFinishDate").asDouble,
            "TaskDone" to s.get("doneFinishDate").asDouble, "TaskDoneExpired" to s.get("doneOutOfDate").asDouble, "TaskNotApproval" to s.get("waitApproval").asDouble,
            "TaskNotDone" to s.get("notDone").asDouble, "TaskExpired" to s.get("outDate").asDouble)
    }

    private fun departmentCard(req: StubServer.Request, d: JsonObject) = card(req, int(d, "departmentID"), str(d, "departmentName"), true, projectsUnder(req, d))

    private fun projectCard(req: StubServer.Request, p: JsonObject) = card(req, int(p, "projectID"), str(p, "projectName"), false, listOf(p))

    /** A card's tasks of one slice (EnumTypeTaskReport value), this week or at any time. */
    private fun departmentSlicePage(req: StubServer.Request): StubServer.Reply {
        val id = num(req.path("id"))
        val scope = if (req.path("department").equals("true", true)) org.department(req, id)?.let { projectsUnder(req, it) } ?: emptyList()
        else org.project(req, id)?.let { listOf(it) } ?: emptyList()
        val r: Pair<Instant?, Instant?> = if (req.path("week").equals("true", true)) week() else (null to null)
        val type = num(req.path("type"))
        val list = inRange(scope.flatMap { projectTasks(req, int(it, "projectID")) }, r).filter { type == null || slice(it) == type }
        return server.ok(views(req, page(list, num(req.path("index")), num(req.path("size")))))
    }

    /** Quick search: tasks the caller sees by name, tags by name, people by name or e-mail. */
    private fun search(req: StubServer.Request): StubServer.Reply {
        val key = str(req.json, "SearchValue")?.trim()?.lowercase() ?: ""
        if (key.isEmpty()) return server.ok(jo("ListTask" to JsonArray(), "ListTag" to JsonArray(), "ListUser" to JsonArray()))
        val found = visibleTasks(req).filter { str(it, "TaskName")?.lowercase()?.contains(key) == true }
        val tags = store.all(TaskApi.TAGS).filter { tasks.sameTenant(it, req) && int(it, "State") != 3 && str(it, "TagName")?.lowercase()?.contains(key) == true }
        val people = org.users(req).filter { org.matchesUser(it, key) }.map { org.memberView(org.userRecord(it.userID)) }
        return server.ok(jo("ListTask" to views(req, found), "ListTag" to tags, "ListUser" to people))
    }

    // endregion

    // region Status reports

    private fun statusByDepartmentAndProject(req: StubServer.Request): StubServer.Reply {
        val chosenProjects = ids(str(req.json, "ListProjectID"))
        val chosenDepartments = ids(str(req.json, "ListDepartmentID"))
        val r = range(req.json)
        val shown = org.projects(req).filter { p ->
            org.canSee(req, p) && (chosenProjects.isEmpty() || int(p, "projectID") in chosenProjects) &&
                (chosenDepartments.isEmpty() || int(p, "departmentID") in chosenDepartments)
        }
        val out = shown.groupBy { int(it, "departmentID") }.map { (depID, list) ->
            val d = org.department(req, depID)
            jo("departmentID" to depID, "departmentName" to (d?.let { str(it, "departmentName") } ?: "Personal"),
                "listProject" to list.sortedBy { str(it, "projectName") }.map { p ->
                    summary(req, listOf(p), r).apply {
                        addProperty("projectID", int(p, "projectID"))
                        addProperty("projectName", str(p, "projectName"))
                        addProperty("departmentID", depID)
                        addProperty("departmentName", d?.let { str(it, "departmentName") })
                        addProperty("icon", str(p, "icon"))
                        addProperty("color", str(p, "iconColor"))
                        addProperty("status", int(p, "projectStatus"))
                    }
                })
        }
        return server.ok(out)
    }

    /** The tasks of one slice (Option) of a set of projects in the range, a page at a time. */
    private fun sliceList(req: StubServer.Request, projects: List<JsonObject>): StubServer.Reply {
        val b = req.json
        val option = int(b, "Option")
        val list = inRange(projects.flatMap { projectTasks(req, int(it, "projectID")) }, range(b)).filter { option == null || slice(it) == option }
        return server.ok(views(req, page(list, int(b, "PageIndex"), int(b, "PageSize"))))
    }

    // endregion

    // region Employee reports

    /** One row of counts per assignee (DataReportSumByTaskByUser / ReportEmployeeEntity names). */
    private fun counts(userID: String?, name: String?, list: List<JsonObject>): JsonObject {
        val s = list.groupingBy { slice(it) }.eachCount()
        fun n(vararg k: Int) = k.sumOf { s[it] ?: 0 }
        val late = list.count { delayed(it) }
        return jo("userID" to userID, "fullName" to name, "assigneeID" to userID, "assigneeName" to name, "totalTask" to list.size,
            "finishDate" to n(1, 2, 3), "unFinishDate" to n(4, 5, 6), "beforeDoneFinishDate" to n(1), "doneFinishDate" to n(2), "doneOutOfDate" to n(3),
            "notDoneDate" to n(4, 5), "notDoneOutDate" to n(6), "totalDelay" to late, "totalTaskNotDelay" to list.size - late)
    }

    private fun perUser(req: StubServer.Request, projectID: Int?, r: Pair<Instant?, Instant?>): List<JsonObject> =
        inRange(projectTasks(req, projectID), r).filter { str(it, "AssigneeID") != null }.groupBy { str(it, "AssigneeID") }
            .map { (u, list) -> counts(u, store.userById(u)?.json?.get("fullName")?.asString ?: str(list[0], "AssigneeName"), list) }
            .sortedByDescending { it.get("totalTask").asInt }

    /** Tasks of the chosen projects (ListProjectID, else all the caller sees) in the range. */
    private fun employeeScope(req: StubServer.Request): List<JsonObject> {
        val b = req.json
        val chosen = ids(str(b, "ListProjectID")) + listOfNotNull(int(b, "ProjectID")?.takeIf { it != 0 })
        val projects = org.projects(req).filter { org.canSee(req, it) && (chosen.isEmpty() || int(it, "projectID") in chosen) }
        return inRange(projects.flatMap { org.projectTasks(req, int(it, "projectID")) }.filter { int(it, "TaskStatus") != 2 }, range(b))
    }

    private fun employees(req: StubServer.Request, key: (JsonObject) -> Int): StubServer.Reply {
        val rows = employeeScope(req).filter { str(it, "AssigneeID") != null }.groupBy { str(it, "AssigneeID") }
            .map { (u, list) -> counts(u, store.userById(u)?.json?.get("fullName")?.asString ?: str(list[0], "AssigneeName"), list) }
            .filter { key(it) > 0 }.sortedByDescending(key)
        return server.ok(page(rows, int(req.json, "PageIndex"), int(req.json, "PageSize"), int(req.json, "Offset")))
    }

    /** One employee's tasks: Type 2 done / 3 not done; Option the tab (EReportEmployeeTab: 1 done … 7 overdue). */
    private fun employeeTasks(req: StubServer.Request): List<JsonObject> {
        val b = req.json
        val slices = when (int(b, "Option")) {
            1 -> setOf(1, 2, 3)
            2 -> setOf(4, 5, 6)
            3 -> setOf(1)
            4 -> setOf(2)
            5 -> setOf(3)
            6 -> setOf(4, 5)
            7 -> setOf(6)
            else -> when (int(b, "Type")) {
                2 -> setOf(1, 2, 3)
                3 -> setOf(4, 5, 6)
                else -> (1..6).toSet()
            }
        }
        return employeeScope(req).filter { str(it, "AssigneeID") == str(b, "AssigneeID") && slice(it) in slices }
    }

    private fun assigneeList(req: StubServer.Request, keep: (JsonObject) -> Boolean): StubServer.Reply {
        val b = req.json
        val list = inRange(projectTasks(req, int(b, "ProjectID")), range(b)).filter { (str(b, "AssigneeID") == null || str(it, "AssigneeID") == str(b, "AssigneeID")) && keep(it) }
        return server.ok(views(req, page(list, int(b, "PageIndex"), int(b, "PageSize"))))
    }

    // endregion

    // region Project report tab

    /** [[project name and dates], [total and finished], [by importance], [by slice]] (ReportProjectTaskCount). */
    private fun projectTaskCount(req: StubServer.Request): StubServer.Reply {
        val p = org.project(req, req.path("id")) ?: return org.gone()
        val list = projectTasks(req, int(p, "projectID"))
        val info = listOf(jo("projectName" to str(p, "projectName"), "startDate" to str(p, "startDate"), "endDate" to str(p, "endDate")))
        val progress = listOf(jo("total" to list.size.toDouble(), "finish" to list.count { int(it, "Status") == TaskApi.DONE }.toDouble()))
        val marks = (0..3).map { m -> jo("markImportance" to m, "taskCount" to list.count { (int(it, "MarkImportance") ?: 0) == m }) }
        val slices = (1..6).map { s -> jo("taskReportStatus" to s, "taskCount" to list.count { slice(it) == s }) }
        return server.ok(listOf(info, progress, marks, slices))
    }

    /** Each day of the range: the tasks due that day and those of them finished. */
    private fun byDay(req: StubServer.Request): StubServer.Reply {
        val (from, to) = range(req.json)
        val list = projectTasks(req, int(req.json, "ProjectID"))
        val first = (from ?: Instant.now().minusSeconds(6 * 86400L)).atZone(zone).toLocalDate()
        val last = (to ?: Instant.now()).atZone(zone).toLocalDate()
        val days = ArrayList<JsonObject>()
        var d = first
        while (!d.isAfter(last) && days.size < 400) {
            val day = d
            val due = list.filter { date(str(it, "EndDate"))?.atZone(zone)?.toLocalDate() == day }
            days.add(jo("currentDate" to TaskApi.iso(day.atStartOfDay(zone).toInstant()), "total" to due.size, "finish" to due.count { int(it, "Status") == TaskApi.DONE }))
            d = d.plusDays(1)
        }
        return server.ok(listOf(days))
    }

    // endregion

    // region Department reports

    /** The department's projects: task counts by slice for the chart, and each project's finished / unfinished counts. */
    private fun departmentProjects(req: StubServer.Request): StubServer.Reply {
        val b = req.json
        val d = org.department(req, int(b, "departmentID")) ?: return org.gone("The department no longer exists.")
        val status = int(b, "projectStatus")
        val projects = org.projects(req).filter { int(it, "departmentID") == int(d, "departmentID") && org.canSee(req, it) &&
            (status == null || status == -1 || status == 0 || (int(it, "projectStatus") ?: 1) == status) }
        val r = range(b)
        val chart = JsonArray()
        val info = JsonArray()
        projects.forEach { p ->
            val list = inRange(projectTasks(req, int(p, "projectID")), r)
            list.groupingBy { slice(it) }.eachCount().forEach { (s, n) ->
                chart.add(jo("ProjectID" to int(p, "projectID"), "DepartmentID" to int(d, "departmentID"), "ProjectName" to str(p, "projectName"),
                    "DepartmentName" to str(d, "departmentName"), "Status" to s, "TaskCount" to n))
            }
            info.add(org.projectView(req, p).apply {
                addProperty("finish", list.count { int(it, "Status") == TaskApi.DONE })
                addProperty("unFinish", list.count { int(it, "Status") != TaskApi.DONE })
            })
        }
        return server.ok(jo("chartData" to chart, "projectInfo" to info))
    }

    /** The sub-departments: each with finished / unfinished counts of its projects, and slice counts for the chart. */
    private fun childDepartments(req: StubServer.Request): StubServer.Reply {
        val b = req.json
        val d = org.department(req, int(b, "departmentID")) ?: return org.gone("The department no longer exists.")
        val r = range(b)
        val status = int(b, "projectStatus")
        val chart = JsonArray()
        val rows = JsonArray()
        org.children(req, d).sortedBy { str(it, "departmentName") }.forEach { c ->
            val list = inRange(projectsUnder(req, c).filter { status == null || status == -1 || status == 0 || (int(it, "projectStatus") ?: 1) == status }
                .flatMap { projectTasks(req, int(it, "projectID")) }, r)
            list.groupingBy { slice(it) }.eachCount().forEach { (s, n) ->
                chart.add(jo("ProjectID" to int(c, "departmentID"), "DepartmentID" to int(c, "departmentID"), "ProjectName" to str(c, "departmentName"),
                    "DepartmentName" to str(c, "departmentName"), "Status" to s, "TaskCount" to n))
            }
            rows.add(org.departmentLine(req, c).apply {
                addProperty("finish", list.count { int(it, "Status") == TaskApi.DONE })
                addProperty("unFinish", list.count { int(it, "Status") != TaskApi.DONE })
            })
        }
        return server.ok(jo("listDepartment" to rows, "departments" to rows, "chartData" to chart))
    }

    /** Departments (all, or the given one and those below) with the projects the caller may report on; personal projects apart. */
    private fun reportScope(req: StubServer.Request): StubServer.Reply {
        val d = org.department(req, req.path("id"))
        val deps = d?.let { org.subtree(req, it) } ?: org.departments(req)
        val u = org.me(req)
        val list = deps.map { dep ->
            org.departmentLine(req, dep).apply {
                add("listProject", JsonArray().apply {
                    org.projects(req).filter { int(it, "departmentID") == int(dep, "departmentID") && org.canSee(req, it, u) }
                        .sortedBy { str(it, "projectName") }.forEach { add(org.projectView(req, it)) }
                })
            }
        }.filter { (arr(it, "listProject")?.size() ?: 0) > 0 }
        val personal = org.projects(req).filter { int(it, "departmentID") == null && org.roleIn(it, u) != null }
        return server.ok(jo("Departments" to list, "DepartmentPersonal" to if (personal.isEmpty()) null else
            jo("departmentID" to null, "departmentName" to "Personal", "listProject" to personal.map { org.projectView(req, it) })))
    }

    // endregion

    // region User options

    /** The caller's stored options in this company (created empty on first use). */
    fun options(req: StubServer.Request): JsonObject {
        val u = org.me(req)
        val list = store.all("userOptions")
        return list.firstOrNull { str(it, "userID") == u && str(it, "tenantID") == org.tenant(req) }
            ?: jo("userID" to u, "tenantID" to org.tenant(req)).also { list.add(it) }
    }

    /** The widget layout (MobileWidget): stored, else the personal block and the caller's projects and departments, shown. */
    fun mobileWidget(req: StubServer.Request): JsonObject {
        str(options(req), "MobileWidget")?.let { text -> TaskApi.objOrText(com.google.gson.JsonPrimitive(text))?.let { return it } }
        val u = org.me(req)
        return jo("Personal" to listOf(jo("PersonalID" to 1, "SortOrder" to 0, "IsVisible" to true)),
            "Project" to org.projects(req).filter { org.roleIn(it, u) != null && int(it, "projectStatus") != 2 }.mapIndexed { i, p ->
                jo("ProjectID" to int(p, "projectID"), "ProjectName" to str(p, "projectName"), "SortOrder" to i, "IsVisible" to true)
            },
            "Department" to org.departments(req).filter { org.departmentRole(it, u) != null }.mapIndexed { i, d ->
                jo("DepartmentID" to int(d, "departmentID"), "DepartmentName" to str(d, "departmentName"), "SortOrder" to i, "IsVisible" to true)
            })
    }

    /** The options as the app reads them (UserOptions), defaults filled in. */
    fun optionsView(req: StubServer.Request): JsonObject {
        val o = org.strip(options(req), "userID", "tenantID")
        o.addProperty("MobileWidget", mobileWidget(req).toString())
        if (!o.has("IsShowQuotations")) o.addProperty("IsShowQuotations", true)
        if (!o.has("IsEnabledPersonal")) o.addProperty("IsEnabledPersonal", true)
        if (!o.has("Widget")) o.addProperty("Widget", "[]")
        if (!o.has("SettingProjectDefault")) o.add("SettingProjectDefault", jo("isAutoProcessTask" to false, "autoProcessTaskType" to 1,
            "isAutoCompleteTask" to false, "isAllowsSubTasksDiffer" to false, "isNotAllowEditTaskApproval" to false, "isNotAllowEditTaskDone" to false,
            "isApprovalFinish" to 0, "isReasonTimeDelay" to false))
        if (!o.has("Holiday")) o.add("Holiday", jo("dayOfWeek" to "[0,6]", "dayOfYear" to "[]"))
        return o
    }

    /** The widgets the caller may put on the overview: the catalogue's, their departments' and their projects'. */
    private fun widgets(req: StubServer.Request): StubServer.Reply {
        val u = org.me(req)
        return server.ok(jo(
            "Widget_Default" to store.all("widgets"),
            "Widget_Department" to org.departments(req).filter { org.departmentRole(it, u) != null }.map {
                jo("DepartmentID" to int(it, "departmentID"), "DepartmentName" to str(it, "departmentName"), "IsSystem" to int(it, "isSystem"))
            },
            "Widget_Project" to org.projects(req).filter { org.roleIn(it, u) != null }.map {
                jo("ProjectID" to int(it, "projectID"), "ProjectName" to str(it, "projectName"), "IsSystem" to false)
            }
        ))
    }

    /** Shows or hides one block of the overview (MobileWidgetItem): the personal block, a project or a department. */
    private fun setVisible(req: StubServer.Request): StubServer.Reply {
        val b = req.json
        val w = mobileWidget(req)
        val visible = bool(b, "IsVisible") ?: true
        val (key, idKey, id) = when {
            int(b, "PersonalID") != null -> Triple("Personal", "PersonalID", int(b, "PersonalID"))
            int(b, "ProjectID") != null -> Triple("Project", "ProjectID", int(b, "ProjectID"))
            int(b, "DepartmentID") != null -> Triple("Department", "DepartmentID", int(b, "DepartmentID"))
            else -> return server.fail("Choose a block to show or hide.")
        }
        val list = arr(w, key) ?: JsonArray().also { w.add(key, it) }
        val item = list.mapNotNull { it as? JsonObject }.firstOrNull { int(it, idKey) == id } ?: b.deepCopy().also {
            it.addProperty("SortOrder", list.size())
            list.add(it)
        }
        item.addProperty("IsVisible", visible)
        options(req).addProperty("MobileWidget", w.toString())
        return server.ok(true)
    }

    // endregion
}
