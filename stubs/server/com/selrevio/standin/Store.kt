// Part of the server stand-in: the accounts and sessions it keeps in memory.
package com.selrevio.standin

import java.text.SimpleDateFormat
import java.util.Date
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap

/** The server's clock, in epoch seconds. */
fun now(): Long = System.currentTimeMillis() / 1000

/** A time in epoch seconds as the records show it. */
fun dateTime(seconds: Long): String = SimpleDateFormat("yyyy-MM-dd HH:mm").format(Date(seconds * 1000))

class Account(val uid: String, var phone: String, var password: String, var utype: String) {
    var username: String = "用户" + phone.takeLast(4)
    var isCreate = "0"
    var audit = "0"
}

object Store {

    val accounts = ConcurrentHashMap<String, Account>()
    private val tokens = ConcurrentHashMap<String, String>()
    private val expired = ConcurrentHashMap.newKeySet<String>()
    private val refreshTokens = ConcurrentHashMap<String, String>()
    private var nextUid = 1000

    /**
     * The records every area shares, as documents whose keys are the field names of the app's
     * entity classes: companies by the company account's uid, resumes by the person's uid, jobs by
     * their id. Areas add the fields they serve.
     */
    val companies = ConcurrentHashMap<String, MutableMap<String, Any?>>()
    val resumes = ConcurrentHashMap<String, MutableMap<String, Any?>>()
    val jobs = ConcurrentHashMap<String, MutableMap<String, Any?>>()
    private var nextId = 1

    @Synchronized
    fun newId(): String = (nextId++).toString()

    @Synchronized
    fun reset() {
        accounts.clear(); tokens.clear(); expired.clear(); refreshTokens.clear()
        companies.clear(); resumes.clear(); jobs.clear()
        LoginRoutes.reset()
        CompanyRoutes.reset()
        MemberRoutes.reset()
        SettingRoutes.reset()
        HomeRoutes.reset()
        ResumeRoutes.reset()
        MineRoutes.reset()
        MessageRoutes.reset()
    }

    @Synchronized
    fun newAccount(phone: String, password: String, utype: String): Account =
        Account((++nextUid).toString(), phone, password, utype).also { accounts[it.uid] = it }

    fun accountOfPhone(phone: String): Account? = accounts.values.firstOrNull { it.phone == phone }

    fun accountOfToken(token: String): Account? = tokens[token]?.let { accounts[it] }

    fun isExpired(token: String) = token in expired

    /** A new token pair for the account. */
    fun session(account: Account): Map<String, String> {
        val token = UUID.randomUUID().toString()
        val refresh = UUID.randomUUID().toString()
        tokens[token] = account.uid
        refreshTokens[refresh] = account.uid
        return mapOf("token" to token, "refresh_token" to refresh)
    }

    /** Trades a refresh token (once) for a new pair. */
    fun refresh(refreshToken: String): Map<String, String> {
        val uid = refreshTokens.remove(refreshToken) ?: throw Fail(STATUS_TOKEN_NULL, "登录已失效，请重新登录")
        return session(accounts.getValue(uid))
    }

    /** For tests: every token handed out so far stops working, as after its lifetime. */
    fun expireTokens() {
        expired.addAll(tokens.keys)
        tokens.clear()
    }
}
