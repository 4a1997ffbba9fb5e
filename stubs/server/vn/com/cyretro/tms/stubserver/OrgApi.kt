package vn.com.cyretro.tms.stubserver

import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonPrimitive
import java.time.Instant
import java.time.LocalDate
import java.time.LocalTime
import java.time.ZoneId
import java.util.UUID
import vn.com.cyretro.tms.stubserver.TaskApi.Companion.arr
import vn.com.cyretro.tms.stubserver.TaskApi.Companion.bool
import vn.com.cyretro.tms.stubserver.TaskApi.Companion.date
import vn.com.cyretro.tms.stubserver.TaskApi.Companion.int
import vn.com.cyretro.tms.stubserver.TaskApi.Companion.iso
import vn.com.cyretro.tms.stubserver.TaskApi.Companion.jo
import vn.com.cyretro.tms.stubserver.TaskApi.Companion.jsonList
import vn.com.cyretro.tms.stubserver.TaskApi.Companion.now
import vn.com.cyretro.tms.stubserver.TaskApi.Companion.num
import vn.com.cyretro.tms.stubserver.TaskApi.Companion.obj
import vn.com.cyretro.tms.stubserver.TaskApi.Companion.str

/**
 * The organisation side of the stand-in server: projects (with their kanban columns, members, custom
 * fields and activity log), templates, favourites, departments (with sub-departments and members),
 * roles, organisation units and the people of the company. Reports are in [ReportApi]; the shell's
 * calls (session user, permissions, notifications, devices, surveys, avatars) in [ShellApi].
 *
 * Records (seed-org.json) keep the app's shapes: "projects" in Project's (camelCase) with "kanbans"
 * (KanbansItem), "projectUsers" (Member, PascalCase) and "projectCustomField" (CustomField) inside;
 * "departments" in DataDepartmentEntity's with "listDepartmentUser" (Member) inside; "roles" in
 * RoleAreaEntity's (AreaType 1 department, 2 project); "organizationUnits" in OrganizationEntity's.
 * Tasks are read from the task side's "tasks" collection and shown through [TaskApi.view].
 *
 * Roles (RoleType): in a project 1 administrator, 2 member, 3 limited member; in a department 1
 * administrator, 2 member. An administrator of a department manages it, its sub-departments and all
 * their projects. Project privacy 1 is open to the company, 2 to its members. projectStatus 1 is
 * active, 2 archived.
 */
class OrgApi(private val server: StubServer) {
    val store = server.store
    val tasks = TaskApi(server)
    val reports = ReportApi(server, this)

    /** The task side's lock: reports read tasks while they may be changed. */
    val lock: Any get() = store.all(TaskApi.TASKS)

    fun register() {
        prepareSeed()
        val t = TaskApi.T
        // Projects
        route("GET", t + "project/getprojectdetail/{id}") { req -> project(req, req.path("id"))?.let { server.ok(projectView(req, it)) } ?: gone() }
        route("POST", t + "project/save") { saveProject(it) }
        route("POST", t + "project/savetemplateproject") { saveFromTemplate(it) }
        route("DELETE", t + "project/deletedatabyid/{id}") { deleteProject(it) }
        route("GET", t + "project/getprojectforaddtaskv2") { server.ok(projectsForAddTask(it, false)) }
        route("GET", t + "project/getprojectandcustomfieldforaddtask") { server.ok(projectsForAddTask(it, true)) }
        route("GET", t + "project/getalluserbyprojectid/{id}") { req -> project(req, req.path("id"))?.let { p -> server.ok(members(p).map { memberView(it) }) } ?: gone() }
        route("GET", t + "project/isallowssubtasksdiffer/{task}") { req ->
            server.ok(tasks.task(req, req.path("task"))?.let { project(req, int(it, "ProjectID")) }?.let { bool(it, "isAllowsSubTasksDiffer") } ?: false)
        }
        route("GET", t + "project/getautomationlocksetting/{id}") { req -> server.ok(project(req, req.path("id"))?.let { obj(it, "automationLock") }) }
        route("GET", t + "project/getcustomfieldbyprojectid/{id}") { req -> server.ok(project(req, req.path("id"))?.let { customFields(it) } ?: JsonArray()) }
        route("GET", t + "project/getlisticon") { server.ok(store.all("icons")) }
        route("POST", t + "project/getprojectdatakanban/{id}/null") { board(it) }
        route("POST", t + "project/getdataforlistviewfirsttime/{id}/{sort}") { board(it) }
        route("POST", t + "project/gettasksforkanban/{id}/null/{kanban}") { columnPage(it) }
        route("POST", t + "project/getdataforlistviewpaging/{id}/{kanban}/{sort}") { columnPage(it) }
        route("POST", t + "project/schedulepaging/{id}/{tz}/null") { schedule(it) }
        route("GET", t + "project/validateprojectbeforeleave/{id}") { req -> project(req, req.path("id"))?.let { server.ok(canLeave(it, me(req))) } ?: gone() }
        route("POST", t + "projectuser/leaveproject") { leaveProject(it) }
        route("POST", t + "projectuser/addlistprojectuser") { addProjectMembers(it) }
        route("DELETE", t + "projectuser/deleteuser") { removeProjectMembers(it) }
        route("POST", t + "projectuser/save") { changeProjectRole(it) }
        route("POST", t + "projectuser/getuserspagingnotinproject/{id}/{outside}") { req ->
            val p = project(req, req.path("id")) ?: return@route gone()
            val inside = members(p).mapNotNull { str(it, "UserID") }.toSet()
            server.ok(people(req, users(req).filter { it.userID !in inside }))
        }
        route("POST", t + "projectarchive/projectarchive") { archive(it) }
        route("POST", t + "projecttemplatecategory/getpagingmyprojecttemplate") { templatesPage(it) }
        route("POST", t + "projectlog/getallprojectlog/{id}/{type}") { projectLog(it) }
        // Kanban columns
        route("GET", t + "kanban/getkanbanbyprojectid/{id}") { req -> project(req, req.path("id"))?.let { p -> server.ok(columns(p).map { columnView(req, p, it) }) } ?: gone() }
        route("POST", t + "kanban/save") { saveColumn(it) }
        route("DELETE", t + "kanban/deletekanban") { deleteColumn(it) }
        // Favourites
        route("POST", t + "favorite/save") { req -> favourite(req, int(req.json, "projectID"), true) }
        route("DELETE", t + "favorite/{id}") { req -> favourite(req, num(req.path("id")), false) }
        // Departments
        route("POST", t + "department/getdepartmentprojectdashboard") { req -> server.ok(departmentsAndProjects(req, true)) }
        route("POST", t + "department/searchproject") { req -> server.ok(departmentsAndProjects(req, false)) }
        route("GET", t + "department/getlistdepartmentpermissionadd/{id}/{personal}") { departmentChoices(it) }
        route("GET", t + "department/getdepartmentsuser") { req -> server.ok(departments(req).filter { canAddProject(req, it) }.map { departmentLine(req, it) }) }
        route("GET", t + "department/getdepartmentbyid/{id}") { req -> department(req, req.path("id"))?.let { server.ok(departmentView(req, it, projectFilter(req, null))) } ?: gone("The department no longer exists.") }
        route("POST", t + "department/save") { saveDepartment(it) }
        route("DELETE", t + "department/delete/{id}") { deleteDepartment(it) }
        route("POST", t + "department/changedepartmentparent") { moveDepartment(it) }
        route("GET", t + "department/validatedepartmentbeforeleave/{id}") { req ->
            department(req, req.path("id"))?.let { server.ok(leaveBlockers(req, it)) } ?: gone("The department no longer exists.")
        }
        route("POST", t + "departmentuser/leavedepartment") { leaveDepartment(it) }
        route("POST", t + "departmentuser/addlistdepartmentuser") { addDepartmentMembers(it) }
        route("POST", t + "departmentuser/save") { changeDepartmentRole(it) }
        route("DELETE", t + "departmentuser/deleteuser") { removeDepartmentMembers(it) }
        route("POST", t + "departmentuser/getuserspagingnotindepartment/{id}/{outside}") { req ->
            val d = department(req, req.path("id")) ?: return@route gone("The department no longer exists.")
            val inside = departmentMembers(d).mapNotNull { str(it, "UserID") }.toSet()
            server.ok(people(req, users(req).filter { it.userID !in inside }))
        }
        // Roles, organisation units, people
        route("GET", t + "role/getrolearea/{type}/{area}") { req -> server.ok(roles(num(req.path("type")))) }
        route("GET", t + "role/getroleprojecttemplate/{id}") { server.ok(roles(PROJECT_AREA)) }
        route("GET", t + "organizationunit/getallou") { req ->
            server.ok(store.all("organizationUnits").filter { inTenant(it, req) }.sortedBy { int(it, "sortOrder") ?: 0 }.map { strip(it, "tenantID") })
        }
        route("POST", t + "user/getactiveusers") { req -> server.ok(people(req, users(req))) }
        route("POST", t + "user/employees") { req ->
            val key = (str(req.json, "Keyword") ?: str(req.json, "Key"))?.trim()?.lowercase()
            server.ok(users(req).filter { key.isNullOrEmpty() || matchesUser(it, key) }.map { memberView(userRecord(it.userID)) })
        }
        route("POST", t + "user/getsuggestuser") { suggestUsers(it) }
        route("POST", t + "user/getuserspagingbyprojectid") { req ->
            // The project comes as ProjectID, or inside the Base64 filter [["ProjectID","=","1"]] (the pickers).
            val inFilter = (tasks.decode(str(req.json, "Filter")) as? JsonArray)?.flatMap { (it as? JsonArray)?.let { c -> listOf(c) } ?: emptyList() }
                ?.firstOrNull { it.size() == 3 && it[0].isJsonPrimitive && it[0].asString.equals("ProjectID", true) }?.get(2)?.asString?.toIntOrNull()
            val p = project(req, int(req.json, "ProjectID") ?: inFilter) ?: return@route gone()
            val key = (str(req.json, "Keyword") ?: str(obj(req.json, "QuickSearch"), "SearchValue"))?.trim()?.lowercase()
            val list = members(p).map { memberView(it) }.filter { key.isNullOrEmpty() || (str(it, "FullName") + " " + str(it, "Email")).lowercase().contains(key) }
            server.ok(tasks.pageList(list, req.json))
        }
        route("POST", t + "user/getrolebyuserid") { roleOfMe(it) }
        reports.register()
        ShellApi(server, this, reports).register()
    }

    /** Every handler runs under the task side's lock, as the records of both sides meet. */
    fun route(method: String, path: String, handler: (StubServer.Request) -> StubServer.Reply) {
        server.route(method, path) { req -> synchronized(lock) { handler(req) } }
    }

    fun gone(what: String = "The project no longer exists.") = server.fail(what)

    /** A refusal the app reads as a permission error (validateInfo code NoPermission). */
    fun denied(what: String): StubServer.Reply {
        val o = com.google.gson.JsonParser.parseString(server.fail(what).body).asJsonObject
        o.add("validateInfo", JsonArray().apply { add(jo("Code" to "NoPermission", "ErrorMessage" to what)) })
        return server.raw(o)
    }

    // region Seed

    /** Seed dates name days relative to the start ("@today-3", "@today+2T16:00"), as the task side's do. */
    private fun prepareSeed() {
        for (name in listOf(PROJECTS, DEPARTMENTS, LOGS, "notifications", "npsStates")) {
            store.all(name).forEach { resolveDates(it) }
        }
    }

    private fun resolveDates(e: JsonElement) {
        when {
            e.isJsonObject -> e.asJsonObject.entrySet().forEach { entry ->
                val v = entry.value
                if (v.isJsonPrimitive && v.asJsonPrimitive.isString) seedDate(v.asString)?.let { entry.setValue(JsonPrimitive(it)) }
                else resolveDates(v)
            }
            e.isJsonArray -> e.asJsonArray.forEach { resolveDates(it) }
        }
        // Dates inside JSON text (log values) are left as they are.
    }

    private fun seedDate(s: String): String? {
        val m = Regex("^@today([+-]\\d+)?(?:T(\\d{2}):(\\d{2}))?$").find(s) ?: return null
        val zone = ZoneId.systemDefault()
        val day = LocalDate.now(zone).plusDays(m.groupValues[1].ifEmpty { "0" }.toLong())
        val time = if (m.groupValues[2].isEmpty()) LocalTime.of(8, 0) else LocalTime.of(m.groupValues[2].toInt(), m.groupValues[3].toInt())
        return iso(day.atTime(time).atZone(zone).toInstant())
    }

    // endregion

    // region Records

    fun me(req: StubServer.Request) = req.session!!.user.userID

    fun myName(req: StubServer.Request) = req.session!!.user.json.get("fullName")?.asString ?: ""

    fun tenant(req: StubServer.Request) = req.session?.tenant?.tenantID

    fun inTenant(o: JsonObject, req: StubServer.Request): Boolean {
        val t = tenant(req) ?: return true
        return str(o, "tenantID").let { it == null || it == t }
    }

    /** The people of the caller's company. */
    fun users(req: StubServer.Request): List<Store.User> {
        val t = tenant(req)
        return store.users.filter { t == null || t in it.tenantIDs }
    }

    fun newId(collection: String, key: String): Int = tasks.newId(collection, key)

    fun projects(req: StubServer.Request): List<JsonObject> =
        store.all(PROJECTS).filter { bool(it, "isTemplate") != true && str(it, "tenantID") == tenant(req) }

    fun project(req: StubServer.Request, id: Any?): JsonObject? {
        val n = num(id) ?: return null
        return projects(req).firstOrNull { int(it, "projectID") == n }
    }

    fun templates(): List<JsonObject> = store.all(PROJECTS).filter { bool(it, "isTemplate") == true }

    fun members(p: JsonObject): MutableList<JsonObject> = list(p, "projectUsers")

    fun columns(p: JsonObject): List<JsonObject> = list(p, "kanbans").sortedBy { int(it, "sortOrder") ?: 0 }

    fun customFields(p: JsonObject): JsonArray = JsonArray().apply { list(p, "projectCustomField").forEach { add(it) } }

    /** An array field of a record as a live list of its objects (created empty when missing). */
    fun list(o: JsonObject, name: String): MutableList<JsonObject> {
        val a = o.get(name)?.takeIf { it.isJsonArray }?.asJsonArray ?: JsonArray().also { o.add(name, it) }
        return object : java.util.AbstractList<JsonObject>() {
            override val size: Int get() = a.size()
            override fun get(index: Int): JsonObject = a[index].asJsonObject
            override fun add(index: Int, element: JsonObject) {
                if (index == a.size()) a.add(element) else {
                    val rest = (index until a.size()).map { a[it] }
                    while (a.size() > index) a.remove(a.size() - 1)
                    a.add(element)
                    rest.forEach { a.add(it) }
                }
            }
            override fun removeAt(index: Int): JsonObject = a.remove(index).asJsonObject
            override fun set(index: Int, element: JsonObject): JsonObject = a.set(index, element).asJsonObject
        }
    }

    fun roleIn(p: JsonObject, userID: String): Int? = members(p).firstOrNull { str(it, "UserID") == userID }?.let { int(it, "RoleType") }

    fun departments(req: StubServer.Request): List<JsonObject> = store.all(DEPARTMENTS).filter { str(it, "tenantID") == tenant(req) }

    fun department(req: StubServer.Request, id: Any?): JsonObject? {
        val n = num(id) ?: return null
        return departments(req).firstOrNull { int(it, "departmentID") == n }
    }

    fun departmentMembers(d: JsonObject): MutableList<JsonObject> = list(d, "listDepartmentUser")

    fun departmentRole(d: JsonObject, userID: String): Int? = departmentMembers(d).firstOrNull { str(it, "UserID") == userID }?.let { int(it, "RoleType") }

    fun children(req: StubServer.Request, d: JsonObject): List<JsonObject> =
        departments(req).filter { int(it, "parentID") != null && int(it, "parentID") == int(d, "departmentID") }

    /** The department and every department above it, nearest first. */
    fun chain(req: StubServer.Request, d: JsonObject?): List<JsonObject> {
        val out = ArrayList<JsonObject>()
        var cur = d
        while (cur != null && out.none { it === cur }) {
            out.add(cur)
            cur = department(req, int(cur, "parentID"))
        }
        return out
    }

    fun subtree(req: StubServer.Request, d: JsonObject): List<JsonObject> = listOf(d) + children(req, d).flatMap { subtree(req, it) }

    /** The ids from the top department down to this one, joined by "/" (the app's departmentCode). */
    fun departmentCode(req: StubServer.Request, d: JsonObject): String = chain(req, d).reversed().joinToString("/") { (int(it, "departmentID") ?: 0).toString() }

    /** Administrator of the department or of one above it. */
    fun isDepartmentAdmin(req: StubServer.Request, departmentID: Int?, userID: String) =
        chain(req, department(req, departmentID)).any { departmentRole(it, userID) == 1 }

    fun canAddProject(req: StubServer.Request, d: JsonObject): Boolean {
        val u = me(req)
        return departmentRole(d, u) != null || isDepartmentAdmin(req, int(d, "departmentID"), u)
    }

    fun canManage(req: StubServer.Request, p: JsonObject, userID: String = me(req)) =
        roleIn(p, userID) == 1 || isDepartmentAdmin(req, int(p, "departmentID"), userID)

    fun canSee(req: StubServer.Request, p: JsonObject, userID: String = me(req)) =
        roleIn(p, userID) != null || int(p, "privacy") == 1 || isDepartmentAdmin(req, int(p, "departmentID"), userID)

    /** A role of the catalogue by id, and the catalogue of an area (1 department, 2 project). */
    fun role(roleID: String?): JsonObject? = store.all("roles").firstOrNull { roleID != null && str(it, "RoleID") == roleID }

    fun roleOfType(area: Int, roleType: Int?): JsonObject? = store.all("roles").firstOrNull { int(it, "AreaType") == area && int(it, "RoleType") == roleType }

    fun roles(area: Int?): List<JsonObject> = store.all("roles").filter { int(it, "AreaType") == area }
        .sortedBy { int(it, "RoleType") ?: 0 }.map { strip(it, "AreaType") }

    fun strip(o: JsonObject, vararg keys: String): JsonObject = o.deepCopy().apply { keys.forEach { remove(it) } }

    /** The project's tasks that still exist, archived ones included. */
    fun projectTasks(req: StubServer.Request, projectID: Int?): List<JsonObject> =
        tasks.tenantTasks(req).filter { projectID != null && int(it, "ProjectID") == projectID }

    // endregion

    // region People

    fun organisationUnitID(req: StubServer.Request?, name: String?): String? = store.all("organizationUnits")
        .firstOrNull { (req == null || inTenant(it, req)) && str(it, "organizationUnitName") == name }?.let { str(it, "organizationUnitID") }

    /** A person as the app's Member (PascalCase): the company's data of the user and what [record] adds. */
    fun memberView(record: JsonObject): JsonObject {
        val o = record.deepCopy()
        val u = store.userById(str(record, "UserID"))?.json
        if (u != null) {
            o.addProperty("FullName", u.get("fullName")?.asString)
            o.addProperty("Email", u.get("email")?.asString)
            o.addProperty("Mobile", u.get("mobile")?.asString)
            o.addProperty("JobPositionName", u.get("jobPositionName")?.asString)
            o.addProperty("OrganizationUnitName", u.get("organizationUnitName")?.asString)
            o.addProperty("OrganizationUnitID", organisationUnitID(null, u.get("organizationUnitName")?.asString))
            o.addProperty("MISAIDEmail", u.get("email")?.asString)
        }
        int(record, "RoleType")?.let { o.addProperty("IsAdmin", it == 1) }
        return o
    }

    /** The same person as the app's login.User (camelCase). */
    fun asUser(member: JsonObject): JsonObject {
        val o = JsonObject()
        memberView(member).entrySet().forEach { (k, v) ->
            o.add(if (k == "IsAdmin" || k == "MISAIDEmail") k else k.replaceFirstChar { it.lowercase() }, v)
        }
        return o
    }

    fun userRecord(userID: String) = jo("UserID" to userID)

    fun matchesUser(u: Store.User, key: String): Boolean =
        listOf("fullName", "email", "userName", "jobPositionName", "organizationUnitName").any { u.json.get(it)?.asString?.lowercase()?.contains(key) == true }

    /** A page of people (BaseListResponse), searched by FilterValue, paged by PagingParam (SearchUserParams). */
    fun people(req: StubServer.Request, list: List<Store.User>): JsonObject {
        val key = (str(req.json, "FilterValue") ?: str(req.json, "Keyword"))?.trim()?.lowercase()
        val found = list.filter { key.isNullOrEmpty() || matchesUser(it, key) }.sortedBy { it.json.get("fullName")?.asString ?: "" }
            .map { memberView(userRecord(it.userID)) }
        return tasks.pageList(found, obj(req.json, "PagingParam") ?: req.json)
    }

    /** Mentions: the members of the task's (or the given) project, else the company. */
    private fun suggestUsers(req: StubServer.Request): StubServer.Reply {
        val b = req.json
        val p = project(req, int(b, "ProjectID")) ?: tasks.task(req, int(b, "TaskID"))?.let { project(req, int(it, "ProjectID")) }
        val key = (str(b, "Keyword") ?: str(b, "Key"))?.trim()?.lowercase()
        val list = (p?.let { members(it).map { m -> memberView(m) } } ?: users(req).map { memberView(userRecord(it.userID)) })
            .filter { key.isNullOrEmpty() || (str(it, "FullName") + " " + str(it, "Email")).lowercase().contains(key) }
        return server.ok(tasks.pageList(list, b))
    }

    /** The caller's role in a department or project; administrators of a department above count as its administrators. */
    private fun roleOfMe(req: StubServer.Request): StubServer.Reply {
        val id = int(req.json, "ID")
        val u = me(req)
        return if (int(req.json, "IsDepartment") == 1) {
            val d = department(req, id) ?: return server.ok(null)
            server.ok(jo("RoleTypeDepartment" to if (isDepartmentAdmin(req, id, u)) 1 else departmentRole(d, u)))
        } else {
            val p = project(req, id) ?: return server.ok(null)
            val depID = int(p, "departmentID")
            server.ok(jo("RoleTypeProject" to if (canManage(req, p, u)) 1 else roleIn(p, u),
                "RoleTypeDepartment" to if (isDepartmentAdmin(req, depID, u)) 1 else department(req, depID)?.let { departmentRole(it, u) }))
        }
    }

    // endregion

    // region Projects as returned

    fun isFavourite(req: StubServer.Request, projectID: Int?) =
        store.all(FAVOURITES).any { str(it, "userID") == me(req) && int(it, "projectID") == projectID }

    /** The stored project with what follows from other records: names, members as User, counts, the caller's role. */
    fun projectView(req: StubServer.Request, p: JsonObject): JsonObject {
        val o = strip(p, "templateTasks", "automationLock")
        val id = int(p, "projectID")
        val u = me(req)
        val d = department(req, int(p, "departmentID"))
        o.addProperty("departmentName", d?.let { str(it, "departmentName") })
        o.addProperty("projectIcon", str(p, "icon"))
        o.addProperty("projectIconColor", str(p, "iconColor"))
        o.addProperty("colorIcon", str(p, "iconColor"))
        o.addProperty("decription", str(p, "description"))
        o.add("projectUsers", JsonArray().apply { members(p).forEach { add(asUser(it)) } })
        o.add("kanbans", JsonArray().apply { columns(p).forEach { add(columnView(req, p, it)) } })
        o.addProperty("isFavorite", isFavourite(req, id))
        o.addProperty("role", roleIn(p, u))
        o.addProperty("isManager", canManage(req, p, u))
        o.addProperty("isArchiveDelete", false)
        o.addProperty("status", int(p, "projectStatus") ?: 1)
        o.addProperty("isSystem", d?.let { int(it, "isSystem") } ?: 0)
        val all = projectTasks(req, id).filter { int(it, "TaskStatus") != 2 }
        o.addProperty("finish", all.count { int(it, "Status") == TaskApi.DONE })
        o.addProperty("unFinish", all.count { int(it, "Status") != TaskApi.DONE })
        return o
    }

    fun columnView(req: StubServer.Request, p: JsonObject, k: JsonObject): JsonObject {
        val o = k.deepCopy()
        val id = int(k, "kanbanID")
        o.addProperty("columnName", str(k, "kanbanName") ?: str(k, "columnName"))
        o.addProperty("kanbanName", str(k, "kanbanName") ?: str(k, "columnName"))
        o.addProperty("totalTaskInKanban", projectTasks(req, int(p, "projectID")).count { int(it, "KanbanID") == id && int(it, "TaskStatus") != 2 && onBoard(req, it) })
        return o
    }

    /** Active projects where the caller may add tasks (members but limited ones, and those who manage them), by department, for the add-task screens. */
    private fun projectsForAddTask(req: StubServer.Request, withFields: Boolean): JsonArray {
        val u = me(req)
        val mine = projects(req).filter { int(it, "projectStatus") != 2 && (roleIn(it, u)?.let { r -> r <= 2 } == true || canManage(req, it, u)) }
        val out = JsonArray()
        mine.groupBy { int(it, "departmentID") }.forEach { (depID, list) ->
            val d = department(req, depID)
            val o = if (d != null) departmentLine(req, d) else jo("departmentID" to null, "departmentName" to null)
            o.add("listProject", JsonArray().apply {
                list.sortedBy { str(it, "projectName") }.forEach { p ->
                    add(projectView(req, p).apply { if (!withFields) remove("projectCustomField") })
                }
            })
            out.add(o)
        }
        return out
    }

    // endregion

    // region Saving projects

    private fun saveProject(req: StubServer.Request): StubServer.Reply {
        val b = req.json
        val id = int(b, "projectID")
        val existing = if (id != null && id != 0) project(req, id) ?: return gone() else null
        if (existing == null) {
            val d = department(req, int(b, "departmentID"))
            if (d != null && !canAddProject(req, d)) return denied("You may not add projects to \u201c" + str(d, "departmentName") + "\u201d.")
            return server.ok(projectView(req, createProject(req, b, null)))
        }
        if (!canManage(req, existing)) return denied("Only the project's administrators may change it.")
        updateProject(req, existing, b)
        return server.ok(projectView(req, existing))
    }

    /** A new project in the caller's company: default columns unless [template] gives them, the creator as administrator. */
    fun createProject(req: StubServer.Request, b: JsonObject, template: JsonObject?): JsonObject {
        val u = me(req)
        val id = newId(PROJECTS, "projectID")
        val departmentID = int(b, "departmentID")?.takeIf { department(req, it) != null }
        val p = jo(
            "projectID" to id, "projectName" to (str(b, "projectName")?.trim() ?: ""), "departmentID" to departmentID,
            "tenantID" to tenant(req), "privacy" to (int(b, "privacy") ?: int(template, "privacy") ?: 2), "projectStatus" to 1, "status" to 1, "state" to 1,
            "icon" to (str(b, "icon") ?: str(template, "icon") ?: "ic_blood_16"),
            "iconColor" to (str(b, "iconColor") ?: str(b, "colorIcon") ?: str(template, "iconColor") ?: "#2196F3"),
            "description" to (str(b, "description") ?: str(b, "decription") ?: str(template, "description")),
            "startDate" to str(b, "startDate"), "endDate" to str(b, "endDate"), "isTemplate" to false,
            "isAutoCompleteTask" to (bool(b, "isAutoCompleteTask") ?: false), "isAutoProcessTask" to (bool(b, "isAutoProcessTask") ?: false),
            "isAllowsSubTasksDiffer" to false, "statusApproval" to (int(b, "statusApproval") ?: 1),
            "isAllowDeleteTaskApproval" to (bool(b, "isAllowDeleteTaskApproval") ?: true), "isAllowDeleteFileApproval" to (bool(b, "isAllowDeleteFileApproval") ?: true),
            "createdBy" to u, "createdDate" to now(), "modifiedBy" to u, "modifiedDate" to now()
        )
        val cols = list(p, "kanbans")
        // From a template: its columns when they are among the parts to copy (EProjectTemp.Kanbans, 4).
        val parts = arr(b, "duplicateProjectOption")?.mapNotNull { num(it) } ?: arr(template, "duplicateProjectOption")?.mapNotNull { num(it) } ?: emptyList()
        val source = template?.takeIf { 4 in parts }?.let { columns(it) }?.takeIf { it.isNotEmpty() }
        val columnIDs = HashMap<Int?, Int>()
        if (source != null) {
            source.forEach { k ->
                val kid = newId(PROJECTS, "kanbanID", ::allColumnIDs)
                columnIDs[int(k, "kanbanID")] = kid
                cols.add(k.deepCopy().apply { addProperty("kanbanID", kid); addProperty("projectID", id); addProperty("tenantID", tenant(req)) })
            }
        } else {
            listOf("To do" to "#9E9E9E", "In progress" to "#2196F3", "Done" to "#4CAF50").forEachIndexed { i, (name, color) ->
                cols.add(jo("kanbanID" to newId(PROJECTS, "kanbanID", ::allColumnIDs), "kanbanName" to name, "columnName" to name, "projectID" to id,
                    "sortOrder" to i + 1, "headerColor" to color, "layoutColor" to color, "kanbanTypeID" to 1, "tenantID" to tenant(req), "state" to 1))
            }
        }
        template?.let { t -> list(t, "projectCustomField").forEach { f -> list(p, "projectCustomField").add(f.deepCopy().apply { addProperty("ProjectID", id); addProperty("TenantID", tenant(req)) }) } }
        val people = list(p, "projectUsers")
        people.add(projectMember(req, id, u, 1))
        arr(b, "projectUsers")?.mapNotNull { it as? JsonObject }?.forEach { m ->
            val who = str(m, "userID") ?: return@forEach
            if (int(m, "state") == 3 || people.any { str(it, "UserID") == who } || store.userById(who) == null) return@forEach
            people.add(projectMember(req, id, who, roleTypeOf(m, PROJECT_AREA) ?: 2))
        }
        store.all(PROJECTS).add(p)
        plog(req, id, "3", jo("projectName" to str(p, "projectName"), "icon" to str(p, "icon"), "iconColor" to str(p, "iconColor")))
        val added = people.filter { str(it, "UserID") != u }
        if (added.isNotEmpty()) {
            plog(req, id, "14", JsonArray().apply { added.forEach { add(jo("userID" to str(it, "UserID"), "fullName" to str(it, "FullName"))) } })
            added.forEach { notifyProjectMember(req, p, it) }
        }
        if (template != null) copyTemplateTasks(req, template, p, columnIDs, b)
        return p
    }

    private fun allColumnIDs(): Set<Int> = store.all(PROJECTS).flatMap { p -> list(p, "kanbans").mapNotNull { int(it, "kanbanID") } }.toSet()

    private fun newId(collection: String, key: String, used: () -> Set<Int>): Int {
        val taken = used()
        var id: Int
        do {
            id = store.newId()
        } while (id in taken || store.all(collection).any { int(it, key) == id })
        return id
    }

    /** The role type a body asks for: the one of its RoleID in the catalogue, else RoleType given (a changed role may come with the old type). */
    fun roleTypeOf(m: JsonObject, area: Int): Int? =
        role(str(m, "roleID"))?.takeIf { int(it, "AreaType") == area }?.let { int(it, "RoleType") } ?: int(m, "roleType")?.takeIf { it in 1..3 }

    fun projectMember(req: StubServer.Request, projectID: Int, userID: String, roleType: Int): JsonObject {
        val r = roleOfType(PROJECT_AREA, roleType)
        return jo("ProjectUserID" to newId("projectUserIDs", "ProjectUserID", ::allProjectUserIDs), "ProjectID" to projectID, "UserID" to userID,
            "FullName" to store.userById(userID)?.json?.get("fullName")?.asString, "Email" to store.userById(userID)?.json?.get("email")?.asString,
            "RoleType" to roleType, "RoleID" to str(r, "RoleID"), "RoleName" to str(r, "RoleName"), "RoleCode" to str(r, "RoleCode"),
            "TenantID" to tenant(req), "State" to 1, "CreatedDate" to now(), "CreatedBy" to me(req))
    }

    private fun allProjectUserIDs(): Set<Int> = store.all(PROJECTS).flatMap { p -> members(p).mapNotNull { int(it, "ProjectUserID") } }.toSet()

    /** Applies the changed fields of a saved project, logging each change, and the member changes it carries. */
    private fun updateProject(req: StubServer.Request, p: JsonObject, b: JsonObject) {
        val id = int(p, "projectID")!!
        fun change(key: String, value: String?, action: String?, logKey: String) {
            if (value == null || value == str(p, key)) return
            val old = str(p, key)
            p.addProperty(key, value)
            if (action != null) plog(req, id, action, jo(logKey to value), jo(logKey to old), jo(logKey to value))
        }
        change("projectName", str(b, "projectName")?.trim()?.takeIf { it.isNotEmpty() }, "4", "projectName")
        change("description", str(b, "decription") ?: str(b, "description"), "5", "decription")
        val start = str(b, "startDate")
        val end = str(b, "endDate")
        if ((start != null && start != str(p, "startDate")) || (end != null && end != str(p, "endDate"))) {
            val old = jo("startDate" to str(p, "startDate"), "endDate" to str(p, "endDate"))
            start?.let { p.addProperty("startDate", it) }
            end?.let { p.addProperty("endDate", it) }
            plog(req, id, "6", jo("startDate" to str(p, "startDate"), "endDate" to str(p, "endDate")), old, jo("startDate" to str(p, "startDate"), "endDate" to str(p, "endDate")))
        }
        change("icon", str(b, "icon"), null, "icon")
        change("iconColor", str(b, "iconColor") ?: str(b, "colorIcon"), null, "iconColor")
        int(b, "departmentID")?.takeIf { it != int(p, "departmentID") && department(req, it) != null }?.let { p.addProperty("departmentID", it) }
        int(b, "privacy")?.let { p.addProperty("privacy", it) }
        for (flag in listOf("isAutoCompleteTask", "isAutoProcessTask", "isAllowDeleteTaskApproval", "isAllowDeleteFileApproval", "isNotifyAssignee", "isNotifyFollower")) {
            bool(b, flag)?.let { v ->
                if (bool(p, flag) != v && (flag == "isAutoCompleteTask" || flag == "isAutoProcessTask")) {
                    plog(req, id, if (v) "10" else "11", jo(flag to v))
                }
                p.addProperty(flag, v)
            }
        }
        int(b, "statusApproval")?.let { v ->
            if (v != int(p, "statusApproval")) plog(req, id, if (v == 1) "23" else "24", jo("statusApproval" to v))
            p.addProperty("statusApproval", v)
        }
        // Members sent with state 1 join, with state 3 leave; others stay as they are.
        arr(b, "projectUsers")?.mapNotNull { it as? JsonObject }?.forEach { m ->
            val who = str(m, "userID") ?: return@forEach
            when (int(m, "state")) {
                1 -> if (members(p).none { str(it, "UserID") == who } && store.userById(who) != null) {
                    val added = projectMember(req, id, who, roleTypeOf(m, PROJECT_AREA) ?: 2)
                    members(p).add(added)
                    plog(req, id, "14", JsonArray().apply { add(jo("userID" to who, "fullName" to str(added, "FullName"))) })
                    notifyProjectMember(req, p, added)
                }
                3 -> removeMember(req, p, who)
            }
        }
        p.addProperty("modifiedBy", me(req))
        p.addProperty("modifiedDate", now())
    }

    /** A project from a template: its columns, custom fields and, as chosen, its sample tasks. */
    private fun saveFromTemplate(req: StubServer.Request): StubServer.Reply {
        val b = req.json
        val template = templates().firstOrNull { int(it, "projectID") == int(b, "projectID") }
        val p = createProject(req, b, template)
        return server.ok(projectView(req, p))
    }

    private fun copyTemplateTasks(req: StubServer.Request, template: JsonObject, p: JsonObject, columnIDs: Map<Int?, Int>, b: JsonObject) {
        val options = arr(b, "duplicateProjectOption")?.mapNotNull { num(it) } ?: arr(template, "duplicateProjectOption")?.mapNotNull { num(it) } ?: emptyList()
        if (1 !in options) return
        val withDescription = (arr(b, "duplicateProjectTaskOption")?.mapNotNull { num(it) } ?: emptyList()).contains(8)
        val u = me(req)
        val first = columns(p).firstOrNull()?.let { int(it, "kanbanID") }
        list(template, "templateTasks").forEachIndexed { i, t ->
            val kanbanID = columnIDs[int(t, "KanbanID")] ?: first
            val task = jo(
                "TaskID" to tasks.newId(TaskApi.TASKS, "TaskID"), "TaskName" to str(t, "TaskName"), "ProjectID" to int(p, "projectID"),
                "KanbanID" to kanbanID, "Status" to TaskApi.NEW, "Process" to 0, "TaskStatus" to 1, "State" to 1, "MarkImportance" to 0,
                "OwnerID" to u, "OwnerName" to myName(req), "AssignerID" to u, "AssignerName" to myName(req),
                "Description" to if (withDescription) str(t, "Description") else null, "DepartmentID" to int(p, "departmentID"),
                "TenantID" to tenant(req), "CreatedBy" to u, "CreatedDate" to now(), "ModifiedBy" to u, "ModifiedDate" to now(),
                "SortOrder" to i + 1, "KanbanSortOrder" to i + 1
            )
            tasks.tasks().add(task)
        }
    }

    private fun deleteProject(req: StubServer.Request): StubServer.Reply {
        val p = project(req, req.path("id")) ?: return gone()
        if (!canManage(req, p)) return denied("Only the project's administrators may delete it.")
        val id = int(p, "projectID")
        tasks.tasks().removeAll { int(it, "ProjectID") == id && str(it, "TenantID").let { t -> t == null || t == tenant(req) } }
        store.all(PROJECTS).remove(p)
        store.all(FAVOURITES).removeAll { int(it, "projectID") == id }
        return server.ok(true)
    }

    /** Archive or restore: the body names the status the project has now (ProjectArchiveParam), which is toggled. */
    private fun archive(req: StubServer.Request): StubServer.Reply {
        val p = project(req, int(req.json, "projectID")) ?: return gone()
        if (!canManage(req, p)) return denied("Only the project's administrators may archive it.")
        val archived = (int(req.json, "projectStatus") ?: int(p, "projectStatus") ?: 1) != 2
        p.addProperty("projectStatus", if (archived) 2 else 1)
        p.addProperty("status", if (archived) 2 else 1)
        plog(req, int(p, "projectID"), if (archived) "20" else "30", jo("projectName" to str(p, "projectName")))
        return server.ok(true)
    }

    private fun templatesPage(req: StubServer.Request): StubServer.Reply {
        val key = str(req.json, "keySearch")?.trim()?.lowercase()
        val found = templates().filter { key.isNullOrEmpty() || str(it, "projectName")?.lowercase()?.contains(key) == true }
            .sortedBy { str(it, "projectName") }
        val skip = int(req.json, "skip") ?: 0
        val take = int(req.json, "take") ?: found.size
        return server.ok(tasks.skip(found, skip, take).map { t ->
            strip(t, "templateTasks").apply {
                addProperty("projectIcon", str(t, "icon"))
                addProperty("projectIconColor", str(t, "iconColor"))
                addProperty("decription", str(t, "description"))
            }
        })
    }

    private fun favourite(req: StubServer.Request, projectID: Int?, add: Boolean): StubServer.Reply {
        val p = project(req, projectID) ?: return gone()
        val u = me(req)
        val list = store.all(FAVOURITES)
        list.removeAll { str(it, "userID") == u && int(it, "projectID") == projectID }
        if (add) list.add(jo("userID" to u, "projectID" to int(p, "projectID"), "tenantID" to tenant(req)))
        return server.ok(true)
    }

    // endregion

    // region Members of a project

    /** Leaving is refused to the last administrator while others remain. */
    fun canLeave(p: JsonObject, userID: String): Boolean {
        val admins = members(p).filter { int(it, "RoleType") == 1 }
        return !(admins.size == 1 && str(admins[0], "UserID") == userID && members(p).size > 1)
    }

    private fun leaveProject(req: StubServer.Request): StubServer.Reply {
        val p = project(req, int(req.json, "ProjectID")) ?: return gone()
        val u = me(req)
        if (roleIn(p, u) == null) return server.fail("You are not a member of this project.")
        if (!canLeave(p, u)) return server.fail("Choose another administrator for the project before you leave it.")
        members(p).removeAll { str(it, "UserID") == u }
        plog(req, int(p, "projectID"), "16", JsonArray().apply { add(jo("userID" to u, "fullName" to myName(req))) })
        return server.ok(true)
    }

    private fun addProjectMembers(req: StubServer.Request): StubServer.Reply {
        val list = arr(req.json, "ListProjectUser")?.mapNotNull { it as? JsonObject } ?: emptyList()
        val p = project(req, list.firstNotNullOfOrNull { int(it, "projectID") } ?: int(req.json, "ProjectID")) ?: return gone()
        if (!canManage(req, p) && roleIn(p, me(req)) != 2) return denied("You may not add members to this project.")
        val id = int(p, "projectID")!!
        val company = users(req).map { it.userID }.toSet()
        val added = ArrayList<JsonObject>()
        list.forEach { m ->
            val who = str(m, "userID") ?: return@forEach
            if (who !in company || members(p).any { str(it, "UserID") == who }) return@forEach
            val rec = projectMember(req, id, who, roleTypeOf(m, PROJECT_AREA) ?: 2)
            members(p).add(rec)
            added.add(rec)
            notifyProjectMember(req, p, rec)
        }
        if (added.isNotEmpty()) plog(req, id, "14", JsonArray().apply { added.forEach { add(jo("userID" to str(it, "UserID"), "fullName" to str(it, "FullName"))) } })
        return server.ok(added.map { asUser(it) })
    }

    private fun removeProjectMembers(req: StubServer.Request): StubServer.Reply {
        val list = arr(req.json, "ListProjectUser")?.mapNotNull { it as? JsonObject } ?: emptyList()
        val p = project(req, list.firstNotNullOfOrNull { int(it, "projectID") } ?: int(req.json, "ProjectID"))
            ?: projects(req).firstOrNull { pr -> members(pr).any { m -> list.any { int(it, "projectUserID") != null && int(it, "projectUserID") == int(m, "ProjectUserID") } } }
            ?: return gone()
        if (!canManage(req, p)) return denied("Only the project's administrators may remove members.")
        val ids = list.mapNotNull { m -> str(m, "userID") ?: members(p).firstOrNull { int(it, "ProjectUserID") == int(m, "projectUserID") }?.let { str(it, "UserID") } }
        val admins = members(p).filter { int(it, "RoleType") == 1 }.mapNotNull { str(it, "UserID") }
        if (admins.isNotEmpty() && admins.all { it in ids }) return server.fail("A project keeps at least one administrator.")
        ids.forEach { removeMember(req, p, it) }
        return server.ok(true)
    }

    private fun removeMember(req: StubServer.Request, p: JsonObject, userID: String) {
        val gone = members(p).filter { str(it, "UserID") == userID }
        if (gone.isEmpty()) return
        members(p).removeAll { str(it, "UserID") == userID }
        plog(req, int(p, "projectID"), "15", JsonArray().apply { gone.forEach { add(jo("userID" to userID, "fullName" to str(it, "FullName"))) } })
    }

    private fun changeProjectRole(req: StubServer.Request): StubServer.Reply {
        val b = req.json
        val p = project(req, int(b, "projectID"))
            ?: projects(req).firstOrNull { pr -> members(pr).any { int(it, "ProjectUserID") == int(b, "projectUserID") } } ?: return gone()
        if (!canManage(req, p)) return denied("Only the project's administrators may change roles.")
        val m = members(p).firstOrNull { (int(b, "projectUserID") != null && int(it, "ProjectUserID") == int(b, "projectUserID")) || str(it, "UserID") == str(b, "userID") }
            ?: return server.fail("This person is no longer a member of the project.")
        val r = role(str(b, "roleID"))?.takeIf { int(it, "AreaType") == PROJECT_AREA } ?: roleOfType(PROJECT_AREA, int(b, "roleType"))
            ?: return server.fail("Choose a role of the project.")
        val newType = int(r, "RoleType")
        if (int(m, "RoleType") == 1 && newType != 1 && members(p).count { int(it, "RoleType") == 1 } == 1) {
            return server.fail("A project keeps at least one administrator.")
        }
        val old = str(m, "RoleName")
        m.addProperty("RoleType", newType)
        m.addProperty("RoleID", str(r, "RoleID"))
        m.addProperty("RoleName", str(r, "RoleName"))
        m.addProperty("RoleCode", str(r, "RoleCode"))
        plog(req, int(p, "projectID"), "28", JsonArray().apply { add(jo("userID" to str(m, "UserID"), "fullName" to str(m, "FullName"), "roleName" to str(r, "RoleName"), "oldRoleName" to old)) },
            jo("roleName" to old), jo("roleName" to str(r, "RoleName")))
        return server.ok(true)
    }

    fun notifyProjectMember(req: StubServer.Request, p: JsonObject, m: JsonObject) {
        val who = str(m, "UserID") ?: return
        if (who == me(req)) return
        notify(req, who, "TMS_Project_AddMember", myName(req) + " added you to the project \u201c" + str(p, "projectName") + "\u201d.",
            jo("ProjectID" to int(p, "projectID").toString(), "ProjectName" to str(p, "projectName"), "SenderName" to myName(req), "FullName" to myName(req), "RoleName" to str(m, "RoleName")))
    }

    /** Puts a notification in a user's list (NotificationEntity, PascalCase). */
    fun notify(req: StubServer.Request, userID: String, action: String, text: String, raw: JsonObject) {
        store.all("notifications").add(jo(
            "Id" to UUID.randomUUID().toString(), "UserID" to userID, "SenderID" to me(req), "SenderName" to myName(req), "Action" to action,
            "AppCode" to "Task", "TenantID" to tenant(req), "IsView" to false, "IsNew" to true, "Type" to 0, "RawData" to raw,
            "NotificationText" to text, "CreatedDate" to now(), "ModifiedDate" to now(), "CreatedBy" to me(req)
        ))
    }

    // endregion

    // region Activity log

    /** An entry of the project's activity log (PageLogDataItem): value, old and new values as JSON text. */
    fun plog(req: StubServer.Request, projectID: Int?, action: String, value: JsonElement?, old: JsonElement? = null, new: JsonElement? = null) {
        if (projectID == null) return
        store.all(LOGS).add(jo(
            "projectLogID" to newId(LOGS, "projectLogID"), "projectID" to projectID, "action" to action, "userID" to me(req),
            "fullName" to myName(req), "logTime" to now(), "value" to value?.toString(), "oldValue" to old?.toString(),
            "newValue" to new?.toString(), "dataType" to (value as? JsonObject)?.let { int(it, "dataType") }, "tenantID" to tenant(req)
        ))
    }

    /** Filter 1 all, 2 about me (mine or naming me), 3 the project's own changes, 4 tasks and files; a keyword; newest first, in pages. */
    private fun projectLog(req: StubServer.Request): StubServer.Reply {
        val p = project(req, req.path("id")) ?: return gone()
        val id = int(p, "projectID")
        val u = me(req)
        val type = num(req.path("type")) ?: 1
        val key = str(req.json, "Keyword")?.trim()?.lowercase()
        val all = store.all(LOGS).filter { int(it, "projectID") == id && inTenant(it, req) }.filter { e ->
            when (type) {
                2 -> str(e, "userID") == u || (str(e, "value") ?: "").contains(u)
                3 -> str(e, "action") !in TASK_ACTIONS
                4 -> str(e, "action") in TASK_ACTIONS
                else -> true
            }
        }.filter { e -> key.isNullOrEmpty() || listOf("fullName", "value", "oldValue", "newValue").any { str(e, it)?.lowercase()?.contains(key) == true } }
            .sortedWith(compareByDescending<JsonObject> { date(str(it, "logTime")) ?: Instant.EPOCH }.thenByDescending { int(it, "projectLogID") ?: 0 })
        val index = int(req.json, "PageIndex") ?: 1
        val size = int(req.json, "PageSize")?.takeIf { it > 0 } ?: 10
        val page = tasks.pageOf(all, index, size).map { e ->
            val readers = list(e, "readBy")
            val o = strip(e, "readBy", "tenantID")
            o.addProperty("read", if (readers.any { str(it, "userID") == u } || str(e, "userID") == u) 1 else 0)
            if (readers.none { str(it, "userID") == u }) readers.add(jo("userID" to u))
            o
        }
        return server.ok(jo("PageData" to page, "Total" to all.size, "SummaryData" to null, "CustomData" to null))
    }

    // endregion

    // region Board, list and calendar

    /** Shown as a card: a top-level task, or a subtask sitting in another column than its parent. */
    fun onBoard(req: StubServer.Request, t: JsonObject): Boolean {
        val parent = int(t, "ParentID") ?: return true
        val p = tasks.task(req, parent) ?: return true
        return int(p, "KanbanID") != int(t, "KanbanID")
    }

    /** The project's cards after the request's filter (Base64 DevExtreme array), custom-field conditions and order. */
    fun boardTasks(req: StubServer.Request, p: JsonObject, body: JsonObject): List<JsonObject> {
        val paging = obj(body, "ParamPaging")
        val filter = str(body, "Filter") ?: str(paging, "Filter")
        val filterText = tasks.decode(filter)?.toString() ?: ""
        var list = projectTasks(req, int(p, "projectID")).filter { onBoard(req, it) }
        // Columns (ColumnsParam as JSON text): archived tasks only (TaskStatus 2), any of the TagIDs, a person involved (RelevantID), KeyWord.
        val columns = obj(body, "Columns") ?: obj(paging, "Columns")
        val archived = int(columns, "TaskStatus") == 2
        if (!filterText.contains("TaskStatus")) list = list.filter { (int(it, "TaskStatus") == 2) == archived }
        list = tasks.applyFilter(list, filter)
        val tags = (str(columns, "TagIDs") ?: "").split(",").map { it.trim() }.filter { it.isNotEmpty() }
        if (tags.isNotEmpty()) list = list.filter { t -> (str(t, "TagIDs") ?: "").split(",", ";").any { it.trim() in tags } }
        str(columns, "RelevantID")?.trim()?.takeIf { it.isNotEmpty() }?.let { u -> list = list.filter { u in tasks.peopleIDs(it) } }
        val custom = obj(body, "CustomParam") ?: obj(paging, "CustomParam")
        arr(custom, "CustomField")?.mapNotNull { it as? JsonObject }?.forEach { c -> list = list.filter { customFieldMatches(it, c) } }
        val key = (str(body, "Keyword") ?: str(paging, "Keyword") ?: str(columns, "KeyWord"))?.trim()?.lowercase()
        if (!key.isNullOrEmpty()) list = list.filter { str(it, "TaskName")?.lowercase()?.contains(key) == true }
        return order(list, int(custom, "OrderByOption") ?: num(req.path("sort")))
    }

    /** A custom-field condition: the task's value contains Value, or its date lies between FromDate and ToDate. */
    private fun customFieldMatches(t: JsonObject, c: JsonObject): Boolean {
        val id = int(c, "CustomFieldID") ?: return true
        val value = jsonList(str(t, "CustomFieldValue")).firstOrNull { int(it, "CustomFieldID") == id }
        val text = value?.let { str(it, "Value") ?: str(it, "TaskValue") }
        val from = date(str(c, "FromDate"))
        val to = date(str(c, "ToDate"))
        if (from != null || to != null) {
            val d = date(text) ?: return false
            return (from == null || !d.isBefore(from)) && (to == null || !d.isAfter(to))
        }
        val want = str(c, "Value")?.trim()?.takeIf { it.isNotEmpty() && it != "[]" } ?: return true
        val options = (try { com.google.gson.JsonParser.parseString(want) } catch (e: Exception) { null }) as? JsonArray
        if (options != null) return options.any { o -> text?.contains(o.asString, true) == true }
        return text?.contains(want, true) == true
    }

    /** EFilterList: 1/2 created, 3/4 due date, 5/6 start date (ascending/descending); else the board order. */
    fun order(list: List<JsonObject>, option: Int?): List<JsonObject> {
        val key = when (option) {
            1, 2 -> "CreatedDate"
            3, 4 -> "EndDate"
            5, 6 -> "StartDate"
            else -> null
        } ?: return list.sortedWith(compareBy<JsonObject>({ int(it, "KanbanSortOrder") ?: Int.MAX_VALUE }, { int(it, "TaskID") ?: 0 }))
        val c = compareBy<JsonObject, Instant?>(nullsLast()) { date(str(it, key)) }
        return list.sortedWith(if (option!! % 2 == 0) compareBy<JsonObject, Instant?>(nullsLast(reverseOrder())) { date(str(it, key)) } else c)
    }

    /** The board (or list view): each column with its first page of cards (one more when more follow, as the app expects) and its count; the display settings and custom fields. */
    private fun board(req: StubServer.Request): StubServer.Reply {
        val p = project(req, req.path("id")) ?: return gone()
        if (!canSee(req, p)) return denied("You have no access to this project.")
        val all = boardTasks(req, p, req.json)
        val size = int(req.json, "PageSize")?.takeIf { it > 0 } ?: PAGE
        val kanbans = JsonArray()
        columns(p).forEach { k ->
            val inColumn = all.filter { int(it, "KanbanID") == int(k, "kanbanID") }
            val o = columnView(req, p, k)
            o.addProperty("totalTaskInKanban", inColumn.size)
            o.add("tasks", JsonArray().apply { inColumn.take(size + 1).forEach { add(tasks.view(it, req)) } })
            kanbans.add(o)
        }
        val settings = str(p, "settingDisplayTask") ?: DEFAULT_DISPLAY
        return server.ok(jo("kanbans" to kanbans, "settingDisplayTask" to settings, "projectCustomField" to customFields(p)))
    }

    /** More cards of one column: Offset (or PageIndex) and PageSize, with the same filter as the board. */
    private fun columnPage(req: StubServer.Request): StubServer.Reply {
        val p = project(req, req.path("id")) ?: return gone()
        val kanbanID = num(req.path("kanban"))
        val inColumn = boardTasks(req, p, req.json).filter { int(it, "KanbanID") == kanbanID }
        val size = int(req.json, "PageSize")?.takeIf { it > 0 } ?: PAGE
        val offset = int(req.json, "Offset") ?: (((int(req.json, "PageIndex") ?: 1) - 1) * size)
        return server.ok(tasks.skip(inColumn, offset, size).map { tasks.view(it, req) })
    }

    /** The calendar: the project's tasks in the requested range (filter), by due date, in pages. */
    private fun schedule(req: StubServer.Request): StubServer.Reply {
        val p = project(req, req.path("id")) ?: return gone()
        val b = req.json
        val filter = str(b, "Filter")
        var list = projectTasks(req, int(p, "projectID")).filter { int(it, "TaskStatus") != 2 }
        list = tasks.applyFilter(list, filter)
        val custom = obj(b, "CustomParam")
        val from = date(str(custom, "StartDate") ?: str(custom, "startDate") ?: str(b, "FromDate"))
        val to = date(str(custom, "EndDate") ?: str(custom, "endDate") ?: str(b, "ToDate"))
        if (from != null || to != null) list = list.filter { t ->
            val s = date(str(t, "StartDate")) ?: date(str(t, "EndDate"))
            val e = date(str(t, "EndDate")) ?: s
            s != null && e != null && (to == null || !s.isAfter(to)) && (from == null || !e.isBefore(from))
        }
        list = tasks.sortBy(list, str(b, "Sort"), "EndDate", false)
        val size = int(b, "PageSize") ?: -1
        val page = if (size <= 0) list else tasks.pageOf(list, int(b, "PageIndex") ?: 1, size)
        return server.ok(jo("PageData" to page.map { tasks.view(it, req) }, "Total" to list.size, "SummaryData" to null, "CustomData" to null))
    }

    // endregion

    // region Columns

    /** Adds a column (no kanbanID: at sortOrder, the others moving right) or renames, recolours and moves one. */
    private fun saveColumn(req: StubServer.Request): StubServer.Reply {
        val b = req.json
        val p = project(req, int(b, "projectID")) ?: projects(req).firstOrNull { pr -> columns(pr).any { int(it, "kanbanID") == int(b, "kanbanID") } } ?: return gone()
        if (!canManage(req, p) && roleIn(p, me(req)) != 2) return denied("You may not change the columns of this project.")
        val cols = list(p, "kanbans")
        val name = str(b, "name")?.trim()
        val kanbanID = int(b, "kanbanID")
        val ordered = columns(p).toMutableList()
        if (kanbanID == null || kanbanID == 0) {
            if (name.isNullOrEmpty()) return server.fail("Enter a name for the column.")
            val id = newId(PROJECTS, "kanbanID", ::allColumnIDs)
            val k = jo("kanbanID" to id, "kanbanName" to name, "columnName" to name, "projectID" to int(p, "projectID"),
                "headerColor" to (str(b, "layoutColor") ?: "#9E9E9E"), "layoutColor" to (str(b, "layoutColor") ?: "#9E9E9E"),
                "layoutType" to int(b, "layoutType"), "icon" to str(b, "icon"), "kanbanTypeID" to (int(b, "kanbanTypeID") ?: 1),
                "enableLimit" to (bool(b, "enableLimit") ?: false), "tenantID" to tenant(req), "state" to 1)
            arr(b, "kanbanSettings")?.let { k.add("kanbanSettings", it) }
            cols.add(k)
            val at = ((int(b, "sortOrder") ?: (ordered.size + 1)) - 1).coerceIn(0, ordered.size)
            ordered.add(if (bool(b, "isLast") == true) ordered.size else at, k)
            plog(req, int(p, "projectID"), "7", jo("columnName" to name, "headerColor" to str(k, "headerColor")))
        } else {
            val k = cols.firstOrNull { int(it, "kanbanID") == kanbanID } ?: return server.fail("The column no longer exists.")
            val old = jo("columnName" to str(k, "kanbanName"), "headerColor" to str(k, "headerColor"))
            if (!name.isNullOrEmpty()) {
                k.addProperty("kanbanName", name)
                k.addProperty("columnName", name)
            }
            str(b, "layoutColor")?.let { k.addProperty("layoutColor", it); k.addProperty("headerColor", it) }
            str(b, "icon")?.let { k.addProperty("icon", it) }
            int(b, "layoutType")?.let { k.addProperty("layoutType", it) }
            bool(b, "disableTaskCompleteUpdate")?.let { k.addProperty("disableTaskCompleteUpdate", it) }
            int(b, "groupStatusID")?.let { k.addProperty("groupStatusID", it) }
            arr(b, "kanbanSettings")?.let { k.add("kanbanSettings", it) }
            // direction -1 / 1 moves the column one place left / right; else sortOrder places it.
            val from = ordered.indexOfFirst { int(it, "kanbanID") == kanbanID }
            val to = when (int(b, "direction")) {
                -1 -> from - 1
                1 -> from + 1
                else -> (int(b, "sortOrder")?.minus(1)) ?: from
            }.coerceIn(0, ordered.size - 1)
            if (to != from) ordered.add(to, ordered.removeAt(from))
            val now = jo("columnName" to str(k, "kanbanName"), "headerColor" to str(k, "headerColor"))
            if (now.toString() != old.toString() || to != from) plog(req, int(p, "projectID"), "8", now, old, now)
        }
        ordered.forEachIndexed { i, k -> k.addProperty("sortOrder", i + 1) }
        return server.ok(jo("kanbans" to columns(p).map { columnView(req, p, it) }))
    }

    /** Deletes a column with the cards in it; a project keeps at least one column. */
    private fun deleteColumn(req: StubServer.Request): StubServer.Reply {
        val id = int(req.json, "kanbanID") ?: return server.fail("The column no longer exists.")
        val p = projects(req).firstOrNull { pr -> columns(pr).any { int(it, "kanbanID") == id } } ?: return server.fail("The column no longer exists.")
        if (!canManage(req, p)) return denied("Only the project's administrators may delete columns.")
        if (columns(p).size <= 1) return server.fail("A project keeps at least one column.")
        val k = columns(p).first { int(it, "kanbanID") == id }
        val doomed = projectTasks(req, int(p, "projectID")).filter { int(it, "KanbanID") == id }
        val ids = doomed.mapNotNull { int(it, "TaskID") }.flatMap { listOf(it) + tasks.descendants(it).mapNotNull { d -> int(d, "TaskID") } }.toSet()
        tasks.tasks().removeAll { int(it, "TaskID") in ids }
        list(p, "kanbans").removeAll { int(it, "kanbanID") == id }
        columns(p).forEachIndexed { i, c -> c.addProperty("sortOrder", i + 1) }
        plog(req, int(p, "projectID"), "9", jo("columnName" to str(k, "kanbanName"), "headerColor" to str(k, "headerColor")))
        return server.ok(true)
    }

    // endregion

    // region Departments as returned

    /** The projects a listing shows (SearchProjectParam): visible ones by status, keyword and filter type. */
    fun projectFilter(req: StubServer.Request, b: JsonObject?): (JsonObject) -> Boolean {
        val u = me(req)
        val status = int(b, "projectStatus") ?: -1
        val key = str(b, "keyWord")?.trim()?.lowercase()
        val type = int(b, "filterType")
        val departmentID = int(b, "departmentID")
        return { p ->
            canSee(req, p, u) &&
                (status == -1 || status == 0 || (int(p, "projectStatus") ?: 1) == status) &&
                (key.isNullOrEmpty() || str(p, "projectName")?.lowercase()?.contains(key) == true) &&
                when (type) {
                    2 -> roleIn(p, u) != null
                    3 -> str(p, "createdBy") == u
                    4 -> departmentID == null || departmentID == 0 || chain(req, department(req, int(p, "departmentID"))).any { int(it, "departmentID") == departmentID }
                    else -> true
                }
        }
    }

    /** A department without its lists: names, code, parent and the caller's counts. */
    fun departmentLine(req: StubServer.Request, d: JsonObject): JsonObject {
        val o = strip(d, "listDepartmentUser", "tenantID", "createdBy", "createdDate")
        o.addProperty("departmentCode", departmentCode(req, d))
        o.addProperty("parentName", department(req, int(d, "parentID"))?.let { str(it, "departmentName") })
        return o
    }

    /** A department with its members, the projects [show] lets through and its sub-departments, all the way down. */
    fun departmentView(req: StubServer.Request, d: JsonObject, show: (JsonObject) -> Boolean): JsonObject {
        val o = departmentLine(req, d)
        val id = int(d, "departmentID")
        o.add("listDepartmentUser", JsonArray().apply { departmentMembers(d).sortedBy { int(it, "RoleType") ?: 9 }.forEach { add(memberView(it)) } })
        val mine = projects(req).filter { int(it, "departmentID") == id && show(it) }.sortedBy { str(it, "projectName") }
        o.add("listProject", JsonArray().apply { mine.forEach { add(projectView(req, it)) } })
        o.add("listDepartments", JsonArray().apply { children(req, d).sortedBy { str(it, "departmentName") }.forEach { add(departmentView(req, it, show)) } })
        val all = subtree(req, d).flatMap { sub -> projects(req).filter { int(it, "departmentID") == int(sub, "departmentID") } }
            .flatMap { projectTasks(req, int(it, "projectID")) }.filter { int(it, "TaskStatus") != 2 }
        o.addProperty("finish", all.count { int(it, "Status") == TaskApi.DONE })
        o.addProperty("unFinish", all.count { int(it, "Status") != TaskApi.DONE })
        o.addProperty("isExpanded", true)
        return o
    }

    /** Drops the sub-departments that show no project anywhere below them. */
    private fun prune(v: JsonObject) {
        val kept = JsonArray()
        arr(v, "listDepartments")?.mapNotNull { it as? JsonObject }?.filter { hasProjects(it) }?.forEach { prune(it); kept.add(it) }
        v.add("listDepartments", kept)
    }

    private fun hasProjects(v: JsonObject): Boolean =
        (arr(v, "listProject")?.size() ?: 0) > 0 || (arr(v, "listDepartments")?.any { hasProjects(it.asJsonObject) } == true)

    /**
     * The projects tab (tree: top departments with their sub-departments) or the department search
     * (flat: every department); favourites and the caller's personal projects (no department).
     */
    private fun departmentsAndProjects(req: StubServer.Request, tree: Boolean): JsonObject {
        val b = req.json
        val show = projectFilter(req, b)
        val narrowed = !str(b, "keyWord").isNullOrBlank() || int(b, "filterType") in listOf(2, 3, 4)
        val all = departments(req).sortedWith(compareBy({ -(int(it, "isSystem") ?: 0) }, { str(it, "departmentName") }))
        // A keyword search lists each department that holds matches once, with just its matches.
        val search = !str(b, "keyWord").isNullOrBlank()
        val nested = tree && !search
        val top = if (nested) all.filter { department(req, int(it, "parentID")) == null } else all
        val views = top.map { departmentView(req, it, show) }.filter { v ->
            !narrowed || (if (nested) hasProjects(v) else (arr(v, "listProject")?.size() ?: 0) > 0)
        }
        if (narrowed) views.forEach { if (search) it.add("listDepartments", JsonArray()) else prune(it) }
        val u = me(req)
        val favourite = projects(req).filter { isFavourite(req, int(it, "projectID")) && canSee(req, it, u) }.map { projectView(req, it) }
        val personal = projects(req).filter { int(it, "departmentID") == null && roleIn(it, u) != null && show(it) }
        val o = jo("departments" to views, "pageData" to views, "favorite" to favourite)
        if (personal.isNotEmpty()) {
            o.add("projectsPersonal", jo("departmentID" to null, "departmentName" to "Personal", "isSystem" to 0, "isExpanded" to true,
                "listProject" to personal.map { projectView(req, it) }, "listDepartments" to JsonArray()))
        }
        return o
    }

    /**
     * Departments to choose from (a project's department, a department's parent): those where the
     * caller adds projects; with a department given and isTakePersonal false, neither it nor those
     * below it. Also the department roles.
     */
    private fun departmentChoices(req: StubServer.Request): StubServer.Reply {
        val d = department(req, req.path("id"))
        val personal = req.path("personal").equals("true", true)
        val exclude = if (d != null && !personal) subtree(req, d).mapNotNull { int(it, "departmentID") }.toSet() else emptySet()
        val list = departments(req).filter { canAddProject(req, it) && int(it, "departmentID") !in exclude }
            .sortedWith(compareBy({ departmentCode(req, it).count { c -> c == '/' } }, { str(it, "departmentName") })).map { departmentLine(req, it) }
        return server.ok(jo("listDepartment" to list, "departments" to list, "listRole" to roles(DEPARTMENT_AREA)))
    }

    // endregion

    // region Saving departments

    fun departmentMember(req: StubServer.Request, departmentID: Int, userID: String, roleType: Int): JsonObject {
        val r = roleOfType(DEPARTMENT_AREA, roleType)
        val u = store.userById(userID)?.json
        return jo("DepartmentUserID" to newId("departmentUserIDs", "DepartmentUserID", ::allDepartmentUserIDs), "DepartmentID" to departmentID,
            "UserID" to userID, "FullName" to u?.get("fullName")?.asString, "Email" to u?.get("email")?.asString, "RoleType" to roleType,
            "RoleID" to str(r, "RoleID"), "RoleName" to str(r, "RoleName"), "TenantID" to tenant(req), "State" to 1)
    }

    private fun allDepartmentUserIDs(): Set<Int> = store.all(DEPARTMENTS).flatMap { d -> departmentMembers(d).mapNotNull { int(it, "DepartmentUserID") } }.toSet()

    /** Creates a department (AddDepartmentParam, type 1) or renames one and applies its member changes (state 2). */
    private fun saveDepartment(req: StubServer.Request): StubServer.Reply {
        val b = req.json
        val id = int(b, "departmentID")
        val name = str(b, "departmentName")?.trim()
        if (id == null || id == 0 || int(b, "type") == 1) {
            if (name.isNullOrEmpty()) return server.fail("Enter a name for the department.")
            val parent = department(req, int(b, "parentDepartmentID") ?: int(b, "parentID"))
            if (parent != null && !canAddProject(req, parent) && !isDepartmentAdmin(req, int(parent, "departmentID"), me(req))) {
                return denied("You may not add a department under \u201c" + str(parent, "departmentName") + "\u201d.")
            }
            val newID = newId(DEPARTMENTS, "departmentID")
            val d = jo("departmentID" to newID, "departmentName" to name, "parentID" to parent?.let { int(it, "departmentID") }, "isSystem" to 0,
                "state" to 1, "tenantID" to tenant(req), "createdBy" to me(req), "createdDate" to now())
            val people = departmentMembers(d)
            people.add(departmentMember(req, newID, me(req), 1))
            (arr(b, "userList") ?: arr(b, "listDepartmentUser"))?.mapNotNull { it as? JsonObject }?.forEach { m ->
                val who = str(m, "userID") ?: return@forEach
                if (people.none { str(it, "UserID") == who } && users(req).any { it.userID == who }) {
                    people.add(departmentMember(req, newID, who, roleTypeOf(m, DEPARTMENT_AREA)?.coerceAtMost(2) ?: 2))
                }
            }
            store.all(DEPARTMENTS).add(d)
            people.filter { str(it, "UserID") != me(req) }.forEach { notifyDepartmentMember(req, d, it) }
            return server.ok(departmentView(req, d, projectFilter(req, null)))
        }
        val d = department(req, id) ?: return gone("The department no longer exists.")
        if (!isDepartmentAdmin(req, id, me(req))) return denied("Only the department's administrators may change it.")
        if (!name.isNullOrEmpty()) d.addProperty("departmentName", name)
        arr(b, "listDepartmentUser")?.mapNotNull { it as? JsonObject }?.forEach { m -> applyDepartmentMember(req, d, m) }
        if (departmentMembers(d).none { int(it, "RoleType") == 1 }) departmentMembers(d).firstOrNull()?.let { it.addProperty("RoleType", 1) }
        return server.ok(departmentView(req, d, projectFilter(req, null)))
    }

    /** A member row sent with the department: state 1 joins, 2 changes role, 3 leaves. */
    private fun applyDepartmentMember(req: StubServer.Request, d: JsonObject, m: JsonObject) {
        val who = str(m, "userID") ?: str(m, "UserID") ?: return
        val rec = departmentMembers(d).firstOrNull { str(it, "UserID") == who }
        when (int(m, "state")) {
            1 -> if (rec == null && users(req).any { it.userID == who }) {
                val added = departmentMember(req, int(d, "departmentID")!!, who, roleTypeOf(m, DEPARTMENT_AREA)?.coerceAtMost(2) ?: 2)
                departmentMembers(d).add(added)
                notifyDepartmentMember(req, d, added)
            }
            2 -> if (rec != null) roleTypeOf(m, DEPARTMENT_AREA)?.let { setDepartmentRole(rec, it.coerceAtMost(2)) }
            3 -> departmentMembers(d).removeAll { str(it, "UserID") == who }
        }
    }

    private fun setDepartmentRole(rec: JsonObject, roleType: Int) {
        val r = roleOfType(DEPARTMENT_AREA, roleType)
        rec.addProperty("RoleType", roleType)
        rec.addProperty("RoleID", str(r, "RoleID"))
        rec.addProperty("RoleName", str(r, "RoleName"))
    }

    /** Refused (subCode 1) while the department still holds projects or sub-departments. */
    private fun deleteDepartment(req: StubServer.Request): StubServer.Reply {
        val d = department(req, req.path("id")) ?: return gone("The department no longer exists.")
        if (!isDepartmentAdmin(req, int(d, "departmentID"), me(req))) return denied("Only the department's administrators may delete it.")
        if (int(d, "isSystem") == 1) return server.fail("The company's own department cannot be deleted.", subCode = 1)
        if (children(req, d).isNotEmpty() || projects(req).any { int(it, "departmentID") == int(d, "departmentID") }) {
            return server.fail("Move or delete the department's projects and sub-departments first.", subCode = 1)
        }
        store.all(DEPARTMENTS).remove(d)
        return server.ok(true)
    }

    /** Puts a department under another one (parentID; none for the top), never under itself or below it. */
    private fun moveDepartment(req: StubServer.Request): StubServer.Reply {
        val b = req.json
        val d = department(req, int(b, "departmentID")) ?: return gone("The department no longer exists.")
        if (!isDepartmentAdmin(req, int(d, "departmentID"), me(req))) return denied("Only the department's administrators may move it.")
        val parentID = int(b, "parentID")?.takeIf { it != 0 }
        if (parentID != null) {
            val parent = department(req, parentID) ?: return gone("The department no longer exists.")
            if (subtree(req, d).any { it === parent }) return server.fail("A department cannot be moved under itself.")
        }
        if (int(d, "isSystem") == 1) return server.fail("The company's own department cannot be moved.")
        d.addProperty("parentID", parentID)
        return server.ok(true)
    }

    /**
     * What keeps the caller in a department (LeaveDepartChild): projects in it where they are the
     * only administrator, and the department itself when they are its only administrator.
     */
    fun leaveBlockers(req: StubServer.Request, d: JsonObject): JsonArray {
        val u = me(req)
        val out = JsonArray()
        projects(req).filter { int(it, "departmentID") == int(d, "departmentID") && !canLeave(it, u) }.forEach {
            out.add(jo("AreaID" to int(it, "projectID"), "ProjectName" to str(it, "projectName"), "SubSystemCode" to "Project"))
        }
        val admins = departmentMembers(d).filter { int(it, "RoleType") == 1 }
        if (admins.size == 1 && str(admins[0], "UserID") == u && departmentMembers(d).size > 1) {
            out.add(jo("AreaID" to int(d, "departmentID"), "ProjectName" to str(d, "departmentName"), "SubSystemCode" to "Department"))
        }
        return out
    }

    private fun leaveDepartment(req: StubServer.Request): StubServer.Reply {
        val d = department(req, int(req.json, "DepartmentID")) ?: return gone("The department no longer exists.")
        val u = me(req)
        if (departmentRole(d, u) == null) return server.fail("You are not a member of this department.")
        if (leaveBlockers(req, d).size() > 0) return server.fail("Choose other administrators before you leave the department.")
        departmentMembers(d).removeAll { str(it, "UserID") == u }
        return server.ok(true)
    }

    /** The department a member call names: in its body, else in its rows. */
    private fun rowsDepartment(req: StubServer.Request): JsonObject? = department(req, int(req.json, "departmentID")
        ?: arr(req.json, "listDepartmentUser")?.mapNotNull { it as? JsonObject }?.firstNotNullOfOrNull { int(it, "departmentID") })

    private fun addDepartmentMembers(req: StubServer.Request): StubServer.Reply {
        val d = rowsDepartment(req) ?: return gone("The department no longer exists.")
        if (!isDepartmentAdmin(req, int(d, "departmentID"), me(req))) return denied("Only the department's administrators may add members.")
        val added = ArrayList<JsonObject>()
        arr(req.json, "listDepartmentUser")?.mapNotNull { it as? JsonObject }?.forEach { m ->
            val who = str(m, "userID") ?: return@forEach
            if (departmentMembers(d).any { str(it, "UserID") == who } || users(req).none { it.userID == who }) return@forEach
            val rec = departmentMember(req, int(d, "departmentID")!!, who, roleTypeOf(m, DEPARTMENT_AREA)?.coerceAtMost(2) ?: 2)
            departmentMembers(d).add(rec)
            added.add(rec)
            notifyDepartmentMember(req, d, rec)
        }
        return server.ok(added.map { memberView(it) })
    }

    private fun changeDepartmentRole(req: StubServer.Request): StubServer.Reply {
        val b = req.json
        val d = department(req, int(b, "departmentID"))
            ?: departments(req).firstOrNull { dep -> departmentMembers(dep).any { int(it, "DepartmentUserID") == int(b, "departmentUserID") } }
            ?: return gone("The department no longer exists.")
        if (!isDepartmentAdmin(req, int(d, "departmentID"), me(req))) return denied("Only the department's administrators may change roles.")
        val rec = departmentMembers(d).firstOrNull { (int(b, "departmentUserID") != null && int(it, "DepartmentUserID") == int(b, "departmentUserID")) || str(it, "UserID") == str(b, "userID") }
            ?: return server.fail("This person is no longer a member of the department.")
        val type = roleTypeOf(b, DEPARTMENT_AREA)?.coerceAtMost(2) ?: return server.fail("Choose a role of the department.")
        if (int(rec, "RoleType") == 1 && type != 1 && departmentMembers(d).count { int(it, "RoleType") == 1 } == 1) {
            return server.fail("A department keeps at least one administrator.")
        }
        setDepartmentRole(rec, type)
        return server.ok(true)
    }

    private fun removeDepartmentMembers(req: StubServer.Request): StubServer.Reply {
        val d = rowsDepartment(req) ?: return gone("The department no longer exists.")
        if (!isDepartmentAdmin(req, int(d, "departmentID"), me(req))) return denied("Only the department's administrators may remove members.")
        val rows = arr(req.json, "listDepartmentUser")?.mapNotNull { it as? JsonObject } ?: emptyList()
        val ids = rows.mapNotNull { m -> str(m, "userID") ?: departmentMembers(d).firstOrNull { int(it, "DepartmentUserID") == int(m, "departmentUserID") }?.let { str(it, "UserID") } }
        val admins = departmentMembers(d).filter { int(it, "RoleType") == 1 }.mapNotNull { str(it, "UserID") }
        if (admins.isNotEmpty() && admins.all { it in ids }) return server.fail("A department keeps at least one administrator.")
        departmentMembers(d).removeAll { str(it, "UserID") in ids }
        return server.ok(true)
    }

    private fun notifyDepartmentMember(req: StubServer.Request, d: JsonObject, m: JsonObject) {
        val who = str(m, "UserID") ?: return
        if (who == me(req)) return
        notify(req, who, "TMS_Department_AddMember", myName(req) + " added you to the department \u201c" + str(d, "departmentName") + "\u201d.",
            jo("DepartmentID" to int(d, "departmentID").toString(), "DepartmentName" to str(d, "departmentName"), "SenderName" to myName(req), "FullName" to myName(req)))
    }

    // endregion

    companion object {
        const val PROJECTS = "projects"
        const val DEPARTMENTS = "departments"
        const val FAVOURITES = "favorites"
        const val LOGS = "projectLogs"
        const val DEPARTMENT_AREA = 1
        const val PROJECT_AREA = 2
        const val PAGE = 10

        /** Log actions about tasks and their transfer (EActivity); the rest are the project's own. */
        val TASK_ACTIONS = setOf("1", "2", "17", "22", "31")

        /** What a card shows when the project has no display setting of its own (DisplaySettingKanban keys). */
        const val DEFAULT_DISPLAY = "[{\"key\":\"TMS_CUSTOM_FIELD_VIEW\",\"isCheck\":false,\"listCustomfieldID\":\"\"}]"
    }
}
