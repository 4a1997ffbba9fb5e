package vn.com.cyretro.tms.stubserver

import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import java.text.SimpleDateFormat
import java.util.Date
import java.util.TimeZone
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicInteger

/**
 * The stand-in server's data, in memory: the users and companies it knows (from seed.json), the open
 * sessions, and the app's records (tasks, projects, ...) as JSON objects in named collections.
 */
class Store {
    class Tenant(val json: JsonObject) {
        val tenantID: String get() = json.get("tenantID").asString
    }

    class User(val json: JsonObject) {
        val userID: String get() = json.get("userID").asString
        val userName: String get() = json.get("userName").asString
        val password: String get() = json.get("password").asString
        fun flag(name: String) = json.get(name)?.asBoolean ?: false
        val tenantIDs: List<String> get() = json.getAsJsonArray("tenants")?.map { it.asString } ?: emptyList()
    }

    class Session(val id: String, val user: User, var tenant: Tenant?) {
        val refreshToken: String = UUID.randomUUID().toString()
        var continueToken: String? = null
        var otp: String? = null
        var otpChannel: Int = 1
    }

    /** Server-wide values of the seed (e.g. latestAppVersion for the update check). */
    var settings = JsonObject()
    val users = ArrayList<User>()
    val tenants = LinkedHashMap<String, Tenant>()
    val sessions = ConcurrentHashMap<String, Session>()
    private val collections = ConcurrentHashMap<String, MutableList<JsonObject>>()
    private val nextId = AtomicInteger(1000)

    fun user(name: String?): User? = users.firstOrNull { it.userName.equals(name?.trim(), true) }
    fun userById(id: String?): User? = users.firstOrNull { it.userID == id }

    fun open(user: User, tenant: Tenant?): Session {
        val s = Session(UUID.randomUUID().toString(), user, tenant)
        sessions[s.id] = s
        return s
    }

    /**
     * The records of a collection (created empty on first use). The APIs change it under their lock;
     * a reader on another thread (a test) walks a snapshot, so a change meanwhile doesn't break it.
     */
    fun all(name: String): MutableList<JsonObject> = collections.getOrPut(name) { java.util.concurrent.CopyOnWriteArrayList() }

    fun newId(): Int = nextId.incrementAndGet()

    companion object {
        private val iso = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'").apply { timeZone = TimeZone.getTimeZone("UTC") }

        fun now(): String = synchronized(iso) { iso.format(Date()) }

        fun seeded(): Store {
            val s = Store()
            val text = Store::class.java.classLoader.getResourceAsStream("seed.json")!!.reader().readText()
            val seed = JsonParser.parseString(text).asJsonObject
            seed.getAsJsonObject("settings")?.let { s.settings = it }
            seed.getAsJsonArray("tenants").forEach { val t = Tenant(it.asJsonObject); s.tenants[t.tenantID] = t }
            seed.getAsJsonArray("users").forEach { s.users.add(User(it.asJsonObject)) }
            for (file in listOf("seed.json", "seed-org.json", "seed-tasks.json")) {
                val data = if (file == "seed.json") seed else
                    Store::class.java.classLoader.getResourceAsStream(file)?.reader()?.readText()
                        ?.let { JsonParser.parseString(it).asJsonObject } ?: continue
                data.getAsJsonObject("data")?.entrySet()?.forEach { (name, records) ->
                    (records as JsonArray).forEach { s.all(name).add(it.asJsonObject) }
                }
            }
            return s
        }

        fun copy(e: JsonElement): JsonElement = e.deepCopy()
    }
}
