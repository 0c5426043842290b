/*
 * Checks two rules of the app's OkHttp stack. HeaderInterceptor and BodyInterceptor add a "Bear"
 * token header and an MD5 sign computed over the request fields sorted by name. A client built by
 * ApiFactory, when its token has expired, refreshes the session and repeats the call, so the
 * caller still gets its data.
 */
package com.selrevio.talent

import com.blankj.utilcode.util.EncryptUtils
import com.selrevio.common.config.Constant
import com.selrevio.common.network.ApiFactory
import com.selrevio.common.network.interceptor.BodyInterceptor
import com.selrevio.common.network.interceptor.HeaderInterceptor
import com.selrevio.host.Host
import com.selrevio.standin.StandIn
import com.selrevio.standin.Store
import com.selrevio.talent.api.LoginApi
import kotlinx.coroutines.runBlocking
import okhttp3.FormBody
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class NetworkRulesTest {

    /**
     * Builds the expected sign the same way the interceptor must: MD5 of the joined fields with
     * the salt appended.
     */
    private fun sign(text: String) = EncryptUtils.encryptMD5ToString(text + "SIGNATURE_SALT_PLACEHOLDER")

    @Test
    fun requestsCarryTheTokenAndASignOverTheSortedFields() {
        Host.boot()
        Constant.token = "abc"
        // Port 0 lets the system choose a free port on loopback.
        val server = MockWebServer().apply { start(java.net.InetAddress.getByName("127.0.0.1"), 0) }
        server.enqueue(MockResponse().setBody("{}"))
        server.enqueue(MockResponse().setBody("{}"))
        val client = OkHttpClient.Builder().addInterceptor(HeaderInterceptor()).addInterceptor(BodyInterceptor()).build()
        val form = FormBody.Builder().add("phone", "1").add("code", "2").build()
        client.newCall(Request.Builder().url(server.url("/api/login")).post(form).build()).execute().close()
        client.newCall(Request.Builder().url(server.url("/api/list?page=3&key=a")).build()).execute().close()

        val post = server.takeRequest()
        assertEquals("Bear abc", post.getHeader("authorization"))
        // The body keeps the form's order (phone, then code), but the sign is computed over the
        // sorted "code=2&phone=1" and appended last.
        assertEquals("phone=1&code=2&sign=" + sign("code=2&phone=1"), post.body.readUtf8())
        val get = server.takeRequest()
        // For GET the sign goes into the query, again over sorted fields: page=3&key=a is signed
        // as key=a&page=3.
        assertEquals(sign("key=a&page=3"), get.requestUrl!!.queryParameter("sign"))
        server.shutdown()
    }

    @Test
    fun anExpiredTokenIsRefreshedOnceAndTheCallRepeated() {
        Host.boot()
        StandIn.start()
        StandIn.reset()
        val account = Store.newAccount("13800000003", "secret3", "2")
        val session = Store.session(account)
        Constant.token = session["token"]
        Constant.refreshToken = session["refresh_token"]
        Constant.userId = account.uid
        // After this the stored session is expired, so userInfo below must first be refused and
        // then retried with fresh tokens.
        Store.expireTokens()

        val info = runBlocking { ApiFactory.create(LoginApi::class.java).userInfo() }
        assertTrue(info.isSuccess())
        assertEquals(account.uid, info.data!!.uid)
        // Both tokens in Constant must differ from the expired pair, which shows the refresh wrote
        // back the new session.
        assertNotEquals(session["token"], Constant.token)
        assertNotEquals(session["refresh_token"], Constant.refreshToken)
    }
}
