// Stand-in for the app's server: its HTTP API (and, in ImServer, its IM websocket), in memory on
// 127.0.0.1. Each endpoint computes its answer from what the app sent before; no canned answers.
package com.selrevio.standin

import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import java.net.URI
import java.net.URLDecoder
import java.security.MessageDigest
import java.util.concurrent.Executors

/** A failed call: the envelope carries this status and message. */
class Fail(val status: Int, message: String) : Exception(message)

/** One request as the endpoints see it: form fields and query merged in params. */
class Call(val path: String, val params: Map<String, String>, val files: List<Upload>, val user: Account?) {
    fun need(key: String): String = params[key]?.takeIf { it.isNotEmpty() } ?: throw Fail(400, "缺少参数$key")
    fun me(): Account = user ?: throw Fail(STATUS_TOKEN_NULL, "请先登录")

    /** One page of the rows, by the page asked for (from 1) and the size sent under [sizeKey] (10 when not sent). */
    fun page(rows: List<Map<String, Any?>>, sizeKey: String = "limit"): Map<String, Any?> {
        val page = params["page"]?.toIntOrNull() ?: 1
        val size = params[sizeKey]?.toIntOrNull() ?: 10
        return mapOf("list" to rows.drop((page - 1) * size).take(size), "total" to rows.size, "page" to page, "pageSize" to size)
    }
}

class Upload(val name: String, val bytes: ByteArray)

const val SUCCESS = 200
const val STATUS_TOKEN_EXPIRED = 410001
const val STATUS_TOKEN_NULL = 410002

object StandIn {

    val gson: Gson = GsonBuilder().serializeNulls().create()

    private val routes = HashMap<String, Pair<Boolean, (Call) -> Any?>>()

    private var server: HttpServer? = null

    val apiUrl: String = System.getProperty("talent.api.url", "http://127.0.0.1:18080/api/")

    /** An endpoint under /api/; with auth it answers only a valid token. Each path has one area. */
    fun route(path: String, auth: Boolean = false, handler: (Call) -> Any?) {
        check(routes.put(path, auth to handler) == null) { "$path is served twice" }
    }

    @Synchronized
    fun start() {
        if (server != null) return
        LoginRoutes.install()
        CompanyRoutes.install()
        MemberRoutes.install()
        SettingRoutes.install()
        HomeRoutes.install()
        ResumeRoutes.install()
        MineRoutes.install()
        MessageRoutes.install()
        val uri = URI(apiUrl)
        server = HttpServer.create(InetSocketAddress("127.0.0.1", uri.port), 0).apply {
            executor = Executors.newFixedThreadPool(4)
            createContext("/") { exchange -> exchange.use { answer(it) } }
            start()
        }
        ImServer.start()
        println("[stand-in] API at $apiUrl")
    }

    /** Each call answered since the last reset, as its path and fields: what a test waits on for a call that changes nothing. */
    val answered = java.util.concurrent.CopyOnWriteArrayList<Pair<String, Map<String, String>>>()

    /** Forgets every account, code and record. */
    fun reset() {
        answered.clear()
        Store.reset()
    }

    private fun answer(exchange: HttpExchange) {
        val path = exchange.requestURI.path.removePrefix(URI(apiUrl).path)
        // an uploaded file is served back as it was sent
        ResumeRoutes.uploads[path]?.let {
            exchange.sendResponseHeaders(200, it.size.toLong())
            exchange.responseBody.write(it)
            return
        }
        val params = LinkedHashMap<String, String>()
        exchange.requestURI.rawQuery?.let { params.putAll(decodeForm(it)) }
        val files = ArrayList<Upload>()
        val type = exchange.requestHeaders.getFirst("Content-Type") ?: ""
        val body = exchange.requestBody.readBytes()
        when {
            type.startsWith("application/x-www-form-urlencoded") -> params.putAll(decodeForm(String(body)))
            type.startsWith("multipart/form-data") -> Multipart.parse(body, type.substringAfter("boundary="), params, files)
        }
        val result: Map<String, Any?> = try {
            val route = routes[path] ?: throw Fail(404, "接口不存在")
            checkSign(params)
            val user = userOf(exchange.requestHeaders.getFirst("authorization"), route.first)
            mapOf("status" to SUCCESS, "msg" to "ok", "data" to route.second(Call(path, params, files, user)))
        } catch (e: Fail) {
            mapOf("status" to e.status, "msg" to e.message, "data" to null)
        }
        answered += path to params
        val bytes = gson.toJson(result).toByteArray()
        exchange.responseHeaders.add("Content-Type", "application/json; charset=utf-8")
        exchange.sendResponseHeaders(200, bytes.size.toLong())
        exchange.responseBody.write(bytes)
    }

    private fun userOf(authorization: String?, needed: Boolean): Account? {
        val token = authorization?.removePrefix("Bear ")
        val account = token?.let { Store.accountOfToken(it) }
        if (needed && account == null) {
            if (token != null && Store.isExpired(token)) throw Fail(STATUS_TOKEN_EXPIRED, "token已过期")
            throw Fail(STATUS_TOKEN_NULL, "请先登录")
        }
        return account
    }

    /** The sign is the MD5 of the other fields, sorted by name as k=v joined with &, plus the salt. */
    private fun checkSign(params: MutableMap<String, String>) {
        val sign = params.remove("sign") ?: throw Fail(400, "缺少签名")
        if (sign != sign(params)) throw Fail(400, "签名错误")
    }

    fun sign(params: Map<String, String>): String {
        val text = params.toSortedMap().entries.joinToString("&") { "${it.key}=${it.value}" } + "SIGNATURE_SALT_PLACEHOLDER"
        return MessageDigest.getInstance("MD5").digest(text.toByteArray()).joinToString("") { "%02X".format(it) }
    }

    private fun decodeForm(text: String): Map<String, String> = text.split("&").filter { it.isNotEmpty() }.associate {
        URLDecoder.decode(it.substringBefore("="), "UTF-8") to URLDecoder.decode(it.substringAfter("=", ""), "UTF-8")
    }
}
