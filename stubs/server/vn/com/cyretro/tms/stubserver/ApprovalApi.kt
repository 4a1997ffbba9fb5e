package vn.com.cyretro.tms.stubserver

import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonNull
import com.google.gson.JsonObject
import java.time.Instant
import java.util.Base64
import java.util.UUID
import vn.com.cyretro.tms.stubserver.TaskApi.Companion.arr
import vn.com.cyretro.tms.stubserver.TaskApi.Companion.bool
import vn.com.cyretro.tms.stubserver.TaskApi.Companion.date
import vn.com.cyretro.tms.stubserver.TaskApi.Companion.field
import vn.com.cyretro.tms.stubserver.TaskApi.Companion.int
import vn.com.cyretro.tms.stubserver.TaskApi.Companion.jo
import vn.com.cyretro.tms.stubserver.TaskApi.Companion.jsonList
import vn.com.cyretro.tms.stubserver.TaskApi.Companion.now
import vn.com.cyretro.tms.stubserver.TaskApi.Companion.num
import vn.com.cyretro.tms.stubserver.TaskApi.Companion.str

/**
 * Approval requests of tasks, print templates and e-signature requests.
 *
 * An approval request is a group (GroupApprovalID) of levels, each a "taskApprovals" record in
 * TaskApproval's shape with its approvers in DetailTaskApprovalUsers (TaskApprovalUser). Level 1
 * waits first; when every approver of the waiting level has approved, the next level waits; one
 * rejection stops the request. An approver may forward his decision to another person and take it
 * back while that person has not decided. The requester may revoke the request.
 *
 * Level Status: 1 not reached, 2 waiting, 3 approved, 4 rejected, 5 revoked or cancelled.
 * TaskApprovalStatus (ETaskApprovalStatus): 0 none, 1 waiting, 2 approved, 3 rejected, 4 revoked,
 * 5 cancelled. Approver status: 1 approved, 2 rejected, 3 waiting.
 */
class ApprovalApi(private val server: StubServer, private val tasks: TaskApi) {
    private val store = server.store

    fun register() {
        val t = TaskApi.T
        route("GET", t + "taskapproval/gettaskapprovalbytaskid/{id}") { list(it) }
        route("POST", t + "taskapproval/saveapprovalmultiple/{type}") { saveMultiple(it) }
        route("POST", t + "taskapproval/save") { saveOne(it) }
        route("GET", t + "taskapproval/form-data/{id}") { req -> level(req, num(req.path("id")))?.let { server.ok(view(it)) } ?: tasks.missing("The approval request no longer exists.") }
        route("GET", t + "taskapproval/revokedapproval/{id}/{task}") { revoke(it) }
        route("POST", t + "taskapproval/revokeapprovalswitch/{group}/{task}") { revokeSwitch(it) }
        route("POST", t + "taskapproval/authorizedapproval") { forward(it) }
        route("POST", t + "taskapproval/unauthorizedapproval") { takeBack(it) }
        route("POST", t + "taskapprovaluser/paging") { approvalLog(it) }
        route("POST", t + "taskapprovaluser/updateapprovaluser") { decide(it) }
        route("GET", t + "printtemplate/getallbyproject/{project}") { templates(it) }
        route("POST", t + "printtemplate/downdloadtemplateaftermergedata") { mergedTemplate(it) }
        route("POST", t + "printtemplate/signfiletemplate") { signTemplateFile(it) }
        route("GET", t + "printtemplate/getpreviewfile/{task}/{template}/{name}") { previewFile(it) }
        route("GET", t + "printtemplate/getpreviewfiletemplate/{task}/{template}/{name}") { previewFile(it) }
        route("POST", t + "wesign/gettemplatedocuments") { signTemplates(it) }
        route("POST", t + "wesign/sign-multi/{id}/{source}") { sendForSigning(it) }
        route("POST", t + "wesign/denine-sign/{document}") { cancelSigning(it) }
        route("GET", t + "wesign/gethistorysignedwesign/{id}") { signHistory(it) }
    }

    private fun route(method: String, path: String, handler: (StubServer.Request) -> StubServer.Reply) = tasks.route(method, path, handler)

    // region Reading the approvals of a task

    private fun levels() = store.all(APPROVALS)

    fun ofTask(taskID: Int?) = levels().filter { taskID != null && int(it, "TaskID") == taskID }

    private fun level(req: StubServer.Request, id: Int?) = levels().firstOrNull { id != null && int(it, "TaskApprovalID") == id && tasks.task(req, int(it, "TaskID")) != null }

    private fun users(a: JsonObject): List<JsonObject> = arr(a, "DetailTaskApprovalUsers")?.mapNotNull { it as? JsonObject } ?: emptyList()

    /** Approvers who decide themselves: those who have not forwarded their decision. */
    private fun active(a: JsonObject) = users(a).filter { str(it, "approvalChildIDsJson").isNullOrEmpty() }

    /** The task's latest request, its levels in order. */
    fun latest(taskID: Int?): List<JsonObject> {
        val all = ofTask(taskID)
        val group = all.maxByOrNull { str(it, "CreatedDate") ?: "" }?.let { str(it, "GroupApprovalID") } ?: return emptyList()
        return all.filter { str(it, "GroupApprovalID") == group }.sortedBy { int(it, "Level") ?: 0 }
    }

    /** The state of a request: the waiting level's, or else how it ended. */
    private fun groupStatus(group: List<JsonObject>): Int = when {
        group.isEmpty() -> 0
        group.any { int(it, "Status") == 2 } -> 1
        group.any { int(it, "Status") == 4 } -> 3
        group.all { int(it, "Status") == 3 } -> 2
        group.any { int(it, "TaskApprovalStatus") == 4 } -> 4
        else -> 5
    }

    fun waiting(taskID: Int) = latest(taskID).any { int(it, "Status") == 2 }

    /** The task's request waits for a decision or has been approved. */
    fun underApproval(taskID: Int?) = groupStatus(latest(taskID)) in listOf(1, 2)

    fun isApprover(taskID: Int?, userID: String) = ofTask(taskID).any { a -> users(a).any { str(it, "userID") == userID } }

    /** Whether [userID] must decide now (1), has decided (2), or must decide and is late (3). */
    fun needsMe(taskID: Int, userID: String, typeLoad: Int): Boolean = when (typeLoad) {
        2 -> ofTask(taskID).any { a -> users(a).any { str(it, "userID") == userID && int(it, "status") in listOf(1, 2) } }
        else -> ofTask(taskID).any { a ->
            int(a, "Status") == 2 && active(a).any { str(it, "userID") == userID && int(it, "status") == 3 } &&
                (typeLoad != 3 || date(str(a, "DueDate"))?.isBefore(Instant.now()) == true)
        }
    }

    /** Requests sent by [userID]: still waiting (1), ended (2), waiting past their due date (3). */
    fun requestedBy(taskID: Int, userID: String, typeLoad: Int): Boolean {
        val groups = ofTask(taskID).groupBy { str(it, "GroupApprovalID") }.values.filter { g -> g.any { str(it, "CreatedBy") == userID } }
        return groups.any { g ->
            val s = groupStatus(g)
            when (typeLoad) {
                2 -> s == 2 || s == 3
                3 -> s == 1 && g.any { int(it, "Status") == 2 && date(str(it, "DueDate"))?.isBefore(Instant.now()) == true }
                else -> s == 1
            }
        }
    }

    fun view(a: JsonObject): JsonObject = a.deepCopy().apply {
        addProperty("Attachments", tasks.filesJson(store.all(TaskApi.FILES).filter { f ->
            int(f, "TaskApprovalID") == int(a, "TaskApprovalID") || (str(f, "GroupApprovalID") != null && str(f, "GroupApprovalID") == str(a, "GroupApprovalID"))
        }))
    }

    /** The approval fields of a task as returned. */
    fun fillTask(o: JsonObject) {
        val id = int(o, "TaskID")
        val group = latest(id)
        o.addProperty("Approvals", JsonArray().apply { group.forEach { add(view(it)) } }.toString())
        o.addProperty("TaskApprovalStatus", groupStatus(group))
        o.addProperty("IsApprovalFinish", if (group.isEmpty()) 0 else 1)
        val waitingLevel = group.firstOrNull { int(it, "Status") == 2 }
        o.add("ListNotApproveUser", JsonArray().apply { waitingLevel?.let { active(it) }?.filter { int(it, "status") == 3 }?.forEach { add(it) } })
    }

    fun fillDetail(o: JsonObject, t: JsonObject) {
        val group = latest(int(t, "TaskID"))
        o.add("Approval", JsonArray().apply { group.forEach { add(view(it)) } })
        o.add("ListTaskApproval", JsonArray().apply { ofTask(int(t, "TaskID")).sortedBy { int(it, "Level") ?: 0 }.forEach { add(view(it)) } })
        o.addProperty("IsApprovalFinish", if (group.isEmpty()) 0 else 1)
        o.addProperty("TaskApprovalStatus", groupStatus(group))
    }

    fun deleteOfTasks(ids: Set<Int>) {
        levels().removeAll { int(it, "TaskID") in ids }
        store.all(SIGNS).removeAll { int(it, "TaskID") in ids }
    }

    private fun list(req: StubServer.Request): StubServer.Reply {
        val t = tasks.task(req, req.path("id")) ?: return tasks.missing()
        val all = ofTask(int(t, "TaskID"))
        val counts = all.groupingBy { str(it, "GroupApprovalID") }.eachCount()
        return server.ok(all.sortedWith(compareByDescending<JsonObject> { str(it, "CreatedDate") }.thenBy { int(it, "Level") ?: 0 })
            .map { view(it).apply { addProperty("countGroupApprovalID", counts[str(it, "GroupApprovalID")]) } })
    }

    // endregion

    // region Sending a request

    /** type 1 starts a new request, 2 edits the one named by GroupApprovalID; either way it starts again at level 1. */
    private fun saveMultiple(req: StubServer.Request): StubServer.Reply {
        val items = (req.body as? JsonArray ?: JsonArray()).mapNotNull { it as? JsonObject }
        if (items.isEmpty()) return server.fail("The approval request has no level.")
        val t = tasks.task(req, items.firstNotNullOfOrNull { int(it, "TaskID") }) ?: return tasks.missing()
        val edit = num(req.path("type")) == 2
        val group = if (edit) items.firstNotNullOfOrNull { str(it, "GroupApprovalID") } ?: UUID.randomUUID().toString() else UUID.randomUUID().toString()
        return save(req, t, items, group, edit)?.let { server.ok(it.map { a -> view(a) }) }
            ?: server.fail("Each level of the approval request needs an approver.")
    }

    private fun saveOne(req: StubServer.Request): StubServer.Reply {
        val b = req.json
        val t = tasks.task(req, int(b, "TaskID")) ?: return tasks.missing()
        val old = level(req, int(b, "TaskApprovalID"))
        val group = old?.let { str(it, "GroupApprovalID") } ?: UUID.randomUUID().toString()
        if (int(b, "Level") == null) b.addProperty("Level", old?.let { int(it, "Level") } ?: 1)
        val saved = save(req, t, listOf(b), group, old != null) ?: return server.fail("The approval request needs an approver.")
        return server.ok(view(saved.first { int(it, "Level") == int(b, "Level") }))
    }

    /** Stores the levels of [group] (State 3 removes one), then the request waits at its first level. */
    private fun save(req: StubServer.Request, t: JsonObject, items: List<JsonObject>, group: String, edit: Boolean): List<JsonObject>? {
        val taskID = int(t, "TaskID")
        val kept = items.filter { int(it, "State") != 3 }
        if (kept.any { l -> users(l).none { int(it, "state") != 3 && str(it, "userID") != null } }) return null
        val old = levels().filter { str(it, "GroupApprovalID") == group && int(it, "TaskID") == taskID }
        if (!edit) old.forEach { levels().remove(it) }
        val removed = items.filter { int(it, "State") == 3 }.mapNotNull { int(it, "TaskApprovalID") }
        levels().removeAll { str(it, "GroupApprovalID") == group && int(it, "TaskApprovalID") in removed }
        val saved = ArrayList<JsonObject>()
        kept.forEachIndexed { i, item ->
            val prev = if (edit) levels().firstOrNull { str(it, "GroupApprovalID") == group && int(it, "TaskApprovalID") == int(item, "TaskApprovalID") } else null
            val a = prev ?: JsonObject().also {
                it.addProperty("TaskApprovalID", tasks.newId(APPROVALS, "TaskApprovalID"))
                it.addProperty("TaskID", taskID)
                it.addProperty("GroupApprovalID", group)
                it.addProperty("UserID", tasks.me(req))
                it.addProperty("FullName", tasks.myName(req))
                it.addProperty("CreatedBy", tasks.me(req))
                it.addProperty("CreatedDate", now())
                it.addProperty("TenantID", req.session?.tenant?.tenantID)
                levels().add(it)
            }
            a.addProperty("Level", int(item, "Level") ?: (i + 1))
            a.addProperty("Description", str(item, "Description"))
            a.add("DueDate", field(item, "DueDate") ?: JsonNull.INSTANCE)
            a.addProperty("IsSelectEndTime", bool(item, "IsSelectEndTime") ?: false)
            a.addProperty("ModifiedDate", now())
            a.addProperty("ModifiedBy", tasks.me(req))
            a.addProperty("State", 2)
            val approvers = JsonArray()
            users(item).filter { int(it, "state") != 3 && str(it, "userID") != null }.distinctBy { str(it, "userID") }.forEach { u ->
                val id = str(u, "userID")
                approvers.add(jo("taskApprovalUserID" to (int(u, "taskApprovalUserID") ?: store.newId()), "taskApprovalID" to int(a, "TaskApprovalID"),
                    "userID" to id, "fullName" to (str(u, "fullName") ?: tasks.userName(id)), "status" to 3, "state" to 2,
                    "createdDate" to now(), "modifiedDate" to now()))
            }
            a.add("DetailTaskApprovalUsers", approvers)
            saved.add(a)
        }
        // The request (re)starts: level by level from the first.
        val all = levels().filter { str(it, "GroupApprovalID") == group && int(it, "TaskID") == taskID }.sortedBy { int(it, "Level") ?: 0 }
        all.forEachIndexed { i, a -> setLevel(a, if (i == 0) 2 else 1) }
        val names = all.flatMap { users(it) }.joinToString(", ") { str(it, "fullName") ?: "" }
        tasks.log(req, t, if (edit && old.isNotEmpty()) 30 else 26, jo("Approvers" to names))
        return all
    }

    /** Sets a level's Status and the TaskApprovalStatus that goes with it. */
    private fun setLevel(a: JsonObject, status: Int, undo: Boolean = false) {
        a.addProperty("Status", status)
        a.addProperty("TaskApprovalStatus", when (status) {
            2 -> 1
            3 -> 2
            4 -> 3
            5 -> if (undo) 4 else 5
            else -> 0
        })
        when (status) {
            3 -> a.addProperty("ApprovedDate", now())
            5 -> if (undo) a.addProperty("RevokedDate", now())
        }
    }

    /** The requester takes the whole request back. */
    private fun revoke(req: StubServer.Request): StubServer.Reply {
        val a = level(req, num(req.path("id"))) ?: return tasks.missing("The approval request no longer exists.")
        val t = tasks.task(req, int(a, "TaskID")) ?: return tasks.missing()
        if (str(a, "CreatedBy") != tasks.me(req) && !tasks.canEdit(t, req)) return server.fail("Only the requester can revoke the request.")
        levels().filter { str(it, "GroupApprovalID") == str(a, "GroupApprovalID") }.forEach { setLevel(it, 5, undo = true) }
        tasks.log(req, t, 31)
        return server.ok(true)
    }

    /** Before a request is rebuilt with other levels, the old one is dropped. */
    private fun revokeSwitch(req: StubServer.Request): StubServer.Reply {
        val t = tasks.task(req, req.path("task")) ?: return tasks.missing()
        val group = req.path("group")
        levels().removeAll { str(it, "GroupApprovalID") == group && int(it, "TaskID") == int(t, "TaskID") }
        tasks.log(req, t, 31)
        return server.ok(true)
    }

    // endregion

    // region Deciding

    /** An approver approves (status 1) or rejects (2), with a comment. */
    private fun decide(req: StubServer.Request): StubServer.Reply {
        val b = req.json
        val me = tasks.me(req)
        val a = level(req, int(b, "taskApprovalID"))
            ?: levels().firstOrNull { l -> users(l).any { int(it, "taskApprovalUserID") == int(b, "taskApprovalUserID") } }
            ?: return tasks.missing("The approval request no longer exists.")
        val t = tasks.task(req, int(a, "TaskID")) ?: return tasks.missing()
        if (int(a, "Status") != 2) return server.fail("This level of the request is not waiting for a decision.")
        val u = active(a).firstOrNull { str(it, "userID") == me && int(it, "status") == 3 }
            ?: return server.fail("You are not an approver of this level, or you have decided already.")
        val status = if (int(b, "status") == 2) 2 else 1
        for (x in listOf(u) + users(a).filter { p -> int(p, "taskApprovalUserID") == int(u, "approvalID") }) {
            x.addProperty("status", status)
            x.addProperty("comment", str(b, "comment"))
            x.addProperty("dateTimeApproved", str(b, "dateTimeApproved") ?: now())
            x.addProperty("modifiedDate", now())
        }
        val group = levels().filter { str(it, "GroupApprovalID") == str(a, "GroupApprovalID") }.sortedBy { int(it, "Level") ?: 0 }
        if (status == 2) {
            setLevel(a, 4)
            group.filter { int(it, "Status") == 1 }.forEach { setLevel(it, 5) }
        } else if (active(a).all { int(it, "status") == 1 }) {
            setLevel(a, 3)
            group.firstOrNull { int(it, "Status") == 1 }?.let { setLevel(it, 2) }
        }
        tasks.log(req, t, if (status == 1) 27 else 30, jo("ApproverName" to tasks.myName(req)), null, str(b, "comment"))
        return server.ok(view(a))
    }

    /** An approver hands the decision to another person. */
    private fun forward(req: StubServer.Request): StubServer.Reply {
        val b = req.json
        val a = level(req, int(b, "taskApprovalID")) ?: return tasks.missing("The approval request no longer exists.")
        val t = tasks.task(req, int(a, "TaskID")) ?: return tasks.missing()
        val to = str(b, "userID") ?: return server.fail("Choose who decides instead.")
        val parent = users(a).firstOrNull { int(it, "taskApprovalUserID") == int(b, "approvalParentID") }
            ?: users(a).firstOrNull { str(it, "userID") == tasks.me(req) }
            ?: return server.fail("You are not an approver of this request.")
        if (int(a, "Status") != 2 || int(parent, "status") != 3) return server.fail("This decision can't be forwarded any more.")
        if (!str(parent, "approvalChildIDsJson").isNullOrEmpty()) return server.fail("This decision is forwarded already.")
        if (users(a).any { str(it, "userID") == to }) return server.fail("This person approves this level already.")
        val child = jo("taskApprovalUserID" to store.newId(), "taskApprovalID" to int(a, "TaskApprovalID"), "approvalID" to int(parent, "taskApprovalUserID"),
            "userID" to to, "fullName" to (str(b, "fullName") ?: tasks.userName(to)), "status" to 3, "state" to 2,
            "createdDate" to now(), "modifiedDate" to now())
        parent.addProperty("approvalChildIDsJson", child.toString())
        arr(a, "DetailTaskApprovalUsers")!!.add(child)
        tasks.log(req, t, 46, jo("UserAuthorized" to str(child, "fullName"), "ApproverName" to str(parent, "fullName")))
        return server.ok(true)
    }

    /** The forwarder takes the decision back while the other person has not decided. */
    private fun takeBack(req: StubServer.Request): StubServer.Reply {
        val b = req.json
        val a = level(req, int(b, "taskApprovalId")) ?: return tasks.missing("The approval request no longer exists.")
        val t = tasks.task(req, int(a, "TaskID")) ?: return tasks.missing()
        val list = arr(a, "DetailTaskApprovalUsers")!!
        val named = users(a).firstOrNull { int(it, "taskApprovalUserID") == int(b, "taskApprovalUserId") }
            ?: users(a).firstOrNull { str(it, "userID") == tasks.me(req) }
            ?: return server.fail("Nothing to take back.")
        val child = if (int(named, "approvalID") != null) named
            else users(a).firstOrNull { int(it, "approvalID") == int(named, "taskApprovalUserID") } ?: return server.fail("Nothing to take back.")
        if (int(child, "status") != 3) return server.fail("The decision has been made already.")
        users(a).firstOrNull { int(it, "taskApprovalUserID") == int(child, "approvalID") }?.remove("approvalChildIDsJson")
        list.remove(child)
        tasks.log(req, t, 47, jo("UserAuthorized" to str(child, "fullName")))
        return server.ok(true)
    }

    /** The decisions of an approval level (Filter [["TaskApprovalID","=",id]]), oldest first, and its request. */
    private fun approvalLog(req: StubServer.Request): StubServer.Reply {
        val f = tasks.decode(str(req.json, "Filter"))
        val id = (f as? JsonArray)?.let { findId(it) } ?: int(req.json, "taskApprovalID")
        val a = level(req, id) ?: return server.ok(jo("PageData" to JsonArray(), "IsViewMore" to JsonArray()))
        val decided = users(a).filter { int(it, "status") == 1 || int(it, "status") == 2 }.sortedBy { str(it, "modifiedDate") }
        val created = jo("userID" to str(a, "UserID"), "fullName" to str(a, "FullName"), "createdDate" to str(a, "CreatedDate"),
            "taskApprovalID" to int(a, "TaskApprovalID"), "isCreate" to true)
        return server.ok(tasks.pageList(listOf(created) + decided, req.json))
    }

    private fun findId(f: JsonArray): Int? {
        if (f.size() == 3 && f[0].isJsonPrimitive && f[0].asString.equals("TaskApprovalID", true)) return num(f[2])
        return f.firstNotNullOfOrNull { (it as? JsonArray)?.let { x -> findId(x) } }
    }

    /** Custom fields the project requires before a request is sent must have a value. */
    fun checkSendApproval(req: StubServer.Request): StubServer.Reply {
        val t = tasks.task(req, req.path("id")) ?: return server.raw(jo("success" to false, "validateInfo" to JsonArray()))
        val values = jsonList(str(t, "CustomFieldValue"))
        val missing = tasks.projectCustomFields(int(t, "ProjectID")).mapNotNull { it as? JsonObject }
            .filter { bool(it, "IsRequireToSendApproval") == true }
            .filter { f -> values.firstOrNull { int(it, "CustomFieldID") == int(f, "CustomFieldID") }?.let { str(it, "Value") ?: str(it, "TaskValue") }.isNullOrEmpty() }
        if (missing.isEmpty()) return server.raw(jo("success" to true, "validateInfo" to JsonArray()))
        val names = JsonArray().apply { missing.forEach { add(str(it, "CustomFieldName")) } }
        return server.raw(jo("success" to false, "validateInfo" to listOf(jo("ErrorMessage" to names.toString(), "Code" to "RequireCustomField", "ValidateType" to 1))))
    }

    // endregion

    // region Print templates

    private fun templates(req: StubServer.Request): StubServer.Reply {
        val projectID = num(req.path("project"))
        return server.ok(store.all(TEMPLATES).filter { sameTenant(it, req) && (int(it, "ProjectID") == null || int(it, "ProjectID") == projectID) }
            .map { it.deepCopy().apply { addProperty("ProjectID", projectID) } })
    }

    private fun sameTenant(o: JsonObject, req: StubServer.Request) = tasks.sameTenant(o, req)

    /** The template's text with {Field} placeholders replaced by the task's values. */
    private fun merge(req: StubServer.Request, templateID: Int? = int(req.json, "PrintTemplates"), taskID: Int? = int(req.json, "Tasks")): Pair<JsonObject, String>? {
        val template = store.all(TEMPLATES).firstOrNull { int(it, "PrintTemplateID") == templateID } ?: return null
        val t = tasks.task(req, taskID) ?: return null
        val v = tasks.view(t, req)
        val status = mapOf(1 to "New", 2 to "In progress", 3 to "Done", 4 to "Overdue")[int(t, "Status")] ?: ""
        val values = HashMap<String, String>()
        for ((k, e) in v.entrySet()) if (e.isJsonPrimitive) values[k.lowercase()] = e.asString
        // Dates as people read them: day/month/year, with the time where the task has one.
        for ((k, timeFlag) in listOf("StartDate" to "IsSelectStartTime", "EndDate" to "IsSelectEndTime", "FinishDate" to "", "CreatedDate" to "")) {
            val d = date(str(t, k)) ?: continue
            val pattern = if (bool(t, timeFlag) == true || k == "FinishDate") "dd/MM/yyyy HH:mm" else "dd/MM/yyyy"
            values[k.lowercase()] = java.time.format.DateTimeFormatter.ofPattern(pattern).format(d.atZone(java.time.ZoneId.systemDefault()))
        }
        values["statusname"] = status
        values["peopleinvolved"] = tasks.people(t).joinToString(", ") { str(it, "FullName") ?: "" }
        values["checklist"] = jsonList(str(t, "CheckList")).joinToString("\n") { (if (bool(it, "IsChecked") == true) "[x] " else "[ ] ") + (str(it, "ContentChecklist") ?: "") }
        values["customfields"] = jsonList(str(t, "CustomFieldValue")).joinToString("\n") { (str(it, "CustomFieldName") ?: "") + ": " + (str(it, "Value") ?: "") }
        values["today"] = java.time.format.DateTimeFormatter.ofPattern("dd/MM/yyyy").format(java.time.LocalDate.now())
        val text = Regex("\\{(\\w+)\\}").replace(str(template, "ContentTemplate") ?: "") { m -> values[m.groupValues[1].lowercase()] ?: "" }
        return template to text
    }

    private fun mergedTemplate(req: StubServer.Request): StubServer.Reply {
        val (template, text) = merge(req) ?: return tasks.missing("The template or the task no longer exists.")
        val name = str(template, "AttachmentDocName") ?: ((str(template, "PrintTemplateName") ?: "template") + ".doc")
        return tasks.bytesReply(text.toByteArray(Charsets.UTF_8), "application/msword", name)
    }

    /** The merged document as a PDF, to preview and share. */
    private fun previewFile(req: StubServer.Request): StubServer.Reply {
        val (template, text) = merge(req, num(req.path("template")), num(req.path("task"))) ?: return tasks.missing("The template or the task no longer exists.")
        return tasks.bytesReply(pdf(text), "application/pdf", (str(template, "PrintTemplateName") ?: "template") + ".pdf")
    }

    /** A plain PDF of [text]: one Helvetica line a text line, 50 lines a page. */
    private fun pdf(text: String): ByteArray {
        val pages = text.lines().chunked(50).ifEmpty { listOf(listOf("")) }
        val objects = ArrayList<String>()
        objects.add("<< /Type /Catalog /Pages 2 0 R >>")
        objects.add("<< /Type /Pages /Kids [" + pages.indices.joinToString(" ") { "${4 + it * 2} 0 R" } + "] /Count ${pages.size} >>")
        objects.add("<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica /Encoding /WinAnsiEncoding >>")
        for ((i, lines) in pages.withIndex()) {
            val body = lines.joinToString("", "BT /F1 11 Tf 14 TL 50 800 Td ", "ET") { line ->
                "(" + line.map { c -> if (c.code in 32..126) c else '?' }.joinToString("")
                    .replace("\\", "\\\\").replace("(", "\\(").replace(")", "\\)") + ") Tj T* "
            }
            objects.add("<< /Type /Page /Parent 2 0 R /MediaBox [0 0 595 842] /Resources << /Font << /F1 3 0 R >> >> /Contents ${5 + i * 2} 0 R >>")
            objects.add("<< /Length ${body.length} >>\nstream\n$body\nendstream")
        }
        val out = StringBuilder("%PDF-1.4\n")
        val offsets = objects.mapIndexed { i, o -> out.length.also { out.append("${i + 1} 0 obj\n$o\nendobj\n") } }
        val xref = out.length
        out.append("xref\n0 ${objects.size + 1}\n0000000000 65535 f \n")
        offsets.forEach { out.append(String.format("%010d 00000 n \n", it)) }
        out.append("trailer\n<< /Size ${objects.size + 1} /Root 1 0 R >>\nstartxref\n$xref\n%%EOF\n")
        return out.toString().toByteArray(Charsets.ISO_8859_1)
    }

    /** The merged document kept as an upload, to be sent for signing. */
    private fun signTemplateFile(req: StubServer.Request): StubServer.Reply {
        val (template, text) = merge(req) ?: return tasks.missing("The template or the task no longer exists.")
        val name = (str(template, "PrintTemplateName") ?: "template") + ".doc"
        return server.ok(listOf(keepUpload(req, name, text.toByteArray(Charsets.UTF_8), "application/msword")))
    }

    private fun keepUpload(req: StubServer.Request, name: String, bytes: ByteArray, type: String): JsonObject {
        val id = UUID.randomUUID().toString()
        val u = jo("FileID" to id, "FileName" to name, "FileType" to name.substringAfterLast('.', ""), "FileSize" to bytes.size.toLong(),
            "ContentType" to type, "UploadDate" to now(), "Uploader" to tasks.me(req), "Content" to Base64.getEncoder().encodeToString(bytes))
        store.all(TaskApi.UPLOADS).add(u)
        return u.deepCopy().apply { remove("Content"); addProperty("State", 1); addProperty("ContentType", type) }
    }

    // endregion

    // region E-signature

    private fun signTemplates(req: StubServer.Request): StubServer.Reply {
        val list = store.all(SIGN_TEMPLATES).filter { sameTenant(it, req) }
        // PageSize -1 (or none) asks for every template.
        val page = tasks.pageOf(list, int(req.json, "PageIndex") ?: 1, int(req.json, "PageSize")?.takeIf { it > 0 } ?: list.size.coerceAtLeast(1))
        // Each signer carries the job position of the user it names (empty where there is none).
        val out = page.map { t ->
            t.deepCopy().apply {
                arr(this, "listDocumentParticipant")?.forEach { p ->
                    (p as JsonObject).addProperty("jobPosition", tasks.user(str(p, "userID"))?.get("jobPositionName")?.asString ?: "")
                }
            }
        }
        return server.ok(jo("pageData" to out, "IsViewMore" to JsonArray()))
    }

    /** Files chosen for signing (uploads), recorded as documents to sign. */
    fun saveSignAttachments(req: StubServer.Request): StubServer.Reply {
        // The files saved together share one source, which the sign request then names.
        val source = UUID.randomUUID().toString()
        val out = (arr(req.json, "ListAttachment") ?: JsonArray()).mapNotNull { it as? JsonObject }.mapNotNull { f ->
            val up = tasks.uploadOf(str(f, "FileID")) ?: return@mapNotNull null
            up.deepCopy().apply {
                remove("Content")
                addProperty("AttachmentID", str(up, "FileID"))
                addProperty("SourceID", str(f, "SourceID") ?: source)
                addProperty("State", 1)
            }
        }
        return server.ok(out)
    }

    /** A task's attachments copied for signing: each becomes a new upload with the same bytes. */
    fun cloneAttachments(req: StubServer.Request): StubServer.Reply {
        val t = tasks.task(req, int(req.json, "TaskID")) ?: return tasks.missing()
        val chosen = jsonList(str(req.json, "ListAttachment"))
        val out = chosen.mapNotNull { c ->
            val fileID = tasks.resolveFile(str(c, "AttachmentID") ?: str(c, "FileID") ?: str(c, "attachmentID") ?: return@mapNotNull null)
            val up = tasks.uploadOf(fileID) ?: return@mapNotNull null
            val bytes = Base64.getDecoder().decode(str(up, "Content") ?: "")
            keepUpload(req, str(up, "FileName") ?: "document", bytes, str(up, "ContentType") ?: "application/octet-stream").apply {
                addProperty("AttachmentID", str(this, "FileID"))
                addProperty("TaskIDTemp", int(t, "TaskID"))
            }
        }
        return server.ok(out)
    }

    /** One sign request per document sent, with its files and signers; it waits (status 0) until cancelled. */
    private fun sendForSigning(req: StubServer.Request): StubServer.Reply {
        val t = tasks.task(req, req.path("id")) ?: return tasks.missing()
        val docs = (req.body as? JsonArray ?: JsonArray()).mapNotNull { it as? JsonObject }
        if (docs.isEmpty()) return server.fail("Choose a document to sign.")
        for (d in docs) {
            val signers = arr(d, "ListDocumentParticipant") ?: JsonArray()
            if (signers.size() == 0) return server.fail("Each document needs a signer.")
            val files = arr(d, "ListFile") ?: JsonArray()
            if (files.size() == 0) return server.fail("Each document needs a file.")
        }
        for (d in docs) {
            val doc = TaskApi.obj(d, "Document") ?: JsonObject()
            // Document.Id names the template applied; each request sent is a new document.
            val id = UUID.randomUUID().toString()
            val files = (arr(d, "ListFile") ?: JsonArray()).mapNotNull { it as? JsonObject }
            val attachments = JsonArray()
            for (f in files) {
                val fileID = str(f, "FileIdTMS")?.let { tasks.resolveFile(it) } ?: continue
                val up = tasks.uploadOf(fileID)
                val a = tasks.linkFile(req, jo("fileID" to fileID, "fileName" to (str(f, "FileName") ?: str(up, "FileName")),
                    "sourceID" to req.path("source")), int(t, "TaskID"), null, null, null, masterType = 50)
                a?.addProperty("DocumentID", id)
                a?.let { attachments.add(tasks.fileEntity(it)) }
            }
            val participants = (arr(d, "ListDocumentParticipant") ?: JsonArray()).mapNotNull { it as? JsonObject }.map { p ->
                p.deepCopy().apply { addProperty("documentID", id); if (str(p, "documentParticipantID") == null) addProperty("documentParticipantID", UUID.randomUUID().toString()) }
            }
            store.all(SIGNS).add(jo("DocumentID" to id, "TaskID" to int(t, "TaskID"), "Name" to (str(doc, "Name") ?: files.firstNotNullOfOrNull { str(it, "FileName") }),
                "Status" to 0, "Attachments" to attachments.toString(), "DocumentParticipants" to JsonArray().apply { participants.forEach { add(it) } }.toString(),
                "SenderIdSign" to tasks.me(req), "SenderNameSign" to tasks.myName(req), "CreatedBy" to tasks.me(req), "CreatedDate" to now(),
                "SyncDocumentID" to (str(doc, "SyncDocumentID") ?: id), "TemplateID" to str(doc, "Id"), "EditVersion" to UUID.randomUUID().toString(), "TenantID" to req.session?.tenant?.tenantID,
                "AppCode" to str(d, "AppCode"), "SourceID" to req.path("source")))
        }
        return server.ok(true)
    }

    private fun cancelSigning(req: StubServer.Request): StubServer.Reply {
        val s = store.all(SIGNS).firstOrNull { str(it, "DocumentID") == req.path("document") && tasks.task(req, int(it, "TaskID")) != null }
            ?: return tasks.missing("The sign request no longer exists.")
        if (int(s, "Status") != 0) return server.fail("Only a request still waiting for signatures can be cancelled.")
        if (str(s, "SenderIdSign") != tasks.me(req)) return server.fail("Only the sender can cancel the request.")
        s.addProperty("Status", 5)
        s.addProperty("ModifiedBy", tasks.me(req))
        s.addProperty("ModifiedDate", now())
        return server.ok(true)
    }

    private fun signHistory(req: StubServer.Request): StubServer.Reply {
        val t = tasks.task(req, req.path("id")) ?: return tasks.missing()
        return server.ok(store.all(SIGNS).filter { int(it, "TaskID") == int(t, "TaskID") }.sortedByDescending { str(it, "CreatedDate") })
    }

    // endregion

    companion object {
        const val APPROVALS = "taskApprovals"
        const val TEMPLATES = "printTemplates"
        const val SIGN_TEMPLATES = "signTemplates"
        const val SIGNS = "signRequests"
    }
}
