/*
 * Stand-in for the catalogue server: the product's own back end cannot be had, so this small HTTP
 * server on 127.0.0.1 answers every call the app makes to it (api/<endpoint>, its diffs and
 * removals, the version and its download plan, the time, the catalogue accesses, the
 * download-complete event, the quotes and the files), from a small catalogue of its own kept in
 * stubs/server/data/.
 */
package server

import com.google.gson.GsonBuilder
import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.nio.charset.StandardCharsets
import java.util.UUID
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

/**
 * The stand-in catalogue server. One runs at a time: [start] loads the catalogue from the data
 * folder and serves it, [stop] ends it. The catalogue changes only through [bumpVersion],
 * [setVersionValue], [putObject] and [removeObject]; the data files are never written.
 *
 * Data folder: `<endpoint name in lower case>.json` holds the objects of a list endpoint (each
 * with an "id" and an "updateDate" in millis), `version.json` the version object, `plan.json` the
 * endpoints the app downloads, in order, and `files/` the documents' files. A document's "url" is
 * kept relative ("files/oak.png") and served absolute, built from the request's Host.
 *
 * URL contract (paths relative to the base address):
 * - GET api/<e>?access=<id>: the objects of endpoint e (a JSON array); with a catalogue access, only
 *   those of the catalogues it opens (its "catalog_ids").
 * - GET api/<e>/diff?app=&since=<millis>: those whose updateDate is after since (access: as above).
 * - POST api/<e>/removed {"ids": [...], "since": millis}: {"ids": [the asked ids it no longer has]}.
 * - GET api/version?diff=&app=: the version object, with "endpoints" (the download plan) and "diff".
 * - GET api/time: {"date": <seconds now>}.
 * - POST api/security/complete?app=: 200, empty.
 * - POST api/quote_connector (the quote as JSON): 200, header "result: <new quote id>".
 * - GET files/<name>: the file's bytes.
 * - GET web/: the website's plain page, files/web.html.
 */
object StandInServer {

    private val gson = GsonBuilder().serializeNulls().create()

    /** The running server, or null. */
    private var server: HttpServer? = null
    private var executor: ExecutorService? = null

    /** The folder of the served files. */
    private var filesDir = File(".")

    /** The objects of each list endpoint, by endpoint name in lower case, in data order. */
    private val lists = LinkedHashMap<String, JsonArray>()

    /** The version object, without its download plan. */
    private var version = JsonObject()

    /** The names of the endpoints the app downloads, in order. */
    private val plan = ArrayList<String>()

    private val quotes = LinkedHashMap<String, JsonElement>()
    private val failures = ArrayList<kotlin.Pair<String, Int>>()
    private val completedApps = ArrayList<String>()

    /** The data folder used when none is given: `server.data` system property, else stubs/server/data. */
    @JvmStatic
    fun defaultDataDir(): File = File(System.getProperty("server.data") ?: "stubs/server/data")

    /**
     * Starts the server on 127.0.0.1:[port] (0 picks a free port) serving the catalogue of
     * [dataDir], read afresh; a server already running is stopped first. Returns the bound port.
     */
    @JvmStatic
    @JvmOverloads
    fun start(port: Int = 0, dataDir: File = defaultDataDir()): Int {
        stop()
        load(dataDir)
        val http = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0)
        http.createContext("/") { exchange ->
            exchange.use {
                try {
                    handle(it)
                } catch (e: Exception) {
                    send(it, 500, "text/plain", (e.toString()).toByteArray())
                }
            }
        }
        val threads = Executors.newCachedThreadPool { runnable -> Thread(runnable, "stand-in-server").apply { isDaemon = true } }
        http.executor = threads
        http.start()
        server = http
        executor = threads
        return http.address.port
    }

    /** Stops the server, if one runs. */
    @JvmStatic
    fun stop() {
        server?.stop(0)
        executor?.shutdownNow()
        server = null
        executor = null
    }

    /** The port the server is bound to; the server must run. */
    @JvmStatic
    val port: Int
        get() = checkNotNull(server) { "The stand-in server is not running" }.address.port

    /** The base address of the running server, "http://127.0.0.1:<port>/". */
    @JvmStatic
    val baseUrl: String
        get() = "http://127.0.0.1:$port/"

    /**
     * Publishes a new catalogue version: the version's "catalog_version" goes up by one and its
     * "update_date" becomes now. Returns the new catalogue version.
     */
    @JvmStatic
    fun bumpVersion(): Long = synchronized(this) {
        val next = (version.get("catalog_version")?.asLong ?: 0L) + 1
        version.addProperty("catalog_version", next)
        version.addProperty("update_date", System.currentTimeMillis())
        next
    }

    /** Sets the value of [key] of the version object (a flag, a url, "version"...); null removes it. */
    @JvmStatic
    fun setVersionValue(key: String, value: Any?) = synchronized(this) {
        if (value == null) version.remove(key) else version.add(key, gson.toJsonTree(value))
    }

    /**
     * Adds [item] to the objects of [endpoint] ("FURNITURES" or "furnitures"), or, when one has
     * the same "id", changes it: each key of [item] replaces its value, a null removes it. The
     * object's "updateDate" becomes now, so that it is in the next diffs.
     */
    @JvmStatic
    fun putObject(endpoint: String, item: Map<String, Any?>) = synchronized(this) {
        val objects = lists.getOrPut(endpoint.lowercase()) { JsonArray() }
        val id = (item["id"] as Number).toLong()
        val target = objects.map { it.asJsonObject }.firstOrNull { it.get("id").asLong == id }
            ?: JsonObject().also { objects.add(it) }
        for ((key, value) in item) {
            if (value == null) target.remove(key) else target.add(key, gson.toJsonTree(value))
        }
        target.addProperty("updateDate", System.currentTimeMillis())
    }

    /** Removes the object of id [id] from [endpoint]; returns whether there was one. */
    @JvmStatic
    fun removeObject(endpoint: String, id: Long): Boolean = synchronized(this) {
        val objects = lists[endpoint.lowercase()] ?: return false
        val index = objects.indexOfFirst { it.asJsonObject.get("id").asLong == id }
        if (index >= 0) objects.remove(index)
        index >= 0
    }

    /**
     * Test hook: the next request whose path (without its leading "/") starts with [pathPrefix]
     * gets the error status [status] instead of its answer, once. [start] forgets the pending ones.
     */
    @JvmStatic
    fun failNext(pathPrefix: String, status: Int) = synchronized(this) { failures.add(pathPrefix to status) }

    /** The quotes received, as their JSON text, by the id they were given. */
    @JvmStatic
    fun receivedQuotes(): Map<String, String> = synchronized(this) { quotes.mapValues { gson.toJson(it.value) } }

    /** The application ids of the download-complete events received, in order. */
    @JvmStatic
    fun completedDownloads(): List<String> = synchronized(this) { completedApps.toList() }

    /** Runs a server on the port of the first argument (8080 by default), with the data folder of the second. */
    @JvmStatic
    fun main(args: Array<String>) {
        val port = args.getOrNull(0)?.toInt() ?: 8080
        val dataDir = args.getOrNull(1)?.let(::File) ?: defaultDataDir()
        val bound = start(port, dataDir)
        println("Stand-in catalogue server on http://127.0.0.1:$bound/ (data: ${dataDir.absolutePath})")
        // The server's threads are daemons: this thread keeps the process running.
        Thread.currentThread().join()
    }

    /** Reads the catalogue of [dataDir], replacing the one held, and forgets the quotes and events. */
    private fun load(dataDir: File) = synchronized(this) {
        require(dataDir.isDirectory) { "No data folder at ${dataDir.absolutePath}" }
        lists.clear()
        plan.clear()
        quotes.clear()
        completedApps.clear()
        failures.clear()
        filesDir = File(dataDir, "files")
        version = read(File(dataDir, "version.json")).asJsonObject
        read(File(dataDir, "plan.json")).asJsonArray.mapTo(plan) { it.asString }
        dataDir.listFiles { file -> file.name.endsWith(".json") }!!.sortedBy { it.name }.forEach { file ->
            val content = read(file)
            if (content.isJsonArray && file.name != "plan.json") {
                lists[file.name.removeSuffix(".json")] = content.asJsonArray
            }
        }
    }

    private fun read(file: File): JsonElement = file.reader(StandardCharsets.UTF_8).use { JsonParser.parseReader(it) }

    /** Answers one request. */
    private fun handle(exchange: HttpExchange) {
        val path = exchange.requestURI.path.trim('/').split('/')
        val method = exchange.requestMethod
        val query = parameters(exchange.requestURI.rawQuery)
        val failure = synchronized(this) { failures.firstOrNull { path.joinToString("/").startsWith(it.first) }?.also { failures.remove(it) } }
        when {
            failure != null -> send(exchange, failure.second, "text/plain", "Failing ${exchange.requestURI.path}".toByteArray())
            path.size == 2 && path[0] == "files" && method == "GET" -> sendFile(exchange, path[1])
            path == listOf("web") && method == "GET" -> sendFile(exchange, "web.html")
            path.firstOrNull() != "api" -> notFound(exchange)
            path == listOf("api", "time") && method == "GET" ->
                sendJson(exchange, JsonObject().apply { addProperty("date", System.currentTimeMillis() / 1000L) })
            path == listOf("api", "version") && method == "GET" -> sendJson(exchange, versionAnswer(exchange, query["diff"].toBoolean()))
            path == listOf("api", "security", "complete") && method == "POST" -> {
                val app = query["app"] ?: readBody(exchange)
                synchronized(this) { completedApps.add(app) }
                exchange.sendResponseHeaders(200, -1)
            }
            path == listOf("api", "quote_connector") && method == "POST" -> {
                val quote = JsonParser.parseString(readBody(exchange))
                val id = UUID.randomUUID().toString()
                synchronized(this) { quotes[id] = quote }
                exchange.responseHeaders.add("result", id)
                sendJson(exchange, JsonObject().apply { addProperty("result", id) })
            }
            else -> {
                val endpoint = path.getOrNull(1)
                val catalogs = query["access"]?.let { catalogsOfAccess(it.toLong()) }
                val objects = synchronized(this) { lists[endpoint]?.deepCopy() }?.let { all ->
                    if (catalogs == null) all else JsonArray().apply {
                        all.filter { inCatalogs(endpoint!!, it.asJsonObject, catalogs) }.forEach(::add)
                    }
                }
                when {
                    objects == null || query.containsKey("access") && catalogs == null -> notFound(exchange)
                    path.size == 2 && method == "GET" -> sendJson(exchange, served(exchange, path[1], objects))
                    path.size == 3 && path[2] == "diff" && method == "GET" -> {
                        val since = query["since"]?.toLong() ?: 0L
                        val changed = JsonArray()
                        objects.filter { (it.asJsonObject.get("updateDate")?.asLong ?: 0L) > since }.forEach(changed::add)
                        sendJson(exchange, served(exchange, path[1], changed))
                    }
                    path.size == 3 && path[2] == "removed" && method == "POST" -> {
                        val asked = JsonParser.parseString(readBody(exchange)).asJsonObject.getAsJsonArray("ids")
                        val held = objects.mapTo(HashSet()) { it.asJsonObject.get("id").asLong }
                        val gone = JsonArray()
                        asked.filter { it.asLong !in held }.forEach(gone::add)
                        sendJson(exchange, JsonObject().apply { add("ids", gone) })
                    }
                    else -> notFound(exchange)
                }
            }
        }
    }

    /** The ids of the catalogues that catalogue access [accessId] opens, or null if there is no such access. */
    private fun catalogsOfAccess(accessId: Long): Set<Long>? = synchronized(this) {
        lists["catalog_access"]?.map { it.asJsonObject }?.firstOrNull { it.get("id").asLong == accessId }
            ?.getAsJsonArray("catalog_ids")?.mapTo(HashSet()) { it.asLong }
    }

    /**
     * Whether [item] of [endpoint] is part of the catalogues [catalogs]: a catalogue by its id, a
     * company when one of them names it, any other object by its "catalog_id" (an object without
     * one is part of every catalogue).
     */
    private fun inCatalogs(endpoint: String, item: JsonObject, catalogs: Set<Long>): Boolean = when (endpoint) {
        "catalogs" -> item.get("id").asLong in catalogs
        "companies" -> synchronized(this) {
            (lists["catalogs"] ?: JsonArray()).any { catalog ->
                catalog.asJsonObject.get("id").asLong in catalogs && catalog.asJsonObject.get("company_id")?.asLong == item.get("id").asLong
            }
        }
        "catalog_access" -> true
        else -> item.get("catalog_id")?.asLong?.let { it in catalogs } ?: true
    }

    /**
     * The version object as sent: its values, relative urls made absolute, "endpoints" (the
     * download plan: the endpoints of the plan that have objects) and "diff" (whether the app asked
     * for the changes only).
     */
    private fun versionAnswer(exchange: HttpExchange, diff: Boolean): JsonObject = synchronized(this) {
        val answer = absoluteUrls(exchange, version.deepCopy())
        val endpoints = JsonArray()
        plan.filter { lists.containsKey(it.lowercase()) }.forEach(endpoints::add)
        answer.add("endpoints", endpoints)
        answer.addProperty("diff", diff)
        answer
    }

    /**
     * [objects] of [endpoint] as sent: relative urls made absolute; documents also get the size of
     * their file and its modification date, in seconds.
     */
    private fun served(exchange: HttpExchange, endpoint: String, objects: JsonArray): JsonArray {
        for (element in objects) {
            val item = element.asJsonObject
            if (endpoint == "documents") {
                val file = item.get("url")?.asString?.takeIf { it.startsWith("files/") }?.let { File(filesDir, it.removePrefix("files/")) }
                if (file != null && file.isFile) item.addProperty("size", file.length())
                item.addProperty("modified_date", (item.get("updateDate")?.asLong ?: 0L) / 1000L)
            }
            absoluteUrls(exchange, item)
        }
        return objects
    }

    /** Makes the urls of [item] ("url" or "..._url") that point into files/ absolute, on the request's host. */
    private fun absoluteUrls(exchange: HttpExchange, item: JsonObject): JsonObject {
        val host = exchange.requestHeaders.getFirst("Host") ?: "127.0.0.1:${exchange.localAddress.port}"
        for (key in item.keySet()) {
            val value = item.get(key)
            if ((key == "url" || key.endsWith("_url")) && value.isJsonPrimitive && value.asString.startsWith("files/")) {
                item.addProperty(key, "http://$host/${value.asString}")
            }
        }
        return item
    }

    /** Streams the file [name] of the files folder, or answers 404. */
    private fun sendFile(exchange: HttpExchange, name: String) {
        val file = File(filesDir, URLDecoder.decode(name, "UTF-8"))
        if (!file.isFile || file.parentFile.canonicalFile != filesDir.canonicalFile) {
            notFound(exchange)
            return
        }
        val type = when (file.extension.lowercase()) {
            "png" -> "image/png"
            "jpg", "jpeg" -> "image/jpeg"
            "json" -> "application/json"
            "html" -> "text/html; charset=utf-8"
            else -> "application/octet-stream"
        }
        exchange.responseHeaders.add("Content-Type", type)
        exchange.sendResponseHeaders(200, file.length())
        file.inputStream().use { it.copyTo(exchange.responseBody) }
    }

    private fun sendJson(exchange: HttpExchange, content: JsonElement) =
        send(exchange, 200, "application/json; charset=utf-8", gson.toJson(content).toByteArray(StandardCharsets.UTF_8))

    private fun notFound(exchange: HttpExchange) =
        send(exchange, 404, "text/plain", "No ${exchange.requestMethod} ${exchange.requestURI.path}".toByteArray())

    private fun send(exchange: HttpExchange, code: Int, type: String, body: ByteArray) {
        exchange.responseHeaders.set("Content-Type", type)
        exchange.sendResponseHeaders(code, body.size.toLong())
        exchange.responseBody.write(body)
    }

    private fun readBody(exchange: HttpExchange): String = exchange.requestBody.reader(StandardCharsets.UTF_8).readText()

    /** The parameters of a raw query string, decoded. */
    private fun parameters(rawQuery: String?): Map<String, String> =
        rawQuery.orEmpty().split('&').filter { it.isNotEmpty() }.associate { pair ->
            val key = pair.substringBefore('=')
            val value = pair.substringAfter('=', "")
            URLDecoder.decode(key, "UTF-8") to URLDecoder.decode(value, "UTF-8")
        }
}
