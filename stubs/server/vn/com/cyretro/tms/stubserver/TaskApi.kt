/*
 * Answers the app's task calls from JSON records held in named collections of `server.store`.
 * `register` first rewrites the "@today" seed dates and normalises the stored people lists, then
 * maps each path to a handler. Each handler added here runs inside `synchronized(lock)`, so it can
 * read and change several collections as one step. Handlers find the task by id within the
 * caller's tenant, change it, stamp it through `touch`, and write log entries by diffing a deep
 * copy taken before the change against the result. Replies go through `view`, which rebuilds
 * subtask counts, comments, files, tags, reminders and approval fields from the other collections
 * on every call.
 */
package vn.com.cyretro.tms.stubserver

import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonNull
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.google.gson.JsonPrimitive
import java.time.Instant
import java.time.LocalDate
import java.time.LocalDateTime
import java.time.OffsetDateTime
import java.time.ZoneId
import java.time.format.DateTimeFormatter
import java.util.Base64
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap

/**
 * Tasks of the stand-in server: saving and editing tasks, the "my tasks" lists and counts, the task
 * detail, its activity log, comments, attachments (upload, link, download, delete), tags, checklist,
 * subtasks, custom field values, bulk edits, repeat, reminders and delay history. Approvals, print
 * templates and e-signature requests are in [ApprovalApi].
 *
 * Records are kept in the app's shapes: "tasks" in TaskDetailEntity's (PascalCase) names; values the
 * app reads as JSON text (PeopleInvolved, Tags, Attachments, Approvals, TaskChilds, CheckList) stay
 * text, and those that follow from other records (children, comments, files, approvals, tags) are
 * computed each time a task is returned.
 */
class TaskApi(private val server: StubServer) {
    val store = server.store
    val approvals = ApprovalApi(server, this)

    /** One lock for every change of the task-side collections. */
    val lock: Any get() = store.all(TASKS)

    /** One-time download tokens: token to FileID. */
    private val tokens = ConcurrentHashMap<String, String>()

    fun register() {
        prepareSeed()
        val t = T
        // Tasks
        route("POST", t + "task/savetaskasync") { saveTask(it) }
        route("GET", t + "task/getbyidasyncv2/{id}/1") { req ->
            val x = task(req, req.path("id")) ?: return@route missing()
            if (canView(x, req)) server.ok(view(x, req)) else server.fail("NoPermission")
        }
        route("GET", t + "task/getbyidasyncdetailv2/{id}") { detailV2(it) }
        route("GET", t + "task/getcustomfieldtaskbytaskid/{id}") { customFieldsOfTask(it) }
        route("GET", t + "task/haseditpermission/{id}") { req -> server.ok(task(req, req.path("id"))?.let { canEdit(it, req) } ?: false) }
        route("GET", t + "task/checkviewdetailtask/{id}") { req -> server.ok(task(req, req.path("id"))?.let { canView(it, req) } ?: false) }
        route("POST", t + "task/setassignee") { setAssignee(it) }
        route("GET", t + "task/deleteassignee/{id}") { deleteAssignee(it) }
        route("POST", t + "task/setreminder") { setReminder(it, it.json) }
        route("POST", t + "task/settaskreminderv2") { setReminder(it, it.json) }
        route("POST", t + "task/updatetaskdeadline") { updateDeadline(it) }
        route("POST", t + "task/update-field") { updateField(it) }
        route("POST", t + "task/updateprocess") { updateProcess(it) }
        route("POST", t + "task/updatestatus") { updateStatus(it) }
        route("POST", t + "task/updateprojectintaskdetail") { updateProject(it) }
        route("POST", t + "task/updatekanbanfortask/{id}/{kanban}/{position}/{sort}") { updateKanbanForTask(it) }
        route("POST", t + "task/updateorderincolumn") { updateOrderInColumn(it) }
        route("POST", t + "task/updatetasksortorderoutkanban") { updateSortOrderOutKanban(it) }
        route("POST", t + "task/updatesortordertask") { updateSortOrderTask(it) }
        route("POST", t + "task/savetaskweight") { saveTaskWeight(it) }
        route("POST", t + "task/updatetag") { updateTag(it) }
        route("POST", t + "task/updatetaskchecklist") { updateChecklist(it, "ListCheckList") }
        route("POST", t + "task/updaterateChecklist") { updateChecklist(it, "Checklist") }
        route("GET", t + "task/getlisttaskchild/{id}") { req -> server.ok(children(num(req.path("id"))).map { view(it, req) }) }
        route("GET", t + "task/getlisttaskchildandchecklist/{id}") { checklistOf(it) }
        route("GET", t + "task/gettaskchildalllv/{id}") { childrenAllLevels(it) }
        route("DELETE", t + "task/deletetask/{id}") { req -> deleteTask(req, task(req, req.path("id"))) }
        route("POST", t + "task/gettasklog") { taskLogOld(it) }
        route("POST", t + "task/gettasklogbytaskid") { taskLog(it) }
        route("POST", t + "task/gettaskcomment") { comments(it) }
        route("POST", t + "task/calculateenddatebyday") { endDateByDay(it) }
        route("POST", t + "task/calculatedatediff") { dateDiff(it) }
        route("POST", t + "task/duplicatetask") { duplicateTask(it) }
        route("POST", t + "task/assignprojectusers") { assignProjectUsers(it) }
        route("POST", t + "task/settaskpeopleinvolvedandassignee") { setPeopleAndAssignee(it) }
        route("POST", t + "taskpeopleinvolved/settaskpeopleinvolved") { setPeopleInvolved(it) }
        route("GET", t + "task/hassendapprovalpermissiononcustomfield/{project}/{id}") { approvals.checkSendApproval(it) }
        route("POST", t + "task/gettaskbyprojectidpermission") { tasksOfProject(it, false) }
        route("POST", t + "task/gettaskchildbyprojectidpermission") { tasksOfProject(it, true) }
        route("POST", t + "task/gettasksearchbyprojectidpermission") { tasksOfProject(it, false) }
        route("POST", t + "projectarchive/taskarchive") { archiveTask(it) }
        route("POST", t + "settingarchivedelete/deleteprojecttask") { deleteProjectOrTask(it) }
        route("DELETE", t + "settingarchivedelete/deletekanban/{id}") { deleteKanbanColumn(it) }
        route("GET", t + "authorizedperson/getauthorizedpersonbyprojectidandcurrentuser/{project}") { authorizedPersons(it) }
        // My tasks
        for ((name, kind) in listOf("gettasktoday" to TODAY, "gettaskassignme" to ASSIGN_ME, "gettaskowner" to OWNER,
            "gettaskinvolvedme" to INVOLVED, "gettaskneedapprove" to NEED_APPROVE, "gettaskrequireapprove" to REQUIRE_APPROVE)) {
            route("POST", t + "mytask/" + name + "_firstload") { myTasksFirstLoad(it, kind) }
            route("POST", t + "mytask/" + name + "_paging") { myTasksPaging(it, kind) }
        }
        route("POST", t + "mytask/gettaskundonequantity") { undoneCounts(it) }
        route("GET", t + "mytask/getmytask") { myTodoAndPending(it) }
        route("GET", t + "mytask/getalltaskneedtoapprove") { req -> server.ok(needToApprove(req).map { view(it, req) }) }
        route("GET", t + "mytask/gettaskneedtoapprove_total") { req -> server.ok(needToApprove(req).size) }
        route("POST", t + "mytask/gettaskneedtoapprove_paging") { req ->
            val all = needToApprove(req)
            val page = obj(req.json, "ListOtherParams") ?: req.json
            server.ok(skip(all, int(page, "Offset") ?: 0, int(page, "PageSize") ?: all.size).map { view(it, req) })
        }
        // Bulk edits
        route("POST", t + "updatemultipletask/inserttagsmultipletask") { bulkTags(it) }
        route("POST", t + "updatemultipletask/setassigneemultipletask") { bulkAssignee(it) }
        route("POST", t + "updatemultipletask/updatemultipleenddate") { bulkEndDate(it) }
        route("POST", t + "updatemultipletask/deleteassigneemultipletask") { bulkDeleteAssignee(it) }
        route("POST", t + "updatemultipletask/inserttaskpeopleinvolves") { bulkPeople(it, true) }
        route("POST", t + "updatemultipletask/deletetaskpeopleinvolves") { bulkPeople(it, false) }
        // Tags
        route("POST", t + "tag/save") { saveTag(it) }
        route("POST", t + "tag/gettagpaging") { tagPaging(it) }
        route("POST", t + "tag/getactivetaginproject/{project}") { activeTags(it) }
        // Comments
        route("POST", t + "taskcomment/save") { saveComment(it) }
        route("DELETE", t + "taskcomment") { deleteComment(it) }
        route("POST", t + "taskcomment/reactioncomment") { react(it) }
        route("POST", t + "taskcomment/getcommentdetailfromnoti") { commentFromNotification(it) }
        route("POST", t + "taskcommenthistory/gettaskcommenthistorypaging") { commentHistory(it) }
        // Files
        route("POST", t + "appupload/{type}") { upload(it) }
        route("POST", t + "attachment/savelistfile") { saveListFile(it) }
        route("DELETE", t + "attachment/delete") { deleteFiles(it) }
        route("DELETE", "apis/taskapi/api/attachment/delete") { deleteFiles(it) }
        route("POST", t + "downloadtms/gentokendownloadpublicmultiple") { downloadTokens(it) }
        server.route("GET", "apis/taskapi/api/download/filepublic/{storage}/{file}", open = true) { req -> synchronized(lock) { publicDownload(req) } }
        route("GET", t + "download/file/{tenant}/{storage}/{file}") { req -> fileReply(req.path("file")) ?: missing() }
        route("POST", t + "attachment/getattachmentbyprojectid_paging") { projectFiles(it, false) }
        route("POST", t + "attachment/getattachmentcommonbyprojectid_paging") { projectFiles(it, true) }
        route("POST", t + "attachment/getattachmentbyprojectid_total") { projectFileTotals(it) }
        route("POST", t + "attachment/save-list-attachemnt-wesign/true") { approvals.saveSignAttachments(it) }
        route("POST", t + "attachment/cloneattachment") { approvals.cloneAttachments(it) }
        // Custom field tables
        route("POST", t + "customfieldtaskdetail/savelistcustomfieldtotable/{field}") { saveTableRows(it) }
        route("POST", t + "customfieldtaskdetail/paging") { tableRows(it) }
        route("POST", t + "customfieldtaskdetail/getcustomfielddetail") { tableRowsOfField(it) }
        // Repeat, reminders, delays, calendar
        route("POST", t + "repeat/save") { saveRepeat(it) }
        route("POST", t + "repeat/getall") { req -> server.ok(applyFilter(store.all(REPEATS), str(req.json, "Filter"))) }
        route("POST", t + "remind/save") { saveRemind(it) }
        route("GET", t + "taskdelayhistory/getdelaybytaskid/{id}") { delayHistory(it) }
        route("POST", t + "taskdelayhistory/save") { saveDelay(it) }
        route("POST", t + "taskcalendar/save") { saveCalendar(it) }
        approvals.register()
    }

    /**
     * Seed records name dates relative to the day the server starts ("@today", "@today+2",
     * "@today-1T16:00"), so "today" and "late" stay true whenever it runs; people involved get both
     * spellings the app reads.
     */
    private fun prepareSeed() {
        for (name in listOf(TASKS, LOGS, COMMENTS, HISTORY, FILES, UPLOADS, REPEATS, DELAYS, ApprovalApi.APPROVALS, ApprovalApi.SIGNS)) {
            store.all(name).forEach { resolveDates(it) }
        }
        tasks().filter { str(it, "PeopleInvolved") != null }.forEach { setPeople(it, jsonList(str(it, "PeopleInvolved"))) }
    }

    private fun resolveDates(e: JsonElement) {
        when {
            e.isJsonObject -> e.asJsonObject.entrySet().forEach { entry ->
                val v = entry.value
                if (v.isJsonPrimitive && v.asJsonPrimitive.isString) seedDate(v.asString)?.let { entry.setValue(JsonPrimitive(it)) } else resolveDates(v)
            }
            e.isJsonArray -> e.asJsonArray.forEach { resolveDates(it) }
        }
    }

    private fun seedDate(s: String): String? {
        val m = Regex("^@today([+-]\\d+)?(?:T(\\d{2}):(\\d{2}))?$").find(s) ?: return null
        val zone = ZoneId.systemDefault()
        val day = LocalDate.now(zone).plusDays(m.groupValues[1].ifEmpty { "0" }.toLong())
        val time = if (m.groupValues[2].isEmpty()) java.time.LocalTime.of(8, 0) else java.time.LocalTime.of(m.groupValues[2].toInt(), m.groupValues[3].toInt())
        return iso(day.atTime(time).atZone(zone).toInstant())
    }

    /** Every handler runs under [lock], so a request sees and leaves the data whole. */
    fun route(method: String, path: String, handler: (StubServer.Request) -> StubServer.Reply) {
        server.route(method, path) { req -> synchronized(lock) { handler(req) } }
    }

    fun missing(what: String = "The task no longer exists.") = server.fail(what, code = 200)

    // region Records

    fun tasks(): MutableList<JsonObject> = store.all(TASKS)

    /** The task of the caller's company with this id. */
    fun task(req: StubServer.Request, id: Any?): JsonObject? {
        val n = num(id) ?: return null
        return tasks().firstOrNull { int(it, "TaskID") == n && sameTenant(it, req) }
    }

    fun sameTenant(record: JsonObject, req: StubServer.Request): Boolean {
        val tenant = req.session?.tenant?.tenantID ?: return true
        return str(record, "TenantID").let { it == null || it == tenant }
    }

    fun tenantTasks(req: StubServer.Request) = tasks().filter { sameTenant(it, req) }

    fun children(parentID: Int?): List<JsonObject> =
        if (parentID == null) emptyList() else tasks().filter { int(it, "ParentID") == parentID }
            .sortedWith(compareBy({ int(it, "SortOrder") ?: Int.MAX_VALUE }, { int(it, "TaskID") }))

    fun descendants(id: Int): List<JsonObject> = children(id).flatMap { listOf(it) + descendants(int(it, "TaskID")!!) }

    /** A fresh id not used in the collection under that key (seed ids stay clear of it). */
    fun newId(collection: String, key: String): Int {
        val used = store.all(collection).mapNotNull { int(it, key) }.toSet()
        var id: Int
        do {
            id = store.newId()
        } while (id in used)
        return id
    }

    fun byTask(collection: String, taskID: Int?) = store.all(collection).filter { taskID != null && int(it, "TaskID") == taskID }

    fun project(id: Int?): JsonObject? = if (id == null || id == 0) null else store.all("projects").firstOrNull { int(it, "projectID") == id }

    /** A project's kanban columns (server-org keeps them in the project record or in "kanbans"). */
    fun columns(projectID: Int?): List<JsonObject> {
        val inProject = project(projectID)?.let { arr(it, "kanbans") }?.mapNotNull { it as? JsonObject }
        if (!inProject.isNullOrEmpty()) return inProject
        return store.all("kanbans").filter { int(it, "projectID") == projectID }
    }

    fun column(kanbanID: Int?): JsonObject? = if (kanbanID == null) null else
        (store.all("kanbans").asSequence() + store.all("projects").asSequence().flatMap {
            (arr(it, "kanbans") ?: JsonArray()).asSequence().mapNotNull { k -> k as? JsonObject }
        }).firstOrNull { int(it, "kanbanID") == kanbanID }

    /** The user ids of a project's members. */
    fun members(projectID: Int?): List<JsonObject> {
        val inProject = project(projectID)?.let { arr(it, "projectUsers") }?.mapNotNull { it as? JsonObject }
        if (!inProject.isNullOrEmpty()) return inProject
        return store.all("projectUsers").filter { int(it, "ProjectID") == projectID }
    }

    fun isMember(projectID: Int?, userID: String) = members(projectID).any { str(it, "UserID") == userID }

    /** Manager of the project: role type 1 or a role code/name that says so. */
    fun isManager(projectID: Int?, userID: String) = members(projectID).any {
        str(it, "UserID") == userID && (int(it, "RoleType") == 1 || str(it, "RoleCode")?.contains("manag", true) == true ||
            str(it, "RoleName")?.contains("manag", true) == true || bool(it, "IsAdmin") == true)
    }

    fun user(id: String?): JsonObject? = store.userById(id)?.json

    fun userName(id: String?) = user(id)?.get("fullName")?.asString

    fun me(req: StubServer.Request) = req.session!!.user.userID

    fun myName(req: StubServer.Request) = req.session!!.user.json.get("fullName")?.asString ?: ""

    // endregion

    // region People of a task

    fun people(t: JsonObject): List<JsonObject> = jsonList(str(t, "PeopleInvolved"))
        .filter { int(it, "State") != 3 && str(it, "UserID") != null }

    fun peopleIDs(t: JsonObject) = people(t).mapNotNull { str(it, "UserID") }

    /** An involved person as the app reads it: Member (PascalCase) and PeopleInvolvedParams (camelCase). */
    fun person(taskID: Int?, userID: String?, fullName: String?, email: String?, id: Int?): JsonObject {
        val o = JsonObject()
        val name = fullName ?: userName(userID)
        val mail = email ?: user(userID)?.get("email")?.asString
        o.addProperty("TaskPeopleInvolvedID", id)
        o.addProperty("UserID", userID)
        o.addProperty("FullName", name)
        o.addProperty("Email", mail)
        o.addProperty("State", 2)
        o.addProperty("taskPeopleInvolvedID", id)
        o.addProperty("userID", userID)
        o.addProperty("fullName", name)
        o.addProperty("email", mail)
        o.addProperty("state", 2)
        o.addProperty("taskID", taskID)
        return o
    }

    fun setPeople(t: JsonObject, list: List<JsonObject>) {
        val taskID = int(t, "TaskID")
        val arr = JsonArray()
        list.distinctBy { str(it, "UserID") }.forEach {
            arr.add(person(taskID, str(it, "UserID"), str(it, "FullName"), str(it, "Email"), int(it, "TaskPeopleInvolvedID") ?: store.newId()))
        }
        t.addProperty("PeopleInvolved", arr.toString())
    }

    /** Adds and removes involved people; logs who came and went. */
    fun changePeople(req: StubServer.Request, t: JsonObject, add: List<JsonObject>, remove: Collection<String>) {
        val before = people(t)
        val ids = before.mapNotNull { str(it, "UserID") }
        val added = add.filter { str(it, "UserID") != null && str(it, "UserID") !in ids && str(it, "UserID") !in remove }
            .distinctBy { str(it, "UserID") }
        val removed = before.filter { str(it, "UserID") in remove }
        if (added.isEmpty() && removed.isEmpty()) return
        setPeople(t, before.filter { it !in removed } + added)
        if (added.isNotEmpty()) {
            log(req, t, 64, jo("ListPeopleInvoled" to names(added), "ListPeopleInvoledNew" to names(added)))
        }
        if (removed.isNotEmpty()) {
            log(req, t, 66, jo("ListPeopleInvoled" to names(removed), "ListPeopleInvoledOld" to names(removed)))
        }
    }

    private fun names(list: List<JsonObject>) = list.joinToString(", ") { str(it, "FullName") ?: userName(str(it, "UserID")) ?: "" }

    /** Everyone a task concerns: owner, assigner, assignee, people involved and approvers. */
    fun isInTask(t: JsonObject, userID: String) =
        str(t, "OwnerID") == userID || str(t, "AssignerID") == userID || str(t, "AssigneeID") == userID ||
            str(t, "CreatedBy") == userID || userID in peopleIDs(t) || approvals.isApprover(int(t, "TaskID"), userID)

    fun canView(t: JsonObject, req: StubServer.Request): Boolean {
        val u = me(req)
        if (isInTask(t, u)) return true
        val projectID = int(t, "ProjectID") ?: return false
        // Members see the project's tasks; a public project (privacy 1) is open to the company.
        return isMember(projectID, u) || project(projectID)?.let { int(it, "privacy") == 1 } == true
    }

    fun canEdit(t: JsonObject, req: StubServer.Request): Boolean {
        val u = me(req)
        if (str(t, "OwnerID") == u || str(t, "AssignerID") == u || str(t, "AssigneeID") == u || str(t, "CreatedBy") == u ||
            u in peopleIDs(t)) return true
        return isManager(int(t, "ProjectID"), u)
    }

    // endregion

    // region Task log

    /**
     * Writes one entry of a task's activity log: [action] is a task log action code
     * (TaskLogActionEnum), [description] the details the app formats (the actor's name is added).
     */
    fun log(req: StubServer.Request, t: JsonObject, action: Int, description: JsonObject? = null, old: String? = null, new: String? = null) {
        val d = description ?: JsonObject()
        d.addProperty("FullName", myName(req))
        d.addProperty("TaskName", str(t, "TaskName"))
        val o = JsonObject()
        o.addProperty("TaskLogID", newId(LOGS, "TaskLogID"))
        o.addProperty("TaskID", int(t, "TaskID"))
        o.addProperty("LogTime", now())
        o.addProperty("UserID", me(req))
        o.addProperty("FullName", myName(req))
        o.addProperty("Action", action)
        o.addProperty("Description", d.toString())
        o.addProperty("OldValue", old)
        o.addProperty("NewValue", new)
        o.addProperty("IsTaskComment", false)
        store.all(LOGS).add(o)
    }

    /**
     * An entry of the project's activity log (PageLogDataItem, EActivity codes), read by the project
     * log screen: value is the list of tasks (or files) the entry is about, as JSON text.
     */
    fun projectLog(req: StubServer.Request, projectID: Int?, action: String, value: JsonArray) {
        if (projectID == null || projectID == 0) return
        val o = JsonObject()
        o.addProperty("projectLogID", newId("projectLogs", "projectLogID"))
        o.addProperty("projectID", projectID)
        o.addProperty("action", action)
        o.addProperty("userID", me(req))
        o.addProperty("fullName", myName(req))
        o.addProperty("logTime", now())
        o.addProperty("value", value.toString())
        o.addProperty("tenantID", req.session?.tenant?.tenantID)
        store.all("projectLogs").add(o)
    }

    fun taskRef(t: JsonObject) = JsonArray().apply { add(jo("TaskID" to int(t, "TaskID"), "TaskName" to str(t, "TaskName"), "ProjectID" to int(t, "ProjectID"))) }

    fun fileRefs(files: List<JsonObject>) = JsonArray().apply { files.forEach { add(jo("FileName" to str(it, "FileName"), "AttachmentID" to str(it, "AttachmentID"))) } }

    // endregion

    // region Task as returned

    /** The stored task with everything that follows from other records filled in. */
    fun view(t: JsonObject, req: StubServer.Request): JsonObject {
        val o = t.deepCopy()
        val id = int(t, "TaskID")!!
        val kids = children(id)
        o.addProperty("Level1ChildTaskQuantity", kids.size)
        o.addProperty("Level1ChildTaskCompleteQuantity", kids.count { int(it, "Status") == DONE })
        o.addProperty("TaskChilds", JsonArray().apply { kids.forEach { add(childSummary(it)) } }.toString())
        o.addProperty("CommentQuantity", byTask(COMMENTS, id).size)
        o.addProperty("Attachments", filesJson(store.all(FILES).filter { isTaskFile(it, id) }))
        val p = project(int(t, "ProjectID"))
        if (p != null) {
            o.addProperty("ProjectName", str(p, "projectName"))
            o.addProperty("ProjectIcon", str(p, "icon") ?: str(p, "projectIcon"))
            o.addProperty("ProjectIconColor", str(p, "iconColor") ?: str(p, "projectIconColor"))
            o.addProperty("DepartmentID", int(p, "departmentID") ?: int(t, "DepartmentID"))
            o.addProperty("ProjectStatus", int(p, "projectStatus") ?: int(p, "status"))
            // The project's setting that a later due date needs a reason.
            o.addProperty("isHasDelayTime", bool(p, "isReasonTimeDelay") == true)
            if (!t.has("IsAutoProcessTask")) o.addProperty("IsAutoProcessTask", bool(p, "isAutoProcessTask") == true)
        }
        column(int(t, "KanbanID"))?.let { o.addProperty("KanbanName", str(it, "kanbanName") ?: str(it, "columnName")) }
        int(t, "ParentID")?.let { pid -> tasks().firstOrNull { int(it, "TaskID") == pid } }?.let { o.addProperty("ParentName", str(it, "TaskName")) }
        val tags = tagsOf(t)
        o.addProperty("Tags", JsonArray().apply { tags.forEach { add(it) } }.toString())
        o.addProperty("TagNames", tags.joinToString(", ") { str(it, "TagName") ?: "" })
        o.addProperty("IsRepeat", byTask(REPEATS, id).any { int(it, "IsRepeat") != 0 && int(it, "State") != 3 })
        approvals.fillTask(o)
        // As in the detail: with no approval there is no approval status (the rows read 0 as "waiting").
        if (int(o, "TaskApprovalStatus") == 0) o.remove("TaskApprovalStatus")
        val mine = byTask(REMINDERS, id).filter { str(it, "UserID") == me(req) }
        o.addProperty("Reminders", JsonArray().apply { mine.forEach { add(it) } }.toString())
        mine.lastOrNull()?.let {
            o.add("IsRemind", it.get("IsRemind"))
            o.add("ReminderType", it.get("ReminderType"))
            o.add("ReminderTime", it.get("ReminderTime"))
        }
        byTask(CALENDARS, id).lastOrNull { str(it, "UserID") == me(req) }?.let { o.addProperty("GoogleCalendar", str(it, "GoogleCalendar")) }
        return o
    }

    private fun childSummary(c: JsonObject): JsonObject {
        val o = JsonObject()
        for (k in listOf("TaskID", "TaskName", "Status", "Process", "ParentID", "ProjectID", "KanbanID", "SortOrder", "StartDate", "EndDate",
            "IsSelectStartTime", "IsSelectEndTime", "AssigneeID", "AssigneeName", "AssigneeEmail", "OwnerID", "MarkImportance", "Weight",
            "FinishDate", "TaskStatus", "CreatedDate")) {
            c.get(k)?.let { o.add(k, it) }
        }
        o.addProperty("Level1ChildTaskQuantity", children(int(c, "TaskID")).size)
        return o
    }

    fun tagsOf(t: JsonObject): List<JsonObject> {
        val ids = (str(t, "TagIDs") ?: "").split(",", ";").mapNotNull { it.trim().toIntOrNull() }
        return ids.mapNotNull { id -> store.all(TAGS).firstOrNull { int(it, "TagID") == id && int(it, "State") != 3 } }
    }

    // endregion

    // region Saving a task

    /** Names of TaskDetailEntity's stored fields, so request keys in any case land on one spelling. */
    private val taskKeys = listOf(
        "TaskID", "OldID", "IsFromDuplicateDraft", "TaskName", "Status", "ParentID", "EndDate", "OwnerID", "SortOrder", "OwnerName",
        "AssigneeID", "AssigneeName", "AssigneeEmail", "StartDate", "FinishDate", "CheckList", "Description", "ProjectID",
        "KanbanSortOrder", "ListSortOrder", "MyTaskSortOrder", "KanbanID", "ReminderTime", "ReminderType", "IsRemind", "TagIDs",
        "TaskType", "MarkImportance", "PeopleInvolved", "TimeTrackings", "IsSelectStartTime", "RemindTimeBeforeDeadline",
        "IsSelectEndTime", "Process", "TaskCloneID", "Automation", "ImageAttachmentID", "TimePeriod", "CountDownMinute", "DepartmentID",
        "AssignerID", "AssignerName", "AssignerEmail", "TaskStatus", "CustomFieldValue", "IsAllowsSubTasksDiffer",
        "IsNotAllowEditTaskDone", "IsSystem", "IsAutoProcessTask", "TypeWorkRate", "ListDataRelatedCRM", "ProjectSettingConnect",
        "Weight", "Tags"
    ).associateBy { it.lowercase() }

    /** Copies the request's task fields onto [t]; values computed from other records are left out. */
    fun merge(t: JsonObject, body: JsonObject) {
        for ((k, v) in body.entrySet()) {
            val key = taskKeys[k.lowercase()] ?: continue
            if (key == "TaskID") continue
            t.add(key, v)
        }
        // Tags given as a list of tag entities stand for their ids.
        if (body.entrySet().any { it.key.equals("Tags", true) } && body.entrySet().none { it.key.equals("TagIDs", true) }) {
            t.addProperty("TagIDs", jsonList(str(body, "Tags")).mapNotNull { int(it, "TagID") }.joinToString(","))
        }
        t.remove("Tags")
        if (body.entrySet().any { it.key.equals("PeopleInvolved", true) }) {
            setPeople(t, jsonList(str(t, "PeopleInvolved")).filter { int(it, "State") != 3 })
        }
        // The deadline body names the end date NewDeadline or Deadline.
        (str(body, "NewDeadline") ?: str(body, "Deadline"))?.let { t.addProperty("EndDate", it) }
    }

    private fun saveTask(req: StubServer.Request): StubServer.Reply {
        val body = req.json
        val existing = task(req, int(body, "TaskID"))
        if (existing != null) {
            val before = existing.deepCopy()
            merge(existing, body)
            touch(req, existing)
            logChanges(req, before, existing)
            return server.ok(view(existing, req))
        }
        val t = JsonObject()
        merge(t, body)
        val id = newId(TASKS, "TaskID")
        t.addProperty("TaskID", id)
        if (str(t, "TaskName").isNullOrBlank()) return server.fail("The task needs a name.")
        val u = me(req)
        if (str(t, "OwnerID") == null) t.addProperty("OwnerID", u)
        if (str(t, "OwnerName") == null) t.addProperty("OwnerName", userName(str(t, "OwnerID")))
        if (str(t, "AssignerID") == null) {
            t.addProperty("AssignerID", u)
            t.addProperty("AssignerName", myName(req))
        }
        if (str(t, "AssigneeID") != null && str(t, "AssigneeName") == null) t.addProperty("AssigneeName", userName(str(t, "AssigneeID")))
        if (int(t, "Status") == null || int(t, "Status") == 0) t.addProperty("Status", NEW)
        if (int(t, "Process") == null) t.addProperty("Process", if (int(t, "Status") == DONE) 100 else 0)
        if (int(t, "Status") == DONE) t.addProperty("FinishDate", now())
        t.addProperty("TaskStatus", 1)
        t.addProperty("State", 1)
        if (int(t, "MarkImportance") == null) t.addProperty("MarkImportance", 0)
        val parentID = int(t, "ParentID")?.takeIf { it != 0 }
        val parent = parentID?.let { task(req, it) }
        if (parent != null) {
            // A subtask lives in its parent's project and column unless it says otherwise.
            if (int(t, "ProjectID") == null) t.add("ProjectID", parent.get("ProjectID"))
            if (int(t, "KanbanID") == null) t.add("KanbanID", parent.get("KanbanID"))
        }
        val projectID = int(t, "ProjectID")?.takeIf { it != 0 }
        if (projectID != null) {
            project(projectID)?.let { p -> if (int(t, "DepartmentID") == null) t.addProperty("DepartmentID", int(p, "departmentID")) }
            if (int(t, "KanbanID") == null || column(int(t, "KanbanID")) == null) {
                columns(projectID).minByOrNull { int(it, "sortOrder") ?: 0 }?.let { t.addProperty("KanbanID", int(it, "kanbanID")) }
            }
        }
        val siblings = if (parentID != null) children(parentID) else tasks().filter { int(it, "ProjectID") == projectID && int(it, "ParentID") == null }
        if (int(t, "SortOrder") == null) t.addProperty("SortOrder", (siblings.mapNotNull { int(it, "SortOrder") }.maxOrNull() ?: 0) + 1)
        val inColumn = tasks().filter { int(it, "KanbanID") != null && int(it, "KanbanID") == int(t, "KanbanID") }
        t.addProperty("KanbanSortOrder", (inColumn.mapNotNull { int(it, "KanbanSortOrder") }.maxOrNull() ?: 0) + 1)
        t.addProperty("TenantID", req.session?.tenant?.tenantID)
        t.addProperty("CreatedDate", now())
        t.addProperty("CreatedBy", u)
        touch(req, t)
        tasks().add(t)
        log(req, t, 4)
        if (parent != null) {
            log(req, parent, 44, jo("TaskChildName" to str(t, "TaskName"), "ChildName" to str(t, "TaskName")))
        }
        projectLog(req, projectID, "1", taskRef(t))
        return server.ok(view(t, req))
    }

    fun touch(req: StubServer.Request, t: JsonObject) {
        t.addProperty("ModifiedDate", now())
        t.addProperty("ModifiedBy", me(req))
        t.addProperty("EditVersion", UUID.randomUUID().toString())
    }

    /** Log entries for the fields a change touched, with the action codes the app shows. */
    fun logChanges(req: StubServer.Request, before: JsonObject, after: JsonObject) {
        fun changed(k: String) = str(before, k) != str(after, k)
        if (changed("TaskName")) log(req, after, 22, null, str(before, "TaskName"), str(after, "TaskName"))
        if (changed("Description")) log(req, after, 7, null, str(before, "Description"), str(after, "Description"))
        if (changed("EndDate") || changed("StartDate")) log(req, after, 19, null, str(before, "EndDate"), str(after, "EndDate"))
        if (changed("AssigneeID")) log(req, after, 23, null, str(before, "AssigneeName"), str(after, "AssigneeName"))
        if (changed("AssignerID")) log(req, after, 38, null, str(before, "AssignerName"), str(after, "AssignerName"))
        if (changed("Process")) log(req, after, 8, jo("OldValueProcess" to (int(before, "Process") ?: 0), "NewValueProcess" to (int(after, "Process") ?: 0)))
        if (changed("Status") && int(after, "Status") == DONE) log(req, after, 9)
        if (changed("MarkImportance")) {
            val old = int(before, "MarkImportance") ?: 0
            val new = int(after, "MarkImportance") ?: 0
            // Bit 1 is "important", bit 2 "urgent" (TaskImportanceEnum).
            if (old and 1 == 0 && new and 1 != 0) log(req, after, 13)
            if (old and 1 != 0 && new and 1 == 0) log(req, after, 15)
            if (old and 2 == 0 && new and 2 != 0) log(req, after, 14)
            if (old and 2 != 0 && new and 2 == 0) log(req, after, 16)
        }
        if (changed("TagIDs")) {
            val old = (str(before, "TagIDs") ?: "").split(",", ";").map { it.trim() }.filter { it.isNotEmpty() }
            val new = (str(after, "TagIDs") ?: "").split(",", ";").map { it.trim() }.filter { it.isNotEmpty() }
            val tagName = { id: String -> store.all(TAGS).firstOrNull { str(it, "TagID") == id }?.let { str(it, "TagName") } ?: id }
            (new - old.toSet()).takeIf { it.isNotEmpty() }?.let { log(req, after, 20, jo("Tags" to it.joinToString(", ") { x -> tagName(x) })) }
            (old - new.toSet()).takeIf { it.isNotEmpty() }?.let { log(req, after, 21, jo("Tags" to it.joinToString(", ") { x -> tagName(x) })) }
        }
        if (changed("CheckList")) logChecklist(req, after, str(before, "CheckList"), str(after, "CheckList"))
        if (changed("CustomFieldValue")) logCustomFields(req, after, str(before, "CustomFieldValue"), str(after, "CustomFieldValue"))
    }

    // endregion

    // region Field updates

    private fun setAssignee(req: StubServer.Request): StubServer.Reply {
        val t = task(req, int(req.json, "TaskID")) ?: return missing()
        val before = t.deepCopy()
        val id = str(req.json, "AssigneeID")?.takeIf { it.isNotEmpty() }
        t.addProperty("AssigneeID", id)
        t.addProperty("AssigneeName", id?.let { str(req.json, "AssigneeName") ?: userName(it) })
        t.addProperty("AssigneeEmail", id?.let { str(req.json, "AssigneeEmail")?.takeIf { e -> e.isNotEmpty() } ?: user(it)?.get("email")?.asString })
        touch(req, t)
        logChanges(req, before, t)
        return server.ok(true)
    }

    private fun deleteAssignee(req: StubServer.Request): StubServer.Reply {
        val t = task(req, req.path("id")) ?: return missing()
        val before = t.deepCopy()
        listOf("AssigneeID", "AssigneeName", "AssigneeEmail").forEach { t.add(it, JsonNull.INSTANCE) }
        touch(req, t)
        logChanges(req, before, t)
        return server.ok(true)
    }

    /** A reminder of the caller for a task (RemindTask, or the reminder fields of a task). */
    private fun setReminder(req: StubServer.Request, body: JsonObject): StubServer.Reply {
        val t = task(req, int(body, "TaskID")) ?: return missing()
        val list = store.all(REMINDERS)
        list.removeAll { int(it, "TaskID") == int(t, "TaskID") && str(it, "UserID") == me(req) }
        if (int(body, "State") != 3) {
            val r = JsonObject()
            r.addProperty("UserID", me(req))
            r.addProperty("TaskID", int(t, "TaskID"))
            r.addProperty("IsRemind", bool(body, "IsRemind") ?: true)
            r.addProperty("ReminderType", int(body, "ReminderType"))
            r.addProperty("ReminderTime", int(body, "ReminderTime"))
            r.addProperty("ReminderDeadline", int(body, "ReminderDeadline") ?: int(body, "RemindTimeBeforeDeadline"))
            r.addProperty("ReminderStartTime", int(body, "ReminderStartTime"))
            r.addProperty("ReminderDeadlineType", int(body, "ReminderDeadlineType"))
            r.addProperty("State", 2)
            list.add(r)
        }
        return server.ok(true)
    }

    private fun updateDeadline(req: StubServer.Request): StubServer.Reply {
        val body = req.json
        val t = task(req, int(body, "TaskID")) ?: return missing()
        val before = t.deepCopy()
        val end = str(body, "NewDeadline") ?: str(body, "Deadline") ?: str(body, "EndDate")
        t.addProperty("EndDate", end)
        field(body, "StartDate")?.let { t.add("StartDate", it) }
        field(body, "IsSelectEndTime")?.let { t.add("IsSelectEndTime", it) }
        field(body, "IsSelectStartTime")?.let { t.add("IsSelectStartTime", it) }
        touch(req, t)
        logChanges(req, before, t)
        return server.ok(view(t, req))
    }

    /**
     * update-field: FieldNameAndValue holds the task fields to set (an object, or its JSON text);
     * CustomFieldValue, when given, the custom field values to merge.
     */
    private fun updateField(req: StubServer.Request): StubServer.Reply {
        val body = req.json
        val t = task(req, int(body, "ValueKey")) ?: return missing()
        val before = t.deepCopy()
        val values = objOrText(field(body, "FieldNameAndValue")) ?: JsonObject()
        val cf = str(values, "CustomFieldValue") ?: str(body, "CustomFieldValue")
        values.remove("CustomFieldValue")
        values.entrySet().removeIf { it.key.equals("customFieldValue", true) }
        merge(t, values)
        if (cf != null) t.addProperty("CustomFieldValue", mergeCustomValues(str(t, "CustomFieldValue"), cf))
        touch(req, t)
        logChanges(req, before, t)
        return server.ok(true)
    }

    private fun updateProcess(req: StubServer.Request): StubServer.Reply {
        val body = req.json
        val values = objOrText(field(body, "FieldNameAndValue")) ?: body
        val t = task(req, int(body, "ValueKey") ?: int(values, "TaskID")) ?: return missing()
        val before = t.deepCopy()
        val process = (int(values, "Process") ?: 0).coerceIn(0, 100)
        t.addProperty("Process", process)
        val status = int(values, "Status")
        t.addProperty("Status", when {
            process == 100 && status == DONE -> DONE
            process > 0 -> DOING
            else -> status?.takeIf { it != DONE } ?: NEW
        })
        finishDate(t)
        touch(req, t)
        logChanges(req, before, t)
        return server.ok(true)
    }

    private fun finishDate(t: JsonObject) {
        if (int(t, "Status") == DONE) {
            if (str(t, "FinishDate") == null) t.addProperty("FinishDate", now())
        } else t.add("FinishDate", JsonNull.INSTANCE)
    }

    /** Done or reopened. A task waiting for approval can't be finished before it is approved. */
    private fun updateStatus(req: StubServer.Request): StubServer.Reply {
        val t = task(req, int(req.json, "TaskID")) ?: return missing()
        val status = int(req.json, "Status") ?: DONE
        if (status == DONE && approvals.waiting(int(t, "TaskID")!!)) {
            return server.fail("The task is waiting for approval and can't be finished yet.")
        }
        val before = t.deepCopy()
        t.addProperty("Status", status)
        t.addProperty("Process", when (status) {
            DONE -> 100
            NEW -> 0
            else -> int(t, "Process")?.takeIf { it < 100 } ?: 0
        })
        finishDate(t)
        touch(req, t)
        logChanges(req, before, t)
        return server.ok(true)
    }

    /** Moves a task, with its subtasks, to another project (and column). */
    private fun updateProject(req: StubServer.Request): StubServer.Reply {
        val body = req.json
        val t = task(req, int(body, "TaskID")) ?: return missing()
        val projectID = int(body, "ProjectID")
        val p = project(projectID)
        val oldName = project(int(t, "ProjectID"))?.let { str(it, "projectName") } ?: str(t, "ProjectName")
        val kanbanID = int(body, "KanbanID")?.takeIf { k -> columns(projectID).any { int(it, "kanbanID") == k } }
            ?: columns(projectID).minByOrNull { int(it, "sortOrder") ?: 0 }?.let { int(it, "kanbanID") }
        for (x in listOf(t) + descendants(int(t, "TaskID")!!)) {
            x.addProperty("ProjectID", projectID)
            x.addProperty("KanbanID", kanbanID)
            x.addProperty("DepartmentID", p?.let { int(it, "departmentID") } ?: int(body, "DepartmentID"))
            touch(req, x)
        }
        log(req, t, 24, null, oldName, p?.let { str(it, "projectName") } ?: str(body, "ProjectName"))
        return server.ok(view(t, req))
    }

    /** Drag & drop on the board: to column [kanbanID] at [position] (0 = top). */
    private fun updateKanbanForTask(req: StubServer.Request): StubServer.Reply {
        val t = task(req, req.path("id")) ?: return missing()
        val kanbanID = num(req.path("kanban"))
        val oldKanban = int(t, "KanbanID")
        val position = num(req.path("position")) ?: 0
        val column = tasks().filter { it !== t && int(it, "KanbanID") == kanbanID && int(it, "ParentID") == null }
            .sortedBy { int(it, "KanbanSortOrder") ?: 0 }.toMutableList()
        column.add(position.coerceIn(0, column.size), t)
        column.forEachIndexed { i, x -> x.addProperty("KanbanSortOrder", i + 1) }
        t.addProperty("KanbanID", kanbanID)
        touch(req, t)
        if (oldKanban != kanbanID) {
            val name = { id: Int? -> column(id)?.let { str(it, "kanbanName") ?: str(it, "columnName") } }
            log(req, t, 25, null, name(oldKanban), name(kanbanID))
        }
        return server.ok(view(t, req))
    }

    private fun updateOrderInColumn(req: StubServer.Request): StubServer.Reply {
        val t = task(req, int(req.json, "taskID")) ?: return missing()
        val column = tasks().filter { int(it, "KanbanID") == int(t, "KanbanID") && int(it, "ParentID") == null }
            .sortedBy { int(it, "KanbanSortOrder") ?: 0 }.toMutableList()
        column.remove(t)
        column.add((int(req.json, "toRow") ?: 0).coerceIn(0, column.size), t)
        column.forEachIndexed { i, x -> x.addProperty("KanbanSortOrder", i + 1) }
        return server.ok(true)
    }

    private fun updateSortOrderOutKanban(req: StubServer.Request): StubServer.Reply {
        val t = task(req, int(req.json, "taskID")) ?: return missing()
        int(req.json, "kanbanID")?.let { t.addProperty("KanbanID", it) }
        t.addProperty("ListSortOrder", int(req.json, "sortOrder"))
        t.addProperty("KanbanSortOrder", int(req.json, "sortOrder"))
        return server.ok(true)
    }

    private fun updateSortOrderTask(req: StubServer.Request): StubServer.Reply {
        val ids = arr(req.json, "TaskIDs")?.mapNotNull { num(it) } ?: emptyList()
        ids.forEachIndexed { i, id -> task(req, id)?.addProperty("SortOrder", i + 1) }
        return server.ok(true)
    }

    private fun saveTaskWeight(req: StubServer.Request): StubServer.Reply {
        val list = arr(req.json, "ListTask") ?: (req.body as? JsonArray) ?: JsonArray()
        list.mapNotNull { it as? JsonObject }.forEach { w -> task(req, int(w, "TaskID"))?.addProperty("Weight", int(w, "Weight")) }
        return server.ok(true)
    }

    private fun updateTag(req: StubServer.Request): StubServer.Reply {
        val t = task(req, int(req.json, "TaskID")) ?: return missing()
        val before = t.deepCopy()
        val ids = str(req.json, "TagIDs") ?: jsonList(str(req.json, "Tags")).mapNotNull { int(it, "TagID") }.joinToString(",")
        t.addProperty("TagIDs", ids)
        touch(req, t)
        logChanges(req, before, t)
        return server.ok(jo("isReload" to false))
    }

    /** Checklist items are the CheckList JSON text; changes log added, edited and removed items. */
    private fun updateChecklist(req: StubServer.Request, key: String): StubServer.Reply {
        val t = task(req, int(req.json, "TaskID")) ?: return missing()
        val before = t.deepCopy()
        val list = field(req.json, key)
        val text = if (list == null) null else if (list.isJsonPrimitive) list.asString else list.toString()
        // The detail screen sends items without their weights: an item keeps the weight it had.
        val old = jsonList(str(t, "CheckList"))
        val items = jsonList(text).onEach { item ->
            if (field(item, "Weight") == null) old.firstOrNull { str(it, "ContentChecklist") == str(item, "ContentChecklist") }?.get("Weight")?.let { item.add("Weight", it) }
        }
        t.addProperty("CheckList", if (text == null) null else JsonArray().apply { items.forEach { add(it) } }.toString())
        touch(req, t)
        logChanges(req, before, t)
        return server.ok(true)
    }

    private fun logChecklist(req: StubServer.Request, t: JsonObject, old: String?, new: String?) {
        val a = jsonList(old)
        val b = jsonList(new)
        val key = { o: JsonObject -> str(o, "SortOrder") ?: str(o, "ContentChecklist") }
        for (item in b) {
            val prev = a.firstOrNull { key(it) == key(item) }
            if (prev == null) log(req, t, 32, jo("ContentChecklist" to str(item, "ContentChecklist")))
            else if (str(prev, "ContentChecklist") != str(item, "ContentChecklist") || bool(prev, "IsChecked") != bool(item, "IsChecked"))
                log(req, t, 34, jo("ContentChecklist" to str(item, "ContentChecklist")))
        }
        a.filter { x -> b.none { key(it) == key(x) } }.forEach { log(req, t, 33, jo("ContentChecklist" to str(it, "ContentChecklist"))) }
    }

    private fun checklistOf(req: StubServer.Request): StubServer.Reply {
        val t = task(req, req.path("id")) ?: return missing()
        val o = view(t, req)
        o.add("checkList", o.get("CheckList"))
        o.add("taskID", o.get("TaskID"))
        o.add("taskName", o.get("TaskName"))
        return server.ok(jo("Task" to o))
    }

    private fun childrenAllLevels(req: StubServer.Request): StubServer.Reply {
        val t = task(req, req.path("id")) ?: return missing()
        val root = int(t, "TaskID")!!
        // level: 1 for the task's own subtasks, 2 for theirs, and so on.
        fun level(c: JsonObject): Int = if (int(c, "ParentID") == root) 1 else 1 + (tasks().firstOrNull { int(it, "TaskID") == int(c, "ParentID") }?.let { level(it) } ?: 0)
        return server.ok(descendants(root).map { c ->
            jo("taskID" to int(c, "TaskID"), "taskName" to str(c, "TaskName"), "assigneeID" to str(c, "AssigneeID"),
                "assigneeName" to str(c, "AssigneeName"), "parentID" to int(c, "ParentID"),
                "quantityChildTask" to children(int(c, "TaskID")).size, "level" to level(c))
        })
    }

    // endregion

    // region Delete, archive

    private fun deleteTask(req: StubServer.Request, t: JsonObject?): StubServer.Reply {
        if (t == null) return missing()
        if (!canEdit(t, req)) return server.fail("NoPermission")
        // A project may keep its tasks that are under approval, or approved, from being deleted.
        if (project(int(t, "ProjectID"))?.let { bool(it, "isAllowDeleteTaskApproval") } == false && approvals.underApproval(int(t, "TaskID"))) {
            return server.fail("NoPermission_Approval")
        }
        removeTask(req, t)
        return server.ok(true)
    }

    /** A task goes with its subtasks and everything hanging on them. */
    private fun removeTask(req: StubServer.Request, t: JsonObject) {
        val gone = listOf(t) + descendants(int(t, "TaskID")!!)
        val ids = gone.mapNotNull { int(it, "TaskID") }.toSet()
        tasks().removeAll { int(it, "TaskID") in ids }
        for (c in listOf(COMMENTS, LOGS, FILES, REPEATS, REMINDERS, REMINDS, DELAYS, CALENDARS, TABLE_ROWS)) {
            store.all(c).removeAll { int(it, "TaskID") in ids }
        }
        approvals.deleteOfTasks(ids)
        int(t, "ParentID")?.let { task(req, it) }?.let { log(req, it, 29, jo("TaskChildName" to str(t, "TaskName"))) }
        projectLog(req, int(t, "ProjectID"), "2", taskRef(t))
    }

    private fun deleteProjectOrTask(req: StubServer.Request): StubServer.Reply {
        val id = int(req.json, "ID")
        return when (int(req.json, "DeleteType")) {
            1 -> {
                // A project goes with all its tasks; its managers (or an administrator) may do it.
                val p = project(id) ?: return server.fail("The project no longer exists.")
                if (!isManager(id, me(req)) && req.session!!.user.json.get("roleCode")?.asString != "Admin") return server.fail("NoPermission")
                tenantTasks(req).filter { int(it, "ProjectID") == id && int(it, "ParentID") == null }.forEach { removeTask(req, it) }
                store.all("projects").remove(p)
                server.ok(true)
            }
            else -> deleteTask(req, task(req, id))
        }
    }

    /** Deleting a column deletes the tasks in it; the column record belongs to the project side. */
    private fun deleteKanbanColumn(req: StubServer.Request): StubServer.Reply {
        val id = num(req.path("id")) ?: return server.fail("No column.")
        tenantTasks(req).filter { int(it, "KanbanID") == id && (int(it, "ParentID") == null || task(req, int(it, "ParentID"))?.let { p -> int(p, "KanbanID") != id } == true) }
            .forEach { removeTask(req, it) }
        store.all("kanbans").removeAll { int(it, "kanbanID") == id }
        store.all("projects").forEach { p -> arr(p, "kanbans")?.let { ks -> ks.removeAll { (it as? JsonObject)?.let { k -> int(k, "kanbanID") } == id } } }
        return server.ok(true)
    }

    /** taskStatus 2 archives a task (with its subtasks), 1 restores it. */
    private fun archiveTask(req: StubServer.Request): StubServer.Reply {
        val t = task(req, int(req.json, "taskID")) ?: return missing()
        val status = int(req.json, "taskStatus") ?: 2
        for (x in listOf(t) + descendants(int(t, "TaskID")!!)) {
            x.addProperty("TaskStatus", status)
            touch(req, x)
        }
        log(req, t, if (status == 2) 42 else 43)
        return server.ok(true)
    }

    // endregion

    // region Task detail

    private fun detailV2(req: StubServer.Request): StubServer.Reply {
        val t = task(req, req.path("id")) ?: return missing()
        if (!canView(t, req)) return server.fail("NoPermission")
        val o = JsonObject()
        val v = view(t, req)
        o.add("TaskModel", v)
        o.add("TaskParent", int(t, "ParentID")?.let { task(req, it) }?.let { view(it, req) } ?: JsonNull.INSTANCE)
        o.add("ProjectCustomField", projectCustomFields(int(t, "ProjectID")))
        o.add("TaskChilds", JsonArray().apply { children(int(t, "TaskID")).forEach { add(view(it, req)) } })
        approvals.fillDetail(o, t)
        // With no approval there is no approval status: the detail reads 0 as "waiting for approval".
        if (int(o, "TaskApprovalStatus") == 0) o.remove("TaskApprovalStatus")
        // Personal: a task without a project of another user (the app turns back on it).
        o.addProperty("personal", (int(t, "ProjectID") ?: 0) == 0 && !isInTask(t, me(req)))
        val p = project(int(t, "ProjectID"))
        o.add("ProjectData", if (p == null) JsonNull.INSTANCE else jo(
            "projectID" to int(p, "projectID"), "projectName" to str(p, "projectName"),
            "isAllowsSubTasksDiffer" to (bool(p, "isAllowsSubTasksDiffer") ?: false),
            "isAutoProcessTask" to (bool(p, "isAutoProcessTask") ?: false), "autoProcessTaskType" to int(p, "autoProcessTaskType")))
        val remind = store.all(REMINDS).lastOrNull { int(it, "TaskID") == int(t, "TaskID") && str(it, "UserID") == me(req) }
        o.add("TaskRemind", remind ?: JsonNull.INSTANCE)
        // The same path is read as TaskRemindDetailV2Obj too.
        o.add("TaskData", jo("TaskRemind" to (remind ?: JsonNull.INSTANCE)))
        return server.ok(o)
    }

    /** The project's custom field definitions (kept by the project side), as CustomField objects. */
    fun projectCustomFields(projectID: Int?): JsonArray {
        val list = project(projectID)?.let { arr(it, "projectCustomField") ?: arr(it, "customFields") }
            ?: JsonArray().apply { store.all("customFields").filter { int(it, "ProjectID") == projectID }.forEach { add(it) } }
        return list.deepCopy()
    }

    private fun customFieldsOfTask(req: StubServer.Request): StubServer.Reply {
        val t = task(req, req.path("id")) ?: return missing()
        val fields = projectCustomFields(int(t, "ProjectID"))
        val values = jsonList(str(t, "CustomFieldValue"))
        // Each definition also carries the task's value, as the detail screen shows it.
        fields.mapNotNull { it as? JsonObject }.forEach { f ->
            val id = int(f, "CustomFieldID")
            values.firstOrNull { int(it, "CustomFieldID") == id }?.let { v ->
                f.add("Value", v.get("Value") ?: v.get("TaskValue"))
                f.add("TaskValue", v.get("TaskValue") ?: v.get("Value"))
                f.addProperty("TaskID", int(t, "TaskID"))
            }
        }
        return server.ok(jo("TaskID" to int(t, "TaskID"), "CustomFieldValue" to str(t, "CustomFieldValue"), "ProjectCustomField" to fields))
    }

    /** Merges values (a JSON list of CustomField) into the task's list, by CustomFieldID. */
    fun mergeCustomValues(old: String?, new: String): String {
        val list = jsonList(old).toMutableList()
        for (v in jsonList(new)) {
            val id = int(v, "CustomFieldID")
            list.removeAll { int(it, "CustomFieldID") == id }
            if (int(v, "State") != 3) list.add(v)
        }
        return JsonArray().apply { list.forEach { add(it) } }.toString()
    }

    private fun logCustomFields(req: StubServer.Request, t: JsonObject, old: String?, new: String?) {
        val a = jsonList(old)
        for (v in jsonList(new)) {
            val prev = a.firstOrNull { int(it, "CustomFieldID") == int(v, "CustomFieldID") }
            val value = str(v, "Value") ?: str(v, "TaskValue")
            if (prev != null && (str(prev, "Value") ?: str(prev, "TaskValue")) == value) continue
            val d = jo("CustomFieldName" to str(v, "CustomFieldName"), "NewTaskValue" to value,
                "OldTaskValue" to prev?.let { str(it, "Value") ?: str(it, "TaskValue") })
            log(req, t, if (prev == null) 40 else 41, d, prev?.let { str(it, "Value") }, value)
            store.all(LOGS).last().addProperty("CustomFieldName", str(v, "CustomFieldName"))
        }
    }

    // endregion

    // region Task log and comments

    /** Log entries of a task, newest first, a page at a time (PageIndex from 1). */
    private fun taskLog(req: StubServer.Request): StubServer.Reply {
        val t = task(req, int(req.json, "TaskID")) ?: return missing()
        val all = sortBy(byTask(LOGS, int(t, "TaskID")), str(req.json, "Sort"), "LogTime", true)
        return server.ok(pageList(all, req.json))
    }

    /** The older log call: entries before MaxTime; TypeLog 2 = comments only, 3 = history only. */
    private fun taskLogOld(req: StubServer.Request): StubServer.Reply {
        val t = task(req, int(req.json, "TaskID")) ?: return missing()
        val max = date(str(req.json, "MaxTime"))
        val entries = when (int(req.json, "TypeLog")) {
            2 -> byTask(COMMENTS, int(t, "TaskID")).map { commentView(it, req) }
            3 -> byTask(LOGS, int(t, "TaskID"))
            else -> byTask(LOGS, int(t, "TaskID")) + byTask(COMMENTS, int(t, "TaskID")).map { commentView(it, req) }
        }.filter { max == null || (date(str(it, "LogTime"))?.isBefore(max) ?: true) }
            .sortedByDescending { date(str(it, "LogTime")) ?: Instant.EPOCH }
        val page = entries.take(PAGE)
        return server.ok(jo("PageData" to page, "IsViewMore" to JsonArray().apply { if (entries.size > PAGE) add(true) }))
    }

    fun commentView(c: JsonObject, req: StubServer.Request): JsonObject {
        val o = c.deepCopy()
        val id = int(c, "TaskCommentID")
        o.addProperty("Attachments", filesJson(store.all(FILES).filter { int(it, "TaskCommentID") == id }))
        val reactions = jsonList(str(c, "ReactionComment"))
        o.addProperty("CommentsLikeCount", reactions.size)
        o.addProperty("ReactionType", reactions.firstOrNull { str(it, "userID") == me(req) }?.let { int(it, "reactionType") })
        o.addProperty("HasHistoryLog", if (store.all(HISTORY).any { int(it, "TaskCommentID") == id }) 1 else 0)
        o.add("listParentComment", JsonArray())
        return o
    }

    /** Root comments a page at a time (newest first), each followed by its replies. */
    private fun comments(req: StubServer.Request): StubServer.Reply {
        val t = task(req, int(req.json, "TaskID")) ?: return missing()
        val all = byTask(COMMENTS, int(t, "TaskID"))
        val roots = sortBy(all.filter { int(it, "ParentCommentID") == null }, str(req.json, "Sort"), "LogTime", true)
        val page = pageOf(roots, int(req.json, "PageIndex") ?: 1, int(req.json, "PageSize") ?: PAGE)
        val out = page + page.flatMap { r -> all.filter { int(it, "ParentCommentID") == int(r, "TaskCommentID") }.sortedBy { str(it, "LogTime") } }
        return server.ok(jo("PageData" to out.map { commentView(it, req) },
            "IsViewMore" to JsonArray().apply { if ((int(req.json, "PageIndex") ?: 1) * (int(req.json, "PageSize") ?: PAGE) < roots.size) add(true) }))
    }

    /** The comment a notification points to (its thread), and whether older comments exist. */
    private fun commentFromNotification(req: StubServer.Request): StubServer.Reply {
        val t = task(req, int(req.json, "TaskID")) ?: return missing()
        val all = byTask(COMMENTS, int(t, "TaskID"))
        val c = all.firstOrNull { int(it, "TaskCommentID") == int(req.json, "TaskCommentID") } ?: return missing("The comment was deleted.")
        val rootID = int(c, "ParentCommentID") ?: int(c, "TaskCommentID")
        val thread = all.filter { int(it, "TaskCommentID") == rootID || int(it, "ParentCommentID") == rootID }.sortedBy { str(it, "LogTime") }
        val more = all.count { int(it, "ParentCommentID") == null } > 1
        return server.ok(jo("PageData" to thread.map { commentView(it, req) }, "IsViewMore" to JsonArray().apply { if (more) add(true) }))
    }

    /** Add, reply or edit (isEdit 2, or a known taskCommentID). An edit keeps the old text in the history. */
    private fun saveComment(req: StubServer.Request): StubServer.Reply {
        val body = req.json
        val t = task(req, int(body, "taskID")) ?: return missing()
        val text = str(body, "commentContent") ?: str(body, "activityLog") ?: str(body, "commentTxt") ?: ""
        val tagUser = str(body, "tagUser") ?: str(body, "commentListUserID")
        val list = store.all(COMMENTS)
        val old = list.firstOrNull { int(it, "TaskCommentID") == int(body, "taskCommentID") && int(it, "TaskID") == int(t, "TaskID") }
        val c: JsonObject
        if (old != null) {
            if (str(old, "UserID") != me(req)) return server.fail("Only the author can edit a comment.")
            store.all(HISTORY).add(jo("TaskCommentHistoryID" to newId(HISTORY, "TaskCommentHistoryID"),
                "TaskCommentID" to int(old, "TaskCommentID"), "TaskID" to int(t, "TaskID"), "CommentContent" to str(old, "CommentContent"),
                "LogTime" to (str(old, "ModifiedDate") ?: str(old, "LogTime")), "UserID" to str(old, "UserID"),
                "FullName" to str(old, "FullName"), "Action" to 11))
            old.addProperty("CommentContent", text)
            old.addProperty("TagUser", tagUser)
            old.addProperty("ModifiedDate", now())
            c = old
            log(req, t, 11, null, null, text)
        } else {
            val parent = int(body, "parentCommentID")?.let { p -> list.firstOrNull { int(it, "TaskCommentID") == p } }
            c = JsonObject()
            c.addProperty("TaskCommentID", newId(COMMENTS, "TaskCommentID"))
            c.addProperty("TaskID", int(t, "TaskID"))
            // A reply to a reply joins its root's thread.
            c.addProperty("ParentCommentID", parent?.let { int(it, "ParentCommentID") ?: int(it, "TaskCommentID") })
            c.addProperty("CommentContent", text)
            c.addProperty("TagUser", tagUser)
            c.addProperty("UserID", me(req))
            c.addProperty("FullName", myName(req))
            c.addProperty("LogTime", now())
            c.addProperty("CommentTime", now())
            c.addProperty("Action", 10)
            c.addProperty("IsTaskComment", true)
            c.addProperty("ReactionComment", "[]")
            list.add(c)
            log(req, t, 10, null, null, text)
        }
        // Files sent with the comment (attachments JSON of uploaded files) are linked to it.
        jsonList(str(body, "attachments") ?: str(body, "attachment")).forEach { f ->
            linkFile(req, f, int(t, "TaskID"), int(c, "TaskCommentID"), null, null)
        }
        val v = commentView(c, req)
        return server.ok(jo("taskCommentID" to int(c, "TaskCommentID"), "taskID" to int(t, "TaskID"),
            "parentCommentID" to int(c, "ParentCommentID"), "commentContent" to text, "attachments" to str(v, "Attachments"),
            "tagUser" to tagUser, "state" to 2, "userID" to str(c, "UserID"), "fullName" to str(c, "FullName"),
            "commentTime" to str(c, "LogTime"), "isEdit" to if (old != null) 2 else 1))
    }

    private fun deleteComment(req: StubServer.Request): StubServer.Reply {
        val id = int(req.json, "taskCommentID") ?: return server.fail("No comment.")
        val c = store.all(COMMENTS).firstOrNull { int(it, "TaskCommentID") == id } ?: return missing("The comment was deleted.")
        val t = task(req, int(c, "TaskID")) ?: return missing()
        if (str(c, "UserID") != me(req)) return server.fail("Only the author can delete a comment.")
        val ids = store.all(COMMENTS).filter { int(it, "TaskCommentID") == id || int(it, "ParentCommentID") == id }.mapNotNull { int(it, "TaskCommentID") }
        store.all(COMMENTS).removeAll { int(it, "TaskCommentID") in ids }
        store.all(HISTORY).removeAll { int(it, "TaskCommentID") in ids }
        store.all(FILES).removeAll { int(it, "TaskCommentID") in ids }
        log(req, t, 12, null, str(c, "CommentContent"), null)
        return server.ok(true)
    }

    /** A reaction of the caller to a comment: mode 1 adds, 2 changes, 3 removes. */
    private fun react(req: StubServer.Request): StubServer.Reply {
        val body = req.json
        val c = store.all(COMMENTS).firstOrNull { int(it, "TaskCommentID") == int(body, "taskPostID") } ?: return missing("The comment was deleted.")
        task(req, int(c, "TaskID")) ?: return missing()
        val list = jsonList(str(c, "ReactionComment")).filter { str(it, "userID") != me(req) }.toMutableList()
        if (int(body, "mode") != 3 && int(body, "reactionType") != null) {
            list.add(jo("taskPostID" to int(c, "TaskCommentID"), "taskDetailID" to int(c, "TaskID"), "reactionBy" to myName(req),
                "reactionByPersonID" to me(req), "postByPersonID" to str(c, "UserID"), "reactionType" to int(body, "reactionType"),
                "mode" to 1, "userID" to me(req), "fullName" to myName(req)))
        }
        c.addProperty("ReactionComment", JsonArray().apply { list.forEach { add(it) } }.toString())
        return server.ok(listOf(commentView(c, req)))
    }

    private fun commentHistory(req: StubServer.Request): StubServer.Reply {
        val id = int(req.json, "TaskCommentID")
        val c = store.all(COMMENTS).firstOrNull { int(it, "TaskCommentID") == id } ?: return missing("The comment was deleted.")
        // The current text first, then the earlier ones, newest first.
        val current = commentView(c, req).apply { addProperty("LogTime", str(c, "ModifiedDate") ?: str(c, "LogTime")) }
        val all = listOf(current) + store.all(HISTORY).filter { int(it, "TaskCommentID") == id }.sortedByDescending { str(it, "LogTime") }
        return server.ok(pageList(all, req.json))
    }

    // endregion

    // region My tasks

    private fun mine(req: StubServer.Request, t: JsonObject, kind: Int, typeLoad: Int?): Boolean {
        val u = me(req)
        val done = int(t, "Status") == DONE
        return when (kind) {
            TODAY -> !done && (str(t, "AssigneeID") ?: str(t, "OwnerID")) == u && isToday(t)
            ASSIGN_ME -> str(t, "AssigneeID") == u
            OWNER -> str(t, "OwnerID") == u
            INVOLVED -> u in peopleIDs(t)
            NEED_APPROVE -> approvals.needsMe(int(t, "TaskID")!!, u, typeLoad ?: 1)
            REQUIRE_APPROVE -> approvals.requestedBy(int(t, "TaskID")!!, u, typeLoad ?: 1)
            else -> false
        }
    }

    /** Due by the end of today (late ones included), or started (or, with no start, made) and still running today. */
    private fun isToday(t: JsonObject): Boolean {
        val zone = ZoneId.systemDefault()
        val start = LocalDate.now(zone).atStartOfDay(zone).toInstant()
        val end = LocalDate.now(zone).plusDays(1).atStartOfDay(zone).toInstant()
        val s = start(t)
        val e = date(str(t, "EndDate"))
        return (e != null && e.isBefore(end)) || (s != null && s.isBefore(end) && (e == null || !e.isBefore(start)))
    }

    /** Tasks of a "my tasks" page after the request's filters, in the order shown. */
    private fun myTasks(req: StubServer.Request, kind: Int): List<JsonObject> {
        val body = req.json
        val other = obj(body, "ListOtherParams") ?: JsonObject()
        val from = date(str(body, "FromDate"))
        val to = date(str(body, "ToDate"))
        val status = str(other, "Status")
        val archived = int(other, "TaskStatus")
        val typeLoad = int(body, "TypeLoadData")
        return tenantTasks(req).filter { t ->
            mine(req, t, kind, typeLoad) &&
                when (archived) {
                    1 -> true
                    2 -> int(t, "TaskStatus") == 2
                    else -> int(t, "TaskStatus") != 2
                } &&
                when (status) {
                    "1" -> int(t, "Status") != DONE
                    "3" -> int(t, "Status") == DONE
                    else -> true
                } &&
                (kind == NEED_APPROVE || kind == REQUIRE_APPROVE || kind == TODAY || from == null || to == null || overlaps(t, from, to))
        }.sortedWith(compareBy<JsonObject>({ date(str(it, "EndDate")) == null }, { date(str(it, "EndDate")) ?: Instant.MAX })
            .thenByDescending { int(it, "TaskID") })
    }

    /** When a task starts: its start date, or when it was made if it has none. */
    private fun start(t: JsonObject) = date(str(t, "StartDate")) ?: date(str(t, "CreatedDate"))

    private fun overlaps(t: JsonObject, from: Instant, to: Instant): Boolean {
        val s = start(t) ?: date(str(t, "EndDate")) ?: return true
        val e = date(str(t, "EndDate")) ?: start(t) ?: return true
        return !s.isAfter(to) && !e.isBefore(from)
    }

    /** The first page: the tasks grouped by project, up to 10 in each group. */
    private fun myTasksFirstLoad(req: StubServer.Request, kind: Int): StubServer.Reply {
        val groups = myTasks(req, kind).groupBy { int(it, "ProjectID") ?: 0 }
        return server.ok(groups.map { (projectID, list) -> group(req, projectID, list.take(GROUP_PAGE)) })
    }

    fun group(req: StubServer.Request, projectID: Int, list: List<JsonObject>): JsonObject {
        val p = project(projectID)
        val departmentID = p?.let { int(it, "departmentID") }
        val department = store.all("departments").firstOrNull { departmentID != null && int(it, "departmentID") == departmentID }
        return jo("projectID" to projectID.takeIf { it != 0 }, "projectName" to (p?.let { str(it, "projectName") } ?: "Personal"),
            "departmentID" to departmentID, "departmentName" to department?.let { str(it, "departmentName") },
            "icon" to p?.let { str(it, "icon") }, "iconColor" to p?.let { str(it, "iconColor") },
            "projectIcon" to p?.let { str(it, "icon") }, "projectIconColor" to p?.let { str(it, "iconColor") },
            "tasks" to list.map { view(it, req) })
    }

    private fun myTasksPaging(req: StubServer.Request, kind: Int): StubServer.Reply {
        val other = obj(req.json, "ListOtherParams") ?: JsonObject()
        val projectID = int(other, "ProjectID") ?: 0
        val list = myTasks(req, kind).filter { (int(it, "ProjectID") ?: 0) == projectID }
        return server.ok(skip(list, int(other, "Offset") ?: 0, int(other, "PageSize") ?: GROUP_PAGE).map { view(it, req) })
    }

    /** Undone tasks of each page in the date range (the week the app sends); approvals still waiting. */
    private fun undoneCounts(req: StubServer.Request): StubServer.Reply {
        val from = date(str(req.json, "FromDate"))
        val to = date(str(req.json, "ToDate"))
        val open = tenantTasks(req).filter { int(it, "Status") != DONE && int(it, "TaskStatus") != 2 }
        val inRange = open.filter { from == null || to == null || overlaps(it, from, to) }
        val count = { list: List<JsonObject>, kind: Int -> list.count { mine(req, it, kind, 1) } }
        return server.ok(listOf(jo("TotalTaskTodo" to count(open, TODAY), "TotalTaskToMe" to count(inRange, ASSIGN_ME),
            "TotalTaskFromMe" to count(inRange, OWNER), "TotalTaskRelateToMe" to count(inRange, INVOLVED),
            "TotalTaskNeedApprove" to tenantTasks(req).count { mine(req, it, NEED_APPROVE, 1) },
            "TotalTaskSendedApproval" to tenantTasks(req).count { mine(req, it, REQUIRE_APPROVE, 1) })))
    }

    private fun needToApprove(req: StubServer.Request) = tenantTasks(req).filter { mine(req, it, NEED_APPROVE, 1) }
        .sortedBy { date(str(it, "EndDate")) ?: Instant.MAX }

    private fun myTodoAndPending(req: StubServer.Request): StubServer.Reply {
        val todo = tenantTasks(req).filter { int(it, "TaskStatus") != 2 && mine(req, it, TODAY, 1) }
        val approve = needToApprove(req)
        return server.ok(jo("ListTaskTodo" to todo.map { view(it, req) }, "ListTaskApproval" to approve.map { view(it, req) },
            "TotalTaskToDo" to todo.size, "TotalTaskApproval" to approve.size))
    }

    /** Tasks of a project the caller can see: top-level ones, subtasks of TaskID, or a name search. */
    private fun tasksOfProject(req: StubServer.Request, childrenOnly: Boolean): StubServer.Reply {
        val body = req.json
        val projectID = int(body, "ProjectID")
        val key = (str(body, "Keyword") ?: str(body, "KeySearch") ?: str(body, "Key"))?.trim()?.lowercase()
        var list = tenantTasks(req).filter { int(it, "ProjectID") == projectID && int(it, "TaskStatus") != 2 && canView(it, req) }
        list = when {
            childrenOnly -> list.filter { int(it, "ParentID") == int(body, "TaskID") }
            !key.isNullOrEmpty() -> list.filter { str(it, "TaskName")?.lowercase()?.contains(key) == true }
            else -> list.filter { int(it, "ParentID") == null }
        }.sortedBy { int(it, "SortOrder") ?: 0 }
        if (key.isNullOrEmpty()) list = pageOf(list, int(body, "PageIndex") ?: 1, int(body, "PageSize") ?: list.size.coerceAtLeast(1))
        return server.ok(list.map { view(it, req) })
    }

    private fun authorizedPersons(req: StubServer.Request): StubServer.Reply {
        val projectID = num(req.path("project"))
        val ids = LinkedHashSet<String>()
        members(projectID).mapNotNullTo(ids) { str(it, "UserID") }
        ids.add(me(req))
        return server.ok(ids.mapNotNull { id -> user(id)?.let { u ->
            jo("userID" to id, "fullName" to u.get("fullName")?.asString, "email" to u.get("email")?.asString)
        } })
    }

    // endregion

    // region People, bulk edits

    private fun setPeopleInvolved(req: StubServer.Request): StubServer.Reply {
        val list = (arr(req.json, "peopleInvolvedParams") ?: arr(req.json, "peopleInvolved") ?: arr(req.json, "Listpeople")
            ?: (req.body as? JsonArray) ?: JsonArray()).mapNotNull { it as? JsonObject }
        for ((taskID, items) in list.groupBy { int(it, "taskID") }) {
            val t = task(req, taskID) ?: continue
            val remove = items.filter { int(it, "state") == 3 }.mapNotNull { str(it, "userID") }
            changePeople(req, t, items.filter { int(it, "state") != 3 }, remove)
            touch(req, t)
        }
        return server.ok(true)
    }

    private fun setPeopleAndAssignee(req: StubServer.Request): StubServer.Reply {
        val a = obj(req.json, "Assignee") ?: JsonObject()
        val t = task(req, int(a, "taskId") ?: arr(req.json, "ListUsers")?.firstOrNull()?.let { int(it as JsonObject, "taskID") }) ?: return missing()
        val before = t.deepCopy()
        str(a, "assigneeID")?.let {
            t.addProperty("AssigneeID", it)
            t.addProperty("AssigneeName", str(a, "assigneeName") ?: userName(it))
            t.addProperty("AssigneeEmail", str(a, "assigneeEmail") ?: user(it)?.get("email")?.asString)
        }
        logChanges(req, before, t)
        val users = arr(req.json, "ListUsers")?.mapNotNull { it as? JsonObject } ?: emptyList()
        changePeople(req, t, users.filter { int(it, "state") != 3 }, users.filter { int(it, "state") == 3 }.mapNotNull { str(it, "userID") })
        touch(req, t)
        return server.ok(true)
    }

    private fun assignProjectUsers(req: StubServer.Request): StubServer.Reply {
        val t = task(req, int(req.json, "TaskID")) ?: return missing()
        val projectID = int(t, "ProjectID") ?: return server.ok(0)
        val p = project(projectID)
        var added = 0
        for (m in arr(req.json, "ProjectUsers")?.mapNotNull { it as? JsonObject } ?: emptyList()) {
            val id = str(m, "UserID") ?: continue
            if (!isMember(projectID, id)) {
                val member = jo("ProjectUserID" to store.newId(), "ProjectID" to projectID, "UserID" to id,
                    "FullName" to (str(m, "FullName") ?: userName(id)), "Email" to (str(m, "Email") ?: user(id)?.get("email")?.asString),
                    "RoleType" to 3, "State" to 2, "TenantID" to req.session?.tenant?.tenantID)
                val inProject = p?.let { arr(it, "projectUsers") }
                if (inProject != null) inProject.add(member) else store.all("projectUsers").add(member)
            }
            // Batch delivery: each of them gets a copy of the task, assigned to them (the reply counts the copies).
            val copy = t.deepCopy()
            copy.addProperty("TaskID", newId(TASKS, "TaskID"))
            copy.addProperty("AssigneeID", id)
            copy.addProperty("AssigneeName", str(m, "FullName") ?: userName(id))
            copy.addProperty("AssigneeEmail", str(m, "Email") ?: user(id)?.get("email")?.asString)
            copy.addProperty("TaskCloneID", int(t, "TaskID"))
            copy.addProperty("CreatedDate", now())
            copy.addProperty("CreatedBy", me(req))
            touch(req, copy)
            tasks().add(copy)
            added++
        }
        return server.ok(added)
    }

    /** A bulk edit answers with the chosen tasks that the user may not edit: those were left as they were. */
    private fun bulkResult(req: StubServer.Request, ids: Collection<Int?>) =
        server.ok(ids.distinct().mapNotNull { task(req, it) }.filter { !canEdit(it, req) }.map { view(it, req) })

    private fun dataList(req: StubServer.Request): List<JsonObject> =
        (arr(req.json, "Data") ?: (req.body as? JsonArray) ?: JsonArray()).mapNotNull { it as? JsonObject }

    /** Adds tags to each task: each item is an update-field of one task (ValueKey) with its TagIDs. */
    private fun bulkTags(req: StubServer.Request): StubServer.Reply {
        val ids = ArrayList<Int?>()
        for (item in dataList(req)) {
            val values = objOrText(field(item, "FieldNameAndValue")) ?: item
            val t = task(req, int(item, "ValueKey") ?: int(values, "TaskID")) ?: continue
            ids.add(int(t, "TaskID"))
            if (!canEdit(t, req)) continue
            val before = t.deepCopy()
            val add = ((str(values, "TagIDs") ?: "").split(",") + jsonList(str(values, "Tags")).mapNotNull { str(it, "TagID") })
                .map { it.trim() }.filter { it.isNotEmpty() }
            val now = (str(t, "TagIDs") ?: "").split(",").map { it.trim() }.filter { it.isNotEmpty() }
            t.addProperty("TagIDs", (now + add).distinct().joinToString(","))
            touch(req, t)
            logChanges(req, before, t)
        }
        return bulkResult(req, ids)
    }

    private fun bulkAssignee(req: StubServer.Request): StubServer.Reply {
        val ids = ArrayList<Int?>()
        for (item in (req.body as? JsonArray ?: JsonArray()).mapNotNull { it as? JsonObject }) {
            val t = task(req, int(item, "taskID")) ?: continue
            ids.add(int(t, "TaskID"))
            if (!canEdit(t, req)) continue
            val before = t.deepCopy()
            val id = str(item, "assigneeID") ?: str(item, "userID")
            t.addProperty("AssigneeID", id)
            t.addProperty("AssigneeName", str(item, "assigneeName") ?: userName(id))
            t.addProperty("AssigneeEmail", str(item, "assigneeEmail") ?: user(id)?.get("email")?.asString)
            touch(req, t)
            logChanges(req, before, t)
        }
        return bulkResult(req, ids)
    }

    private fun bulkEndDate(req: StubServer.Request): StubServer.Reply {
        val ids = ArrayList<Int?>()
        for (item in dataList(req)) {
            val t = task(req, int(item, "TaskID")) ?: continue
            ids.add(int(t, "TaskID"))
            if (!canEdit(t, req)) continue
            val before = t.deepCopy()
            t.add("EndDate", field(item, "EndDate") ?: JsonNull.INSTANCE)
            if (item.entrySet().any { it.key.equals("StartDate", true) }) t.add("StartDate", field(item, "StartDate") ?: JsonNull.INSTANCE)
            field(item, "IsSelectEndTime")?.let { t.add("IsSelectEndTime", it) }
            field(item, "IsSelectStartTime")?.let { t.add("IsSelectStartTime", it) }
            str(item, "DelayReason")?.takeIf { it.isNotBlank() }?.let { reason ->
                addDelay(req, t, str(before, "EndDate"), str(t, "EndDate"), reason)
            }
            touch(req, t)
            logChanges(req, before, t)
        }
        return bulkResult(req, ids)
    }

    private fun bulkDeleteAssignee(req: StubServer.Request): StubServer.Reply {
        val ids = (arr(req.json, "listTask") ?: (req.body as? JsonArray) ?: JsonArray()).mapNotNull { num(it) }
        for (id in ids) {
            val t = task(req, id) ?: continue
            if (!canEdit(t, req)) continue
            val before = t.deepCopy()
            listOf("AssigneeID", "AssigneeName", "AssigneeEmail").forEach { t.add(it, JsonNull.INSTANCE) }
            touch(req, t)
            logChanges(req, before, t)
        }
        return bulkResult(req, ids)
    }

    private fun bulkPeople(req: StubServer.Request, add: Boolean): StubServer.Reply {
        val items = (req.body as? JsonArray ?: JsonArray()).mapNotNull { it as? JsonObject }
        for ((taskID, list) in items.groupBy { int(it, "TaskID") }) {
            val t = task(req, taskID) ?: continue
            if (!canEdit(t, req)) continue
            if (add) changePeople(req, t, list, emptyList()) else changePeople(req, t, emptyList(), list.mapNotNull { str(it, "UserID") })
            touch(req, t)
        }
        return bulkResult(req, items.map { int(it, "TaskID") })
    }

    // endregion

    // region Tags

    /** Tag/save: State 1 (or no id) adds, 3 deletes, otherwise renames/recolours. */
    private fun saveTag(req: StubServer.Request): StubServer.Reply {
        val b = req.json
        val list = store.all(TAGS)
        val old = if (int(b, "State") == 1) null else list.firstOrNull { int(it, "TagID") == int(b, "TagID") && sameTenant(it, req) }
        if (int(b, "State") == 3) {
            if (old != null) list.remove(old)
            return server.ok(old ?: b)
        }
        val name = str(b, "TagName")?.trim()
        if (name.isNullOrEmpty()) return server.fail("The tag needs a name.")
        if (list.any { it !== old && sameTenant(it, req) && str(it, "TagName").equals(name, true) }) return server.fail("A tag with this name already exists.")
        val t = old ?: JsonObject().also {
            it.addProperty("TagID", newId(TAGS, "TagID"))
            it.addProperty("SortOrder", list.size + 1)
            it.addProperty("TenantID", req.session?.tenant?.tenantID)
            it.addProperty("CreatedBy", me(req))
            list.add(it)
        }
        t.addProperty("TagName", name)
        str(b, "TagColor")?.let { t.addProperty("TagColor", it) }
        str(b, "TextColor")?.let { t.addProperty("TextColor", it) }
        t.addProperty("State", 2)
        return server.ok(t)
    }

    private fun tagPaging(req: StubServer.Request): StubServer.Reply {
        val key = (str(req.json, "Keyword") ?: str(req.json, "KeySearch"))?.lowercase()
        var list = store.all(TAGS).filter { sameTenant(it, req) && (key.isNullOrEmpty() || str(it, "TagName")?.lowercase()?.contains(key) == true) }
        list = applyFilter(list, str(req.json, "Filter"))
        list = sortBy(list, str(req.json, "Sort"), "SortOrder", false)
        return server.ok(jo("PageData" to pageOf(list, int(req.json, "PageIndex") ?: 1, int(req.json, "PageSize") ?: list.size.coerceAtLeast(1))))
    }

    private fun activeTags(req: StubServer.Request): StubServer.Reply {
        val projectID = num(req.path("project"))
        val tags = tenantTasks(req).filter { int(it, "ProjectID") == projectID }.flatMap { tagsOf(it) }.distinctBy { int(it, "TagID") }
        return server.ok(tags)
    }

    // endregion

    // region Files

    /**
     * appupload: the multipart parts are kept as uploads; the reply (read as a bare object) lists
     * them with their new FileID.
     */
    private fun upload(req: StubServer.Request): StubServer.Reply {
        val type = req.header("Content-Type") ?: ""
        val boundary = type.substringAfter("boundary=", "").trim('"').takeIf { it.isNotEmpty() }
            ?: return server.raw(uploadReply(false, JsonArray()))
        val data = JsonArray()
        for (part in multipart(req.rawBody, boundary)) {
            // An empty file is no file: with nothing else received the upload is refused.
            val name = part.fileName?.takeIf { part.bytes.isNotEmpty() } ?: continue
            val id = UUID.randomUUID().toString()
            val ext = name.substringAfterLast('.', "")
            val u = jo("FileID" to id, "FileName" to name, "FileType" to ext, "Extention" to ext, "FileSize" to part.bytes.size.toLong(),
                "ContentType" to (part.contentType ?: "application/octet-stream"), "UploadDate" to now(), "Uploader" to me(req),
                "UploadType" to num(req.path("type")), "Content" to Base64.getEncoder().encodeToString(part.bytes))
            store.all(UPLOADS).add(u)
            val o = u.deepCopy()
            o.remove("Content")
            o.addProperty("State", 1)
            data.add(o)
        }
        return server.raw(uploadReply(data.size() > 0, data))
    }

    private fun uploadReply(success: Boolean, data: JsonArray) = jo("Success" to success, "Code" to 200, "SubCode" to if (success) 0 else 1,
        "Data" to data, "UserMessage" to if (success) null else "No file was received.", "SystemMessage" to null,
        "ValidateInfo" to JsonArray(), "ServerTime" to now(), "GetLastData" to false)

    class Part(val name: String?, val fileName: String?, val contentType: String?, val bytes: ByteArray)

    /** The parts of a multipart/form-data body. */
    private fun multipart(body: ByteArray, boundary: String): List<Part> {
        val text = String(body, Charsets.ISO_8859_1)
        val delimiter = "--$boundary"
        val parts = ArrayList<Part>()
        var i = text.indexOf(delimiter)
        while (i >= 0) {
            val start = i + delimiter.length
            if (text.startsWith("--", start)) break
            val next = text.indexOf(delimiter, start)
            if (next < 0) break
            val chunk = text.substring(start, next).removePrefix("\r\n").removeSuffix("\r\n")
            val split = chunk.indexOf("\r\n\r\n")
            if (split >= 0) {
                val headers = chunk.substring(0, split).split("\r\n")
                val disposition = headers.firstOrNull { it.startsWith("Content-Disposition", true) } ?: ""
                val name = Regex("name=\"([^\"]*)\"").find(disposition)?.groupValues?.get(1)
                val fileName = Regex("filename=\"([^\"]*)\"").find(disposition)?.groupValues?.get(1)
                    ?.let { String(it.toByteArray(Charsets.ISO_8859_1), Charsets.UTF_8) }
                val ct = headers.firstOrNull { it.startsWith("Content-Type", true) }?.substringAfter(":")?.trim()
                parts.add(Part(name, fileName, ct, chunk.substring(split + 4).toByteArray(Charsets.ISO_8859_1)))
            }
            i = next
        }
        return parts
    }

    fun uploadOf(fileID: String?): JsonObject? = if (fileID == null) null else store.all(UPLOADS).firstOrNull { str(it, "FileID") == fileID }

    /**
     * Links one file (SaveFileObject or DataUploadFileEntity, either case) to a task, a comment or
     * an approval; returns the attachment record.
     */
    fun linkFile(req: StubServer.Request, f: JsonObject, taskID: Int?, commentID: Int?, approvalID: Int?, groupID: String?,
                 masterType: Int? = null, projectID: Int? = null): JsonObject? {
        val fileID = str(f, "fileID") ?: str(f, "FileID") ?: return null
        val up = uploadOf(fileID)
        val name = str(f, "fileName") ?: str(up, "FileName")
        val files = store.all(FILES)
        // An upload linked for the first time keeps its FileID as AttachmentID, so either id finds it.
        val attachmentID = if (files.none { str(it, "AttachmentID") == fileID }) fileID else UUID.randomUUID().toString()
        val a = jo("AttachmentID" to attachmentID, "FileID" to fileID, "FileName" to name,
            "FileType" to (str(f, "fileType") ?: str(up, "FileType")), "FileSize" to (field(f, "fileSize")?.asLong ?: up?.get("FileSize")?.asLong),
            "MasterID" to (commentID ?: approvalID ?: taskID ?: projectID), "MasterType" to (masterType ?: int(f, "masterType") ?: 0),
            "TaskID" to taskID, "ProjectID" to (projectID ?: task(req, taskID)?.let { int(it, "ProjectID") }),
            "TaskCommentID" to commentID, "TaskApprovalID" to approvalID, "GroupApprovalID" to groupID,
            "SourceID" to str(f, "sourceID"), "UserID" to me(req), "FullName" to myName(req), "CreatedBy" to me(req),
            "CreatedDate" to now(), "TenantID" to req.session?.tenant?.tenantID,
            "AttachmentInfor" to jo("name" to name).toString(), "IsCommon" to (projectID != null && taskID == null))
        files.add(a)
        return a
    }

    fun isTaskFile(a: JsonObject, taskID: Int) = int(a, "TaskID") == taskID && int(a, "TaskCommentID") == null &&
        int(a, "TaskApprovalID") == null && str(a, "GroupApprovalID") == null && str(a, "DocumentID") == null

    /** Attachments as the app reads them (FileEntity list, as JSON text). */
    fun filesJson(list: List<JsonObject>): String = JsonArray().apply { list.forEach { add(fileEntity(it)) } }.toString()

    fun fileEntity(a: JsonObject) = jo("AttachmentID" to str(a, "AttachmentID"), "FileID" to str(a, "FileID"),
        "FileName" to str(a, "FileName"), "FileType" to str(a, "FileType"), "FileSize" to a.get("FileSize"),
        "UserID" to str(a, "UserID"), "FullName" to str(a, "FullName"), "MasterID" to int(a, "MasterID"),
        "MasterType" to int(a, "MasterType"), "SourceID" to str(a, "SourceID"), "TaskID" to int(a, "TaskID"),
        "AttachmentInfor" to str(a, "AttachmentInfor"), "CreatedDate" to str(a, "CreatedDate"),
        "TaskApprovalStatus" to int(a, "TaskApprovalStatus"))

    /**
     * SaveListFile: files with state 1 are linked to the task (or its comment or approval), state 3
     * ones removed; the project documents screen sends projectID instead. Data: true, or the saved
     * files.
     */
    private fun saveListFile(req: StubServer.Request): StubServer.Reply {
        val b = req.json
        val list = (arr(b, "listSaveFiles") ?: arr(b, "ListSaveFileObject") ?: JsonArray()).mapNotNull { it as? JsonObject }
        val taskID = int(b, "taskID") ?: int(b, "taskId")
        val t = taskID?.let { task(req, it) }
        // A project's shared documents name the project in each file (dbObjectID, entityId or masterID).
        val projectID = if (t == null) int(b, "projectID") ?: list.firstNotNullOfOrNull { int(it, "dbObjectID") ?: int(it, "entityId") ?: int(it, "masterID") } else null
        if (t == null && projectID == null) return missing()
        val commentID = int(b, "taskCommentId")
        val approvalID = int(b, "taskApprovalId")
        val groupID = str(b, "groupApprovalID")
        val saved = ArrayList<JsonObject>()
        var added = 0
        for (f in list) {
            when (int(f, "state")) {
                3 -> store.all(FILES).removeAll { str(it, "AttachmentID") == str(f, "attachmentID") || (str(f, "attachmentID") == null && str(it, "FileID") == str(f, "fileID") && int(it, "TaskID") == taskID) }
                1, null -> linkFile(req, f, taskID, commentID, approvalID, groupID, projectID = projectID)?.let { saved.add(it); added++ }
            }
        }
        if (t != null && added > 0 && commentID == null && approvalID == null && groupID == null) {
            log(req, t, 17, jo("textFiles" to saved.joinToString(",") { str(it, "FileName") ?: "" }, "NumberAttachmentChange" to added))
        }
        if (projectID != null) {
            projectLog(req, projectID, "25", fileRefs(saved))
            return server.ok(saved.map { a -> jo("fileID" to str(a, "FileID"), "attachmentID" to str(a, "AttachmentID"),
                "fileName" to str(a, "FileName"), "fileType" to str(a, "FileType"), "fileSize" to a.get("FileSize"),
                "masterID" to int(a, "MasterID"), "state" to 2, "createdDate" to str(a, "CreatedDate"), "createdBy" to str(a, "CreatedBy"),
                "createdByFullName" to str(a, "FullName")) })
        }
        return server.ok(true)
    }

    /** Both delete calls send a list of files naming AttachmentID (or only FileID). */
    private fun deleteFiles(req: StubServer.Request): StubServer.Reply {
        val items = (req.body as? JsonArray ?: JsonArray()).mapNotNull { it as? JsonObject }
        for (f in items) {
            val aid = str(f, "attachmentID") ?: str(f, "AttachmentID")
            val fid = str(f, "fileID") ?: str(f, "FileID")
            val gone = store.all(FILES).filter { (aid != null && str(it, "AttachmentID") == aid) || (aid == null && fid != null && (str(it, "FileID") == fid || str(it, "AttachmentID") == fid)) }
                .filter { a -> int(a, "TaskID")?.let { task(req, it) } != null || int(a, "ProjectID") != null }
            store.all(FILES).removeAll(gone)
            // An upload no attachment links any more is gone too.
            gone.mapNotNull { str(it, "FileID") }.filter { id -> store.all(FILES).none { str(it, "FileID") == id } }
                .forEach { id -> store.all(UPLOADS).removeAll { str(it, "FileID") == id } }
            for (a in gone) {
                val t = int(a, "TaskID")?.let { task(req, it) }
                if (t != null && isTaskFile(a, int(t, "TaskID")!!)) log(req, t, 18, jo("FileName" to str(a, "FileName")))
                else if (t == null) projectLog(req, int(a, "ProjectID"), "26", fileRefs(listOf(a)))
            }
        }
        return server.ok(true)
    }

    /** One-time tokens for the public download link, one per file named (FileID or AttachmentID). */
    private fun downloadTokens(req: StubServer.Request): StubServer.Reply {
        val out = JsonArray()
        for (p in (req.body as? JsonArray ?: JsonArray()).mapNotNull { it as? JsonObject }) {
            val name = str(p, "FileName") ?: continue
            val fileID = resolveFile(name) ?: continue
            val token = UUID.randomUUID().toString().replace("-", "")
            tokens[token] = fileID
            out.add(jo("FileName" to name, "Token" to token))
        }
        return server.ok(out)
    }

    /** A FileID from a FileID or an AttachmentID. */
    fun resolveFile(name: String): String? = uploadOf(name)?.let { name }
        ?: store.all(FILES).firstOrNull { str(it, "AttachmentID") == name }?.let { str(it, "FileID") }

    private fun publicDownload(req: StubServer.Request): StubServer.Reply {
        val fileID = tokens.remove(req.query("token") ?: "") ?: return server.fail("The download link has expired.", code = 403)
        if (resolveFile(req.path("file")) != fileID) return server.fail("The download link does not fit this file.", code = 403)
        return fileReply(fileID) ?: missing("The file no longer exists.")
    }

    /** The stored bytes of an upload, by FileID or AttachmentID. */
    fun fileReply(name: String): StubServer.Reply? {
        val up = uploadOf(resolveFile(name)) ?: return null
        val bytes = Base64.getDecoder().decode(str(up, "Content") ?: "")
        return bytesReply(bytes, str(up, "ContentType") ?: "application/octet-stream", str(up, "FileName") ?: name)
    }

    fun bytesReply(bytes: ByteArray, contentType: String, fileName: String) = StubServer.Reply(200, "",
        mapOf("Content-Disposition" to "attachment; filename=\"" + fileName.replace("\"", "") + "\""), contentType, bytes)

    /** Project documents: files of the project's tasks, or its common documents; a page of 10. */
    private fun projectDocuments(req: StubServer.Request, common: Boolean): List<JsonObject> {
        val b = req.json
        val projectID = int(b, "ProjectID")
        val key = str(b, "Keyword")?.lowercase()
        val from = date(str(b, "FromDate"))
        val to = date(str(b, "ToDate"))
        val owners = str(b, "OwnerID")?.split(",", ";")?.map { it.trim() }?.filter { it.isNotEmpty() }
        return store.all(FILES).filter { a ->
            int(a, "ProjectID") == projectID && sameTenant(a, req) &&
                (if (common) bool(a, "IsCommon") == true else int(a, "TaskID")?.let { task(req, it) } != null) &&
                (key.isNullOrEmpty() || str(a, "FileName")?.lowercase()?.contains(key) == true) &&
                (owners.isNullOrEmpty() || str(a, "UserID") in owners) &&
                (from == null || date(str(a, "CreatedDate"))?.isBefore(from) != true) &&
                (to == null || date(str(a, "CreatedDate"))?.isAfter(to) != true)
        }.sortedByDescending { str(it, "CreatedDate") }
    }

    private fun projectFiles(req: StubServer.Request, common: Boolean): StubServer.Reply {
        val list = projectDocuments(req, common)
        val page = pageOf(list, int(req.json, "PageIndex") ?: 1, int(req.json, "PageSize") ?: 10)
        return server.ok(page.map { a ->
            fileEntity(a).apply {
                addProperty("TaskName", int(a, "TaskID")?.let { task(req, it) }?.let { str(it, "TaskName") })
                addProperty("TenantID", str(a, "TenantID"))
                addProperty("CreatedBy", str(a, "CreatedBy"))
                addProperty("ModifiedDate", str(a, "CreatedDate"))
            }
        })
    }

    private fun projectFileTotals(req: StubServer.Request) =
        server.ok(jo("CountByTask" to projectDocuments(req, false).size, "CountByProject" to projectDocuments(req, true).size))

    // endregion

    // region Custom field tables

    /** The rows of a table field of a task: each row a list of cells (CustomField), replacing the old rows. */
    private fun saveTableRows(req: StubServer.Request): StubServer.Reply {
        val fieldID = num(req.path("field"))
        val cells = (req.body as? JsonArray ?: JsonArray()).mapNotNull { it as? JsonObject }
        val taskID = cells.firstNotNullOfOrNull { int(it, "TaskID") }
        val t = task(req, taskID) ?: return missing()
        val rows = store.all(TABLE_ROWS)
        var saved = 0
        for (c in cells) {
            val id = int(c, "CustomFieldTaskDetailID")
            rows.removeAll { id != null && int(it, "CustomFieldTaskDetailID") == id }
            if (int(c, "State") == 3) continue
            val row = c.deepCopy()
            row.addProperty("CustomFieldTaskDetailID", id ?: newId(TABLE_ROWS, "CustomFieldTaskDetailID"))
            row.addProperty("TaskID", int(t, "TaskID"))
            row.addProperty("ParentID", int(c, "ParentID") ?: fieldID)
            row.addProperty("State", 2)
            row.addProperty("ModifiedDate", now())
            row.addProperty("ModifiedName", myName(req))
            rows.add(row)
            saved++
        }
        log(req, t, 105, jo("CustomFieldName" to cells.firstNotNullOfOrNull { str(it, "CustomFieldName") }))
        return server.ok(saved)
    }

    private fun tableRows(req: StubServer.Request): StubServer.Reply {
        val b = req.json
        val fieldID = int(b, "Key")?.takeIf { it != 0 } ?: objOrText(field(b, "CustomParam"))?.let { int(it, "CustomFieldID") }
        var list = store.all(TABLE_ROWS).filter { int(it, "TaskID") == int(b, "TaskID") && (fieldID == null || int(it, "ParentID") == fieldID) }
        list = applyFilter(list, str(b, "Filter"))
        return server.ok(pageList(sortBy(list, str(b, "Sort"), "CustomFieldTaskDetailID", false), b))
    }

    private fun tableRowsOfField(req: StubServer.Request): StubServer.Reply {
        val b = req.json
        val fieldID = int(b, "CustomFieldID") ?: int(b, "ParentID")
        return server.ok(store.all(TABLE_ROWS).filter { int(it, "TaskID") == int(b, "TaskID") && int(it, "ParentID") == fieldID })
    }

    // endregion

    // region Repeat, remind, delay, calendar, dates

    private fun saveRepeat(req: StubServer.Request): StubServer.Reply {
        val b = req.json
        val t = task(req, int(b, "TaskID")) ?: return missing()
        val list = store.all(REPEATS)
        val old = list.firstOrNull { int(it, "TaskID") == int(t, "TaskID") }
        if (int(b, "State") == 3 || int(b, "IsRepeat") == 0) {
            if (old != null) {
                list.remove(old)
                log(req, t, 77)
            }
            return server.ok(true)
        }
        val r = JsonObject()
        for (k in listOf("StartDate", "EndDate", "RepeatType", "RepeatConfig", "RepeatTime", "SettingRepeat")) r.add(k, field(b, k) ?: JsonNull.INSTANCE)
        r.addProperty("TaskRepeatID", old?.let { int(it, "TaskRepeatID") } ?: newId(REPEATS, "TaskRepeatID"))
        r.addProperty("TaskID", int(t, "TaskID"))
        r.addProperty("IsRepeat", 1)
        r.addProperty("State", 2)
        if (old != null) list.remove(old)
        list.add(r)
        log(req, t, if (old == null) 69 else 75)
        return server.ok(true)
    }

    private fun saveRemind(req: StubServer.Request): StubServer.Reply {
        val b = req.json
        val t = task(req, int(b, "TaskID")) ?: return missing()
        val list = store.all(REMINDS)
        val old = list.firstOrNull { int(it, "TaskID") == int(t, "TaskID") && str(it, "UserID") == me(req) }
        if (old != null) list.remove(old)
        if (int(b, "State") == 3) return server.ok(true)
        val r = b.deepCopy()
        r.addProperty("TaskRemindID", old?.let { int(it, "TaskRemindID") } ?: newId(REMINDS, "TaskRemindID"))
        r.addProperty("TaskID", int(t, "TaskID"))
        r.addProperty("UserID", me(req))
        r.addProperty("State", 2)
        list.add(r)
        return server.ok(true)
    }

    fun addDelay(req: StubServer.Request, t: JsonObject, old: String?, new: String?, reason: String?) {
        store.all(DELAYS).add(jo("TaskDelayHistoryID" to newId(DELAYS, "TaskDelayHistoryID"), "TaskID" to int(t, "TaskID"),
            "userID" to me(req), "fullName" to myName(req), "oldDateTime" to old, "newDateTime" to new, "reason" to reason,
            "createdDate" to now()))
    }

    /** Deadline changes with their reasons, grouped by the day they were made. */
    private fun delayHistory(req: StubServer.Request): StubServer.Reply {
        val t = task(req, req.path("id")) ?: return missing()
        val list = byTask(DELAYS, int(t, "TaskID")).sortedByDescending { str(it, "createdDate") }
        val groups = list.groupBy { str(it, "createdDate")?.take(10) }.values.map { g -> JsonArray().apply { g.forEach { add(it) } } }
        return server.ok(groups)
    }

    private fun saveDelay(req: StubServer.Request): StubServer.Reply {
        val b = req.json
        val t = task(req, int(b, "TaskID")) ?: return missing()
        addDelay(req, t, str(b, "OldDateTime") ?: str(b, "OldValue") ?: str(t, "EndDate"), str(b, "NewDateTime") ?: str(b, "NewValue"), str(b, "Reason"))
        return server.ok(true)
    }

    private fun saveCalendar(req: StubServer.Request): StubServer.Reply {
        val b = req.json
        val t = task(req, int(b, "TaskID")) ?: return missing()
        val list = store.all(CALENDARS)
        list.removeAll { int(it, "TaskID") == int(t, "TaskID") && str(it, "UserID") == me(req) }
        if (int(b, "State") != 3) list.add(jo("TaskID" to int(t, "TaskID"), "UserID" to me(req), "GoogleCalendar" to str(b, "GoogleCalendar")))
        return server.ok(true)
    }

    /** The end date of a task of [Day] days that starts on StartDate (the start day counts). */
    private fun endDateByDay(req: StubServer.Request): StubServer.Reply {
        val start = date(str(req.json, "StartDate")) ?: return server.raw(jo("success" to false, "data" to null))
        val days = (int(req.json, "Day") ?: 1).coerceAtLeast(1)
        val end = start.atZone(ZoneId.systemDefault()).plusDays((days - 1).toLong())
        // The date form reads this reply with the pattern "…SSSZZZZZ", which takes the offset as +0000.
        return server.raw(jo("success" to true, "data" to DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSSxx").format(end)))
    }

    /** Days from StartDate to EndDate, both counted. */
    private fun dateDiff(req: StubServer.Request): StubServer.Reply {
        val zone = ZoneId.systemDefault()
        val s = date(str(req.json, "StartDate"))?.atZone(zone)?.toLocalDate()
        val e = date(str(req.json, "EndDate"))?.atZone(zone)?.toLocalDate()
        if (s == null || e == null) return server.raw(jo("success" to false, "data" to null))
        return server.raw(jo("success" to true, "data" to (java.time.temporal.ChronoUnit.DAYS.between(s, e) + 1).toString()))
    }

    // endregion

    // region Duplicate

    /**
     * duplicateTask: a new task made of what the request carries (the app leaves out the parts not
     * chosen) and, from the source task, the parts listed in listElementDuplicate (ECloneTask: 3
     * checklist, 4 attachments, 9 repeat, 12 custom field values, 13 subtasks). Data: the new id.
     */
    private fun duplicateTask(req: StubServer.Request): StubServer.Reply {
        val b = req.json
        val src = task(req, int(b, "taskID")) ?: return missing()
        val parts = (arr(b, "listElementDuplicate") ?: JsonArray()).mapNotNull { num(it) }.toSet()
        val chosen = { part: Int, flag: String -> part in parts || bool(b, flag) == true }
        val copy = JsonObject()
        merge(copy, b)
        val id = newId(TASKS, "TaskID")
        copy.addProperty("TaskID", id)
        if (str(copy, "TaskName").isNullOrBlank()) copy.add("TaskName", src.get("TaskName"))
        if (int(copy, "ProjectID") == null) copy.add("ProjectID", src.get("ProjectID"))
        val projectID = int(copy, "ProjectID")
        if (columns(projectID).none { int(it, "kanbanID") == int(copy, "KanbanID") }) {
            copy.addProperty("KanbanID", columns(projectID).minByOrNull { int(it, "sortOrder") ?: 0 }?.let { int(it, "kanbanID") })
        }
        project(projectID)?.let { copy.addProperty("DepartmentID", int(it, "departmentID")) }
        if (!chosen(3, "isDuplicateCheckList")) copy.add("CheckList", JsonNull.INSTANCE)
        if (12 in parts) copy.add("CustomFieldValue", src.get("CustomFieldValue"))
        copy.addProperty("OwnerID", str(b, "ownerID") ?: me(req))
        copy.addProperty("OwnerName", str(b, "ownerName") ?: userName(str(copy, "OwnerID")))
        if (str(copy, "AssignerID") == null) {
            copy.addProperty("AssignerID", me(req))
            copy.addProperty("AssignerName", myName(req))
        }
        copy.addProperty("OldID", int(src, "TaskID"))
        copy.addProperty("TaskCloneID", int(src, "TaskID"))
        copy.addProperty("Status", NEW)
        copy.addProperty("Process", 0)
        copy.add("FinishDate", JsonNull.INSTANCE)
        copy.addProperty("TaskStatus", 1)
        copy.addProperty("State", 1)
        copy.addProperty("TenantID", req.session?.tenant?.tenantID)
        copy.addProperty("CreatedDate", now())
        copy.addProperty("CreatedBy", me(req))
        copy.addProperty("SortOrder", (tasks().filter { int(it, "ProjectID") == projectID }.mapNotNull { int(it, "SortOrder") }.maxOrNull() ?: 0) + 1)
        touch(req, copy)
        tasks().add(copy)
        if (chosen(4, "isDuplicateAttachment")) copyFiles(req, src, copy)
        if (chosen(9, "isDuplicateRepeat")) byTask(REPEATS, int(src, "TaskID")).forEach { r ->
            store.all(REPEATS).add(r.deepCopy().apply { addProperty("TaskID", id); addProperty("TaskRepeatID", newId(REPEATS, "TaskRepeatID")) })
        }
        if (chosen(13, "isDuplicateChildTask")) {
            val ids = str(b, "listChildTaskid")?.split(",", ";")?.mapNotNull { it.trim().toIntOrNull() }
            children(int(src, "TaskID")).filter { ids.isNullOrEmpty() || int(it, "TaskID") in ids }.forEach { c -> copyChild(req, b, c, copy) }
        }
        log(req, copy, 68, jo("OriginalTask" to str(src, "TaskName")))
        int(copy, "ParentID")?.let { task(req, it) }?.let { log(req, it, 44, jo("TaskChildName" to str(copy, "TaskName"))) }
        projectLog(req, projectID, "1", taskRef(copy))
        return server.ok(id)
    }

    private fun copyChild(req: StubServer.Request, b: JsonObject, c: JsonObject, parent: JsonObject) {
        val copy = c.deepCopy()
        copy.addProperty("TaskID", newId(TASKS, "TaskID"))
        copy.addProperty("ParentID", int(parent, "TaskID"))
        copy.addProperty("OldID", int(c, "TaskID"))
        copy.addProperty("TaskStatus", 1)
        copy.add("ProjectID", parent.get("ProjectID"))
        copy.add("KanbanID", parent.get("KanbanID"))
        copy.addProperty("Status", NEW)
        copy.addProperty("Process", 0)
        copy.add("FinishDate", JsonNull.INSTANCE)
        copy.addProperty("CreatedDate", now())
        copy.addProperty("CreatedBy", me(req))
        if (bool(b, "isDuplicateChildAssignee") != true) listOf("AssigneeID", "AssigneeName", "AssigneeEmail").forEach { copy.add(it, JsonNull.INSTANCE) }
        if (bool(b, "isDuplicateChildDate") != true) listOf("StartDate", "EndDate").forEach { copy.add(it, JsonNull.INSTANCE) }
        if (bool(b, "isDuplicateChildCheckList") != true) copy.add("CheckList", JsonNull.INSTANCE)
        tasks().add(copy)
        if (bool(b, "isDuplicateChildAttachment") == true) copyFiles(req, c, copy)
        log(req, copy, 78, jo("OriginalTask" to str(c, "TaskName")))
        children(int(c, "TaskID")).forEach { copyChild(req, b, it, copy) }
    }

    private fun copyFiles(req: StubServer.Request, from: JsonObject, to: JsonObject) {
        store.all(FILES).filter { isTaskFile(it, int(from, "TaskID")!!) }.forEach { a ->
            store.all(FILES).add(a.deepCopy().apply {
                addProperty("AttachmentID", UUID.randomUUID().toString())
                addProperty("TaskID", int(to, "TaskID"))
                addProperty("MasterID", int(to, "TaskID"))
                addProperty("ProjectID", int(to, "ProjectID"))
                addProperty("CreatedDate", now())
                addProperty("UserID", me(req))
                addProperty("FullName", myName(req))
            })
        }
    }

    // endregion

    // region Lists: paging, sorting, filters

    fun <T> pageOf(list: List<T>, pageIndex: Int, pageSize: Int): List<T> =
        list.drop(((pageIndex.coerceAtLeast(1)) - 1) * pageSize.coerceAtLeast(1)).take(pageSize.coerceAtLeast(1))

    fun <T> skip(list: List<T>, offset: Int, size: Int): List<T> = list.drop(offset.coerceAtLeast(0)).take(size.coerceAtLeast(0))

    /** BaseListResponse: the page (PageIndex from 1, PageSize) and IsViewMore non-empty when more follow. */
    fun pageList(all: List<JsonObject>, b: JsonObject): JsonObject {
        val index = int(b, "PageIndex") ?: 1
        val size = int(b, "PageSize") ?: all.size.coerceAtLeast(1)
        return jo("PageData" to pageOf(all, index, size), "IsViewMore" to JsonArray().apply { if (index * size < all.size) add(true) })
    }

    /** Decodes a sort or filter parameter: JSON, or Base64 of JSON. */
    fun decode(text: String?): JsonElement? {
        if (text.isNullOrBlank()) return null
        val t = text.trim()
        val json = if (t.startsWith("[") || t.startsWith("{")) t else try {
            String(Base64.getDecoder().decode(t), Charsets.UTF_8)
        } catch (e: IllegalArgumentException) {
            return null
        }
        return try {
            JsonParser.parseString(json)
        } catch (e: Exception) {
            null
        }
    }

    /** Sort by [{"selector": field, "desc": bool}], or by [default] when none is given. */
    fun sortBy(list: List<JsonObject>, sort: String?, default: String, desc: Boolean): List<JsonObject> {
        val spec = (decode(sort) as? JsonArray)?.mapNotNull { it as? JsonObject }?.mapNotNull { s ->
            str(s, "selector")?.let { it to (bool(s, "desc") ?: false) }
        }?.takeIf { it.isNotEmpty() } ?: listOf(default to desc)
        var comparator: Comparator<JsonObject>? = null
        for ((name, d) in spec.reversed()) {
            val key = if (name.equals("CommentTime", true)) "LogTime" else name
            val c = Comparator<JsonObject> { a, b -> compareValues(field(a, key), field(b, key)) }.let { if (d) it.reversed() else it }
            comparator = comparator?.let { c.then(it) } ?: c
        }
        return list.sortedWith(comparator!!)
    }

    private fun compareValues(a: JsonElement?, b: JsonElement?): Int {
        if (a == null || b == null) return (if (a == null) 0 else 1) - (if (b == null) 0 else 1)
        val x = a.asJsonPrimitiveOrNull()
        val y = b.asJsonPrimitiveOrNull()
        if (x != null && y != null) {
            if (x.isNumber && y.isNumber) return x.asDouble.compareTo(y.asDouble)
            val dx = date(x.asString)
            val dy = date(y.asString)
            if (dx != null && dy != null) return dx.compareTo(dy)
            return x.asString.compareTo(y.asString, true)
        }
        return a.toString().compareTo(b.toString())
    }

    private fun JsonElement.asJsonPrimitiveOrNull() = if (isJsonPrimitive) asJsonPrimitive else null

    /** DevExtreme-style filter arrays: ["Field", "op", value], joined by "and"/"or", nested. */
    fun applyFilter(list: List<JsonObject>, filter: String?): List<JsonObject> {
        val f = decode(filter) as? JsonArray ?: return list
        return list.filter { matches(it, f) }
    }

    fun matches(o: JsonObject, f: JsonArray): Boolean {
        if (f.size() == 0) return true
        if (f.size() == 3 && f[0].isJsonPrimitive && f[1].isJsonPrimitive && !f[0].asString.equals("and", true)) {
            val v = field(o, f[0].asString)
            val want = f[2]
            val op = f[1].asString.lowercase()
            val text = v?.let { if (it.isJsonPrimitive) it.asString else it.toString() } ?: ""
            val target = if (want.isJsonNull) "" else if (want.isJsonPrimitive) want.asString else want.toString()
            val c = compareValues(v, want)
            return when (op) {
                "=" -> if (want.isJsonNull) v == null else text.equals(target, true)
                "<>", "!=" -> !text.equals(target, true)
                "contains" -> text.contains(target, true)
                "notcontains" -> !text.contains(target, true)
                "startswith" -> text.startsWith(target, true)
                "endswith" -> text.endsWith(target, true)
                ">" -> c > 0
                ">=" -> c >= 0
                "<" -> c < 0
                "<=" -> c <= 0
                "in" -> (want as? JsonArray)?.any { it.asString.equals(text, true) } ?: target.split(",").any { it.trim().equals(text, true) }
                else -> true
            }
        }
        var result: Boolean? = null
        var join = "and"
        for (e in f) {
            if (e.isJsonPrimitive) {
                join = e.asString.lowercase()
                continue
            }
            val m = (e as? JsonArray)?.let { matches(o, it) } ?: true
            result = when (result) {
                null -> m
                else -> if (join == "or") result || m else result && m
            }
        }
        return result ?: true
    }

    // endregion

    companion object {
        const val T = "task/apis/taskmobileapi/api/"
        const val TASKS = "tasks"
        const val LOGS = "taskLogs"
        const val COMMENTS = "taskComments"
        const val HISTORY = "taskCommentHistory"
        const val FILES = "attachments"
        const val UPLOADS = "uploads"
        const val TAGS = "tags"
        const val REPEATS = "taskRepeats"
        const val REMINDERS = "taskReminders"
        const val REMINDS = "taskRemindSettings"
        const val DELAYS = "taskDelayHistory"
        const val CALENDARS = "taskCalendars"
        const val TABLE_ROWS = "customFieldTableRows"
        const val NEW = 1
        const val DOING = 2
        const val DONE = 3
        const val PAGE = 10
        const val GROUP_PAGE = 10
        const val TODAY = 0
        const val ASSIGN_ME = 1
        const val OWNER = 2
        const val INVOLVED = 3
        const val NEED_APPROVE = 4
        const val REQUIRE_APPROVE = 5

        // "+00:00", not "Z", at UTC: the app parses with SimpleDateFormat's "ZZZZZ", which takes no "Z".
        private val ISO = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSSxxx")

        fun now(): String = iso(Instant.now())

        fun iso(i: Instant): String = ISO.format(i.atZone(ZoneId.systemDefault()))

        /** Reads the date forms the app sends (ISO with or without zone or time, +0700, dd/MM/yyyy). */
        fun date(s: String?): Instant? {
            if (s.isNullOrBlank()) return null
            val t = s.trim().replace(Regex("([+-]\\d{2})(\\d{2})$"), "$1:$2")
            val zone = ZoneId.systemDefault()
            try { return OffsetDateTime.parse(t).toInstant() } catch (e: Exception) { }
            try { return LocalDateTime.parse(t).atZone(zone).toInstant() } catch (e: Exception) { }
            try { return LocalDate.parse(t.take(10)).atStartOfDay(zone).toInstant() } catch (e: Exception) { }
            for (p in listOf("dd/MM/yyyy HH:mm", "dd/MM/yyyy")) {
                try {
                    val f = DateTimeFormatter.ofPattern(p)
                    return if (p.length > 10) LocalDateTime.parse(t, f).atZone(zone).toInstant() else LocalDate.parse(t, f).atStartOfDay(zone).toInstant()
                } catch (e: Exception) { }
            }
            return null
        }

        /** A body value by name, in any case; JSON null counts as absent. */
        fun field(o: JsonObject?, name: String): JsonElement? {
            if (o == null) return null
            val e = o.get(name) ?: o.entrySet().firstOrNull { it.key.equals(name, true) }?.value
            return if (e == null || e.isJsonNull) null else e
        }

        fun str(o: JsonObject?, name: String): String? = field(o, name)?.let { if (it.isJsonPrimitive) it.asString else it.toString() }

        fun num(v: Any?): Int? = when (v) {
            null -> null
            is Int -> v
            is Number -> v.toInt()
            is JsonElement -> if (v.isJsonPrimitive) v.asJsonPrimitive.let {
                if (it.isBoolean) (if (it.asBoolean) 1 else 0) else it.asString.trim().toDoubleOrNull()?.toInt()
            } else null
            else -> v.toString().trim().toDoubleOrNull()?.toInt()
        }

        fun int(o: JsonObject?, name: String): Int? = num(field(o, name))

        fun bool(o: JsonObject?, name: String): Boolean? = field(o, name)?.let {
            if (!it.isJsonPrimitive) null else it.asJsonPrimitive.let { p ->
                when {
                    p.isBoolean -> p.asBoolean
                    p.isNumber -> p.asDouble != 0.0
                    else -> p.asString.equals("true", true) || p.asString == "1"
                }
            }
        }

        /** An array value, or one sent as JSON text. */
        fun arr(o: JsonObject?, name: String): JsonArray? = field(o, name)?.let {
            if (it.isJsonArray) it.asJsonArray else if (it.isJsonPrimitive) (try { JsonParser.parseString(it.asString) } catch (e: Exception) { null }) as? JsonArray else null
        }

        fun obj(o: JsonObject?, name: String): JsonObject? = objOrText(field(o, name))

        fun objOrText(e: JsonElement?): JsonObject? = when {
            e == null -> null
            e.isJsonObject -> e.asJsonObject
            e.isJsonPrimitive -> (try { JsonParser.parseString(e.asString) } catch (x: Exception) { null }) as? JsonObject
            else -> null
        }

        /** The objects of a JSON text holding a list (empty for none or bad text). */
        fun jsonList(text: String?): List<JsonObject> = if (text.isNullOrBlank()) emptyList() else try {
            (JsonParser.parseString(text) as? JsonArray)?.mapNotNull { it as? JsonObject } ?: emptyList()
        } catch (e: Exception) {
            emptyList()
        }

        fun toJson(v: Any?): JsonElement = when (v) {
            null -> JsonNull.INSTANCE
            is JsonElement -> v
            is String -> JsonPrimitive(v)
            is Number -> JsonPrimitive(v)
            is Boolean -> JsonPrimitive(v)
            is Iterable<*> -> JsonArray().apply { v.forEach { add(toJson(it)) } }
            else -> JsonPrimitive(v.toString())
        }

        fun jo(vararg pairs: Pair<String, Any?>): JsonObject {
            val o = JsonObject()
            pairs.forEach { (k, v) -> o.add(k, toJson(v)) }
            return o
        }
    }
}
