/*
 * Serves HTTP or HTTPS on localhost through a JDK HttpServer with four worker threads, sending
 * every request through one context to a dispatcher. The dispatcher normalises the path, logs it
 * to calls, checks the refused table, parses the query and headers, then tries the routes in the
 * order they were registered. A route matches on its method and on a case-insensitive regex built
 * from its path, whose {name} groups become the request's segments. A route that is not open and
 * finds no session in the x-sessionid header or cookie, raw or Base64, gets 401; a request no
 * route matches gets 404. Handlers answer through ok, fail or raw, where ok and fail wrap the data
 * in a JSON envelope, and an exception thrown while dispatching becomes a 500 fail reply carrying
 * its text. The three API classes register the routes in init, and start must run before port or
 * baseUrl is read.
 */
package vn.com.cyretro.tms.stubserver

import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.JsonElement
import com.google.gson.JsonNull
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import com.sun.net.httpserver.HttpsConfigurator
import com.sun.net.httpserver.HttpsServer
import java.io.File
import java.io.FileInputStream
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.security.KeyStore
import java.util.Base64
import java.util.concurrent.Executors
import javax.net.ssl.KeyManagerFactory
import javax.net.ssl.SSLContext

/**
 * Stand-in for the app's server, which can't be had here: a plain HTTP(S) server on this machine that
 * keeps its data in memory ([Store], seeded from seed.json) and answers the calls the app makes
 * (service/IApiService.kt) by doing the work on that data. Sign-in is a plain stand-in: it knows the
 * users of the seed. The licence check always refuses.
 *
 * Start it in-process (tests, the start command) with `StubServer().start()`, or alone with
 * `main(port)`. With tls = true it serves HTTPS with a certificate made at start and sets the JVM's
 * trust store to it, so the app's `https://` + domain reaches it.
 */
class StubServer(private val requestedPort: Int = 0, val tls: Boolean = false) {
    val store = Store.seeded()
    private val routes = ArrayList<Route>()

    /** Every request answered, as "METHOD path" (for the tests). */
    val calls = java.util.concurrent.CopyOnWriteArrayList<String>()

    /** For the tests: a request whose path contains a key is refused, with the value as HTTP status (200: a reply with success false). */
    val refused = java.util.concurrent.ConcurrentHashMap<String, Int>()
    private var server: HttpServer? = null
    val gson: Gson = GsonBuilder().serializeNulls().create()

    val port: Int get() = server!!.address.port
    val baseUrl: String get() = (if (tls) "https" else "http") + "://localhost:" + port + "/"

    init {
        AuthApi(this).register()
        TaskApi(this).register()
        OrgApi(this).register()
    }

    class Request(
        val method: String,
        val path: String,
        val segments: Map<String, String>,
        val query: Map<String, String>,
        val headers: Map<String, String>,
        val rawBody: ByteArray,
        val session: Store.Session?
    ) {
        val body: JsonElement by lazy {
            val text = String(rawBody, Charsets.UTF_8)
            if (text.isBlank()) JsonNull.INSTANCE else try {
                JsonParser.parseString(text)
            } catch (e: Exception) {
                JsonNull.INSTANCE
            }
        }
        val json: JsonObject get() = if (body.isJsonObject) body.asJsonObject else JsonObject()
        fun path(name: String) = segments[name] ?: ""
        fun query(name: String) = query.entries.firstOrNull { it.key.equals(name, true) }?.value
        fun header(name: String) = headers.entries.firstOrNull { it.key.equals(name, true) }?.value
    }

    class Reply(
        val status: Int,
        val body: String,
        val headers: Map<String, String> = emptyMap(),
        val type: String = "application/json",
        val bytes: ByteArray? = null
    )

    private class Route(val method: String, val pattern: Regex, val names: List<String>, val open: Boolean, val handler: (Request) -> Reply)

    /**
     * Registers a handler. [path] is matched without case, with `{name}` segments; [open] routes need
     * no session.
     */
    fun route(method: String, path: String, open: Boolean = false, handler: (Request) -> Reply) {
        val names = ArrayList<String>()
        val regex = normalise(path).lowercase().split("/").joinToString("/") { part ->
            if (part.startsWith("{") && part.endsWith("}")) {
                names.add(part.substring(1, part.length - 1)); "([^/]*)"
            } else Regex.escape(part)
        }
        routes.add(Route(method, Regex(regex, RegexOption.IGNORE_CASE), names, open, handler))
    }

    fun ok(data: Any?, extra: Map<String, Any?> = emptyMap()): Reply {
        val o = JsonObject()
        o.addProperty("success", true)
        o.addProperty("code", 200)
        o.addProperty("subCode", 0)
        o.add("data", toJson(data))
        o.addProperty("serverTime", Store.now())
        extra.forEach { (k, v) -> o.add(k, toJson(v)) }
        return Reply(200, o.toString())
    }

    fun fail(message: String, subCode: Int = 0, code: Int = 200): Reply {
        val o = JsonObject()
        o.addProperty("success", false)
        o.addProperty("code", code)
        o.addProperty("subCode", subCode)
        o.addProperty("userMessage", message)
        o.addProperty("systemMessage", message)
        o.add("data", JsonNull.INSTANCE)
        return Reply(code, o.toString())
    }

    fun raw(json: JsonElement, headers: Map<String, String> = emptyMap()) = Reply(200, json.toString(), headers)

    fun toJson(value: Any?): JsonElement = when (value) {
        null -> JsonNull.INSTANCE
        is JsonElement -> value
        else -> gson.toJsonTree(value)
    }

    fun start(): StubServer {
        val address = InetSocketAddress("localhost", requestedPort)
        server = if (tls) {
            HttpsServer.create(address, 0).apply { httpsConfigurator = HttpsConfigurator(selfSignedContext()) }
        } else {
            HttpServer.create(address, 0)
        }
        server!!.executor = Executors.newFixedThreadPool(4)
        server!!.createContext("/") { exchange -> handle(exchange) }
        server!!.start()
        return this
    }

    fun stop() {
        server?.stop(0)
    }

    private fun handle(exchange: HttpExchange) {
        val reply = try {
            dispatch(exchange)
        } catch (e: Exception) {
            e.printStackTrace()
            fail(e.toString(), code = 500)
        }
        val bytes = reply.bytes ?: reply.body.toByteArray(Charsets.UTF_8)
        exchange.responseHeaders.add("Content-Type", if (reply.bytes != null) reply.type else reply.type + "; charset=utf-8")
        reply.headers.forEach { (k, v) -> exchange.responseHeaders.add(k, v) }
        exchange.sendResponseHeaders(reply.status, if (bytes.isEmpty()) -1 else bytes.size.toLong())
        if (bytes.isNotEmpty()) exchange.responseBody.use { it.write(bytes) }
        exchange.close()
    }

    private fun dispatch(exchange: HttpExchange): Reply {
        val path = normalise(exchange.requestURI.rawPath)
        calls.add(exchange.requestMethod + " " + path)
        refused.entries.firstOrNull { path.contains(it.key, true) }?.let { return fail("Refused", code = it.value) }
        val query = LinkedHashMap<String, String>()
        exchange.requestURI.rawQuery?.split("&")?.filter { it.isNotEmpty() }?.forEach {
            val i = it.indexOf('=')
            val key = URLDecoder.decode(if (i < 0) it else it.substring(0, i), "UTF-8")
            query[key] = if (i < 0) "" else URLDecoder.decode(it.substring(i + 1), "UTF-8")
        }
        val headers = exchange.requestHeaders.entries.associate { it.key to (it.value.firstOrNull() ?: "") }
        val body = exchange.requestBody.readBytes()
        for (route in routes) {
            if (!route.method.equals(exchange.requestMethod, true)) continue
            val m = route.pattern.matchEntire(path) ?: continue
            val segments = route.names.withIndex().associate { (i, n) -> n to URLDecoder.decode(m.groupValues[i + 1], "UTF-8") }
            val session = sessionOf(headers)
            if (!route.open && session == null) return fail("Unauthorized", code = 401)
            return route.handler(Request(exchange.requestMethod, path, segments, query, headers, body, session))
        }
        return fail("No such endpoint: " + exchange.requestMethod + " " + path, code = 404)
    }

    /** The session id comes as the x-sessionid header or cookie, plain or Base64 (as the app stores it). */
    private fun sessionOf(headers: Map<String, String>): Store.Session? {
        val candidates = ArrayList<String>()
        headers.entries.firstOrNull { it.key.equals("x-sessionid", true) }?.value?.let { candidates.add(it) }
        headers.entries.firstOrNull { it.key.equals("Cookie", true) }?.value?.split(";")?.forEach { c ->
            val kv = c.trim().split("=", limit = 2)
            if (kv.size == 2 && kv[0].equals("x-sessionid", true)) candidates.add(kv[1])
        }
        for (c in candidates) {
            store.sessions[c]?.let { return it }
            val decoded = try {
                String(Base64.getDecoder().decode(c.trim()), Charsets.UTF_8)
            } catch (e: IllegalArgumentException) {
                null
            }
            decoded?.let { d -> store.sessions[d]?.let { return it } }
        }
        return null
    }

    /** A key pair and certificate made now by the JDK's keytool; the JVM is told to trust it. */
    private fun selfSignedContext(): SSLContext {
        val dir = File(System.getProperty("java.io.tmpdir"), "tms-stub-tls-" + ProcessHandle.current().pid())
        dir.mkdirs()
        val keystore = File(dir, "stub.p12")
        val password = "stubserver"
        if (!keystore.exists()) {
            val keytool = File(System.getProperty("java.home"), "bin/keytool").path
            val p = ProcessBuilder(
                keytool, "-genkeypair", "-alias", "stub", "-keyalg", "RSA", "-keysize", "2048",
                "-dname", "CN=localhost", "-ext", "SAN=dns:localhost,ip:127.0.0.1", "-validity", "2",
                "-storetype", "PKCS12", "-keystore", keystore.path, "-storepass", password, "-keypass", password
            ).redirectErrorStream(true).start()
            p.inputStream.readBytes()
            check(p.waitFor() == 0) { "keytool failed" }
        }
        val ks = KeyStore.getInstance("PKCS12")
        FileInputStream(keystore).use { ks.load(it, password.toCharArray()) }
        val kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm())
        kmf.init(ks, password.toCharArray())
        val context = SSLContext.getInstance("TLS")
        context.init(kmf.keyManagers, null, null)
        System.setProperty("javax.net.ssl.trustStore", keystore.path)
        System.setProperty("javax.net.ssl.trustStorePassword", password)
        System.setProperty("javax.net.ssl.trustStoreType", "PKCS12")
        return context
    }

    companion object {
        /** No leading slash, `//` and `%20` folded; routes match without case as the real server's do. */
        fun normalise(path: String): String =
            path.replace("%20", "").trim().trim('/').replace(Regex("/+"), "/")

        @JvmStatic
        fun main(args: Array<String>) {
            val port = args.getOrNull(0)?.toInt() ?: 8080
            val tls = args.contains("--tls")
            val s = StubServer(port, tls).start()
            println("Stand-in server on " + s.baseUrl)
        }
    }
}
