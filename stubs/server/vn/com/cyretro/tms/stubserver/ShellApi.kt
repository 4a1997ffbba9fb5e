package vn.com.cyretro.tms.stubserver

import com.google.gson.JsonArray
import com.google.gson.JsonObject
import java.awt.Color
import java.awt.Font
import java.awt.RenderingHints
import java.awt.image.BufferedImage
import java.io.ByteArrayOutputStream
import java.time.Instant
import java.util.UUID
import javax.imageio.ImageIO
import vn.com.cyretro.tms.stubserver.TaskApi.Companion.arr
import vn.com.cyretro.tms.stubserver.TaskApi.Companion.bool
import vn.com.cyretro.tms.stubserver.TaskApi.Companion.date
import vn.com.cyretro.tms.stubserver.TaskApi.Companion.int
import vn.com.cyretro.tms.stubserver.TaskApi.Companion.jo
import vn.com.cyretro.tms.stubserver.TaskApi.Companion.now
import vn.com.cyretro.tms.stubserver.TaskApi.Companion.str

/**
 * The shell's calls: the session user (with options and a quotation of the day), the permissions
 * that follow from the user's roles, notifications, push devices, the NPS survey, avatars and the
 * personal agreement (privacy policy and terms of service).
 *
 * Permissions (PermissionDetailEntity): a "System" entry (AddDepartment for administrators of a
 * department or of the company); per department of the user a "Department" entry (administrators
 * all four rights, members AddProject); per project of the user a "Project" entry with the rights of
 * the role (administrator all, member the working ones, limited member only their own tasks) and the
 * task rights of each part played in a task. A company administrator (roleCode Admin) also gets the
 * all-areas entries (areaID 0).
 */
class ShellApi(private val server: StubServer, private val org: OrgApi, private val reports: ReportApi) {
    private val store = server.store
    private val auth = AuthApi(server)

    fun register() {
        val t = TaskApi.T
        route("GET", t + "user/user-info") { req -> server.ok(userInfo(req)) }
        route("GET", t + "user/getalluserpermission") { req -> server.ok(permissions(req)) }
        route("GET", "apis/platformapi/api/user/currentuserdetail") { req -> server.ok(userInfo(req)) }
        // Notifications
        val n = "apis/notificationapi/api/notification/"
        route("POST", n + "getbydate") { notifications(it) }
        route("GET", n + "getbydate") { notifications(it) }
        route("POST", n + "updateisviewed/{id}") { req -> viewed(req, req.path("id")) }
        route("POST", n + "updateisviewedonmobile/{id}") { req -> viewed(req, req.path("id")) }
        route("POST", n + "markallasread/{app}") { req ->
            mine(req, req.path("app")).forEach { it.addProperty("IsView", true); it.addProperty("IsNew", false) }
            server.ok(true)
        }
        route("POST", n + "updateold") { req ->
            mine(req, str(req.json, "AppCode") ?: "Task").forEach { it.addProperty("IsNew", false) }
            server.ok(true)
        }
        // Push devices
        route("POST", t + "userdevcie/registerdevice") { registerDevice(it) }
        route("POST", t + "userdevcie/unregisterdevice") { req ->
            val token = str(req.json, "fcmToken")
            store.all(DEVICES).removeAll { str(it, "userID") == org.me(req) && (token == null || str(it, "fcmToken") == token) }
            server.ok(true)
        }
        // NPS survey
        route("POST", "apis/miscapi/api/monitor/personal/{app}") { monitor(it) }
        route("GET", "apis/miscapi/api/survey") { req ->
            val s = survey(req.query("appCode") ?: "Task") ?: return@route server.ok(null)
            server.ok(jo("ID" to str(s, "SurveyID"), "AppCode" to str(s, "AppCode"), "Message" to str(s, "Message"), "URL" to str(s, "URL")))
        }
        route("GET", "apis/miscapi/api/survey/phonenumber") { req ->
            server.ok(str(nps(req, "Task"), "PhoneNumber") ?: req.session!!.user.json.get("mobile")?.asString ?: "")
        }
        route("GET", t + "report/isshownps") { req -> server.raw(showNps(req)) }
        route("POST", t + "report/submitsurvey") { submitSurvey(it) }
        route("POST", t + "report/cancelsurvey") { req ->
            val s = nps(req, "Task")
            s.addProperty("CancelCount", (int(s, "CancelCount") ?: 0) + 1)
            s.addProperty("CancelTime", now())
            server.ok(true)
        }
        // Avatars (public pictures, also fetched from the CDN address without a session)
        server.route("GET", "apis/platformapi/api/avatar", open = true) { req -> avatar(req.query("avatarID")) }
        server.route("GET", "apis/platformapi/api/avatar/{source}/{file}", open = true) { req -> avatar(req.query("avatarID") ?: req.path("file").substringBefore(".")) }
        // Personal agreement
        route("GET", "apis/platformapi/api/personalagreement/check") { agreementCheck(it) }
        route("POST", "apis/platformapi/api/personalagreement/agree") { agree(it) }
    }

    private fun route(method: String, path: String, handler: (StubServer.Request) -> StubServer.Reply) = org.route(method, path, handler)

    // region Session user

    /** The signed-in user as the app caches it (login.User): session fields, options, a quotation of the day. */
    fun userInfo(req: StubServer.Request): JsonObject {
        val s = req.session!!
        val o = auth.userJson(s.user, s.tenant, s)
        o.addProperty("organizationUnitID", org.organisationUnitID(req, s.user.json.get("organizationUnitName")?.asString))
        o.addProperty("IsAdmin", s.user.json.get("roleCode")?.asString == "Admin")
        o.addProperty("MISAIDEmail", s.user.json.get("email")?.asString)
        o.add("userOptions", reports.optionsView(req))
        val quotes = store.all("quotations")
        if (quotes.isNotEmpty()) o.add("quotations", quotes[java.time.LocalDate.now().dayOfYear % quotes.size])
        return o
    }

    // endregion

    // region Permissions

    private val allProject = listOf("EditProject", "ViewReportDepartmentProject", "DeleteProject", "EditAllTaskInProject", "EditAllTaskAssignMeInProject",
        "AddTask", "ViewProjectOnly", "ViewProject", "EditTaskAssignToMe", "AddUserNotInSystemToProject", "AddUserInSystemToProject",
        "ViewAllTaskInProject", "EditFormProject", "AddFormProject", "DeleteAllTaskInProject")
    private val memberProject = listOf("AddTask", "ViewProject", "ViewAllTaskInProject", "EditTaskAssignToMe", "EditAllTaskAssignMeInProject", "AddUserInSystemToProject")
    private val limitedProject = listOf("ViewProjectOnly", "EditTaskAssignToMe")
    private val allTask = listOf("EditAssignee", "EditPeopleInvolved", "EditEndDate", "FinishTask", "EditCheckList", "CommentTask", "EditMarkImportance",
        "DeleteAttachment", "EditTagTask", "EditProjectTask", "EditRemindTask", "EditApprovalsTask", "DeleteTask", "DeleteAllTaskInProject",
        "DeleteAllTaskAssignMeInProject", "ProcessTask", "EditTaskRepeat", "EditTaskName", "EditTaskChilds", "EditTaskAssigneeToMe", "EditKanbanColumn",
        "EditDescriptionTask", "EditDescription", "DeleteOtherPeopleComment", "ArchiveTask")
    private val assigneeTask = listOf("EditEndDate", "FinishTask", "EditCheckList", "CommentTask", "EditMarkImportance", "EditTagTask", "EditRemindTask",
        "EditApprovalsTask", "ProcessTask", "EditTaskChilds", "EditTaskAssigneeToMe", "EditKanbanColumn", "EditDescriptionTask", "EditDescription", "EditPeopleInvolved")
    private val involvedTask = listOf("CommentTask", "EditCheckList", "EditRemindTask", "ProcessTask")
    private val approverTask = listOf("CommentTask", "EditRemindTask")
    private val allDepartment = listOf("FullPermissonAllProjectInDepartment", "SettingInfoDepartment", "AddProject", "AddUserInSystemToDepartment")

    private fun entry(system: String, areaID: Int, permissions: List<String>, privateProject: Boolean = false, code: String? = null, tasks: Boolean = false) = jo(
        "subSystemCode" to system, "areaID" to areaID, "departmentCode" to code, "isPrivateProject" to privateProject,
        "permissions" to permissions, "listPermission" to permissions.joinToString(";"),
        "listSubRoleTaskOwnerOrAssigner" to if (tasks) allTask.joinToString(";") else null,
        "listSubRoleTaskAssignee" to if (tasks) assigneeTask.joinToString(";") else null,
        "listSubRoleTaskInvolve" to if (tasks) involvedTask.joinToString(";") else null,
        "listSubRoleTaskApprover" to if (tasks) approverTask.joinToString(";") else null,
        "listSubRoleEditAllTask" to if (tasks && "EditAllTaskInProject" in permissions) allTask.joinToString(";") else null
    )

    /** The caller's rights in this company, from their roles (see the class comment); the token names this set. */
    fun permissions(req: StubServer.Request): JsonObject {
        val u = org.me(req)
        val companyAdmin = req.session!!.user.json.get("roleCode")?.asString == "Admin"
        val details = JsonArray()
        val departmentAdmin = org.departments(req).any { org.departmentRole(it, u) == 1 }
        details.add(entry("System", 0, if (companyAdmin || departmentAdmin) listOf("AddDepartment") else emptyList()))
        if (companyAdmin) details.add(entry("Department", 0, allDepartment))
        org.departments(req).forEach { d ->
            val role = if (org.isDepartmentAdmin(req, int(d, "departmentID"), u)) 1 else org.departmentRole(d, u)
            if (role != null) details.add(entry("Department", int(d, "departmentID")!!, if (role == 1) allDepartment else listOf("AddProject"),
                code = org.departmentCode(req, d)))
        }
        if (companyAdmin) details.add(entry("Project", 0, allProject, tasks = true))
        org.projects(req).forEach { p ->
            val role = if (org.canManage(req, p, u)) 1 else org.roleIn(p, u)
            if (role != null) details.add(entry("Project", int(p, "projectID")!!, when (role) {
                1 -> allProject
                2 -> memberProject
                else -> limitedProject
            }, privateProject = int(p, "privacy") != 1, tasks = true))
        }
        val token = UUID.nameUUIDFromBytes((u + "|" + org.tenant(req) + "|" + details.toString()).toByteArray()).toString()
        return jo("taskPermissionToken" to token, "taskPermission" to listOf(jo("permissionDetails" to details)))
    }

    // endregion

    // region Notifications

    private fun mine(req: StubServer.Request, app: String?): List<JsonObject> = store.all("notifications").filter {
        str(it, "UserID") == org.me(req) && org.inTenant(it, req) && (app == null || str(it, "AppCode").equals(app, true))
    }

    /**
     * A page of the caller's notifications older than MaxDate, newest first (QuickFilter 2: unread
     * only), up to Limit; NumberDisplay is the count of new ones (the badge).
     */
    private fun notifications(req: StubServer.Request): StubServer.Reply {
        val b = req.json
        val app = str(b, "AppCode") ?: "Task"
        val all = mine(req, app)
        val before = date(str(b, "MaxDate"))
        val unread = int(b, "QuickFilter") == 2
        val page = all.filter { before == null || (date(str(it, "CreatedDate")) ?: Instant.EPOCH).isBefore(before) }
            .filter { !unread || bool(it, "IsView") != true }
            .sortedByDescending { date(str(it, "CreatedDate")) ?: Instant.EPOCH }
            .take(int(b, "Limit")?.takeIf { it > 0 } ?: 30)
        return server.ok(jo("NumberDisplay" to all.count { bool(it, "IsNew") != false && bool(it, "IsView") != true }, "Data" to page))
    }

    private fun viewed(req: StubServer.Request, id: String): StubServer.Reply {
        val n = mine(req, null).firstOrNull { str(it, "Id") == id } ?: return server.fail("The notification no longer exists.")
        n.addProperty("IsView", true)
        n.addProperty("IsNew", false)
        return server.ok(true)
    }

    // endregion

    // region Devices

    private fun registerDevice(req: StubServer.Request): StubServer.Reply {
        val b = req.json
        val token = str(b, "fcmToken") ?: str(b, "deviceToken") ?: return server.fail("The device has no push token.")
        val list = store.all(DEVICES)
        list.removeAll { str(it, "fcmToken") == token }
        list.add(jo("userID" to org.me(req), "tenantID" to org.tenant(req), "fcmToken" to token, "deviceType" to (int(b, "deviceType") ?: 1),
            "deviceToken" to str(b, "deviceToken"), "registeredDate" to now()))
        return server.ok(true)
    }

    // endregion

    // region NPS

    private fun survey(app: String) = store.all("surveys").firstOrNull { str(it, "AppCode").equals(app, true) }

    /** The caller's survey record for an app (created on first use, noting the first access). */
    private fun nps(req: StubServer.Request, app: String): JsonObject {
        val u = org.me(req)
        val list = store.all("npsStates")
        return list.firstOrNull { str(it, "userID") == u && str(it, "AppCode").equals(app, true) }
            ?: jo("userID" to u, "AppCode" to app, "FirstAccess" to now()).also { list.add(it) }
    }

    /** The fields the app weighs before offering the survey (first access, finish and cancel times, cancel count). */
    private fun monitor(req: StubServer.Request): StubServer.Reply {
        val app = req.path("app")
        val s = nps(req, app)
        val o = JsonObject()
        str(s, "FirstAccess")?.let { o.addProperty("FirstAccess_$app", it) }
        str(s, "FinishTime")?.let { o.addProperty("NPS_FinishTime_$app", it) }
        int(s, "CancelCount")?.let { o.addProperty("NPS_CancelCount_$app", it.toString()) }
        str(s, "CancelTime")?.let { o.addProperty("NPS_CancelTime_$app", it) }
        store.all("npsStates").filter { str(it, "userID") == org.me(req) }.mapNotNull { date(str(it, "FinishTime")) }.maxOrNull()
            ?.let { o.addProperty("NPS_LastFinishTime", TaskApi.iso(it)) }
        return server.ok(o)
    }

    /** SurveyResponse (not wrapped): shown while not finished and cancelled fewer than 3 times. */
    private fun showNps(req: StubServer.Request): JsonObject {
        val s = nps(req, "Task")
        val finished = str(s, "FinishTime") != null
        val cancels = int(s, "CancelCount") ?: 0
        val info = survey("Task")
        return jo("success" to true, "data" to jo("IsShow" to (!finished && cancels < 3),
            "Data" to jo("Message" to str(info, "Message"), "URL" to str(info, "URL"), "IsFinished" to finished, "IsCanceled" to (cancels > 0))))
    }

    private fun submitSurvey(req: StubServer.Request): StubServer.Reply {
        val b = req.json
        val s = nps(req, "Task")
        s.addProperty("FinishTime", now())
        s.addProperty("SurveyID", str(b, "SurveyID"))
        s.addProperty("Result", str(b, "Result"))
        str(b, "PhoneNumber")?.takeIf { it.isNotBlank() }?.let { s.addProperty("PhoneNumber", it) }
        return server.ok(true)
    }

    // endregion

    // region Avatars

    /** A picture for a user id: a coloured square with the initials of the name (PNG). */
    private fun avatar(id: String?): StubServer.Reply {
        val name = store.userById(id)?.json?.get("fullName")?.asString ?: "?"
        val parts = name.trim().split(Regex("\\s+"))
        val initials = (parts.first().take(1) + if (parts.size > 1) parts.last().take(1) else "").uppercase()
        val size = 100
        val img = BufferedImage(size, size, BufferedImage.TYPE_INT_RGB)
        val g = img.createGraphics()
        g.color = Color.getHSBColor(((id ?: name).hashCode() and 0xffff) / 65535f, 0.55f, 0.75f)
        g.fillRect(0, 0, size, size)
        g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON)
        g.color = Color.WHITE
        g.font = Font(Font.SANS_SERIF, Font.BOLD, 40)
        val m = g.fontMetrics
        g.drawString(initials, (size - m.stringWidth(initials)) / 2, (size - m.height) / 2 + m.ascent)
        g.dispose()
        val out = ByteArrayOutputStream()
        ImageIO.write(img, "png", out)
        return StubServer.Reply(200, "", emptyMap(), "image/png", out.toByteArray())
    }

    // endregion

    // region Personal agreement

    /** What the caller has not yet agreed to: the newest privacy policy and the terms of their apps (agreetype 1 new, 2 updated). */
    private fun agreementCheck(req: StubServer.Request): StubServer.Reply {
        val u = org.me(req)
        val accepted = store.all("agreementAccepts").filter { str(it, "userID") == u }.mapNotNull { str(it, "documentID") }.toSet()
        val apps = (req.session!!.user.json.getAsJsonArray("applications")?.map { it.asString } ?: emptyList()) + listOfNotNull(req.query("appCode"))
        val docs = store.all("agreements")
        fun pending(kind: String, product: String?) = docs.filter { str(it, "kind") == kind && str(it, "productCode") == product }
            .maxByOrNull { str(it, "publishDate") ?: "" }?.takeIf { str(it, "id") !in accepted }
        fun type(doc: JsonObject) = if (docs.any { d -> str(d, "kind") == str(doc, "kind") && str(d, "productCode") == str(doc, "productCode") && str(d, "id") in accepted }) 2 else 1
        val privacy = pending("privacy", null)?.let { d ->
            jo("id" to str(d, "id"), "uri" to str(d, "uri"), "version" to str(d, "version"), "changeset" to str(d, "changeset"),
                "publishDate" to str(d, "publishDate"), "agreetype" to type(d))
        }
        val terms = docs.mapNotNull { str(it, "productCode") }.distinct().filter { it in apps }.mapNotNull { pending("terms", it) }.map { d ->
            jo("id" to str(d, "id"), "uri" to str(d, "uri"), "version" to str(d, "version"), "changeset" to str(d, "changeset"),
                "publishDate" to str(d, "publishDate"), "productCode" to str(d, "productCode"), "productName" to str(d, "productName"), "agreetype" to type(d))
        }
        if (privacy == null && terms.isEmpty()) return server.ok(null)
        return server.ok(jo("privacy" to privacy, "listTermsOfService" to terms))
    }

    private fun agree(req: StubServer.Request): StubServer.Reply {
        val b = req.json
        val u = org.me(req)
        val ids = listOfNotNull(str(b, "PrivacyID")) + (arr(b, "TermsOfServices")?.mapNotNull { (it as? JsonObject)?.let { t -> str(t, "TermsOfServiceID") } } ?: emptyList())
        val known = store.all("agreements").mapNotNull { str(it, "id") }.toSet()
        ids.filter { it in known }.forEach { id ->
            if (store.all("agreementAccepts").none { str(it, "userID") == u && str(it, "documentID") == id }) {
                store.all("agreementAccepts").add(jo("userID" to u, "documentID" to id, "agreedDate" to now()))
            }
        }
        // The reply's data has the shape of the check's (nothing left to agree to now).
        return server.ok(null)
    }

    // endregion

    companion object {
        const val DEVICES = "devices"
    }
}
