/*
 * Robolectric tests that drive the login, registration and session-ending screens against the
 * StandIn server, then check the session values left in Constant. Every test starts with StandIn
 * started and reset, seeds accounts through Store, types into fields by view id, taps, and polls
 * Host.waitFor until a given activity is on top or a given toast shows. Each tap is followed by
 * Host.settle, so the next lookup sees the screen the click produced. register bundles the phone,
 * code, password and privacy-agreement steps that the two registration tests share.
 */
package com.selrevio.talent

import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.selrevio.common.config.Constant
import com.selrevio.common.websocket.JWebSocketService
import com.selrevio.common.widget.TitleBar
import com.selrevio.host.Host
import com.selrevio.standin.LoginRoutes
import com.selrevio.standin.StandIn
import com.selrevio.standin.Account
import com.selrevio.standin.Store
import com.selrevio.talent.ui.complement.ApproveActivity
import com.selrevio.talent.ui.complement.PostSeekActivity
import com.google.android.material.tabs.TabLayout
import com.selrevio.talent.ui.login.LoginActivity
import com.selrevio.talent.ui.main.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class LoginTest {

    @Before
    fun setUp() {
        StandIn.start()
        StandIn.reset()
    }

    /**
     * Sets the text without settling; the tap that follows does the settling.
     */
    private fun type(id: Int, text: String) = Host.find<EditText>(id).setText(text)

    private fun tap(id: Int) {
        Host.find<View>(id).performClick()
        Host.settle()
    }

    /**
     * The title bar's child at index 2 is the right-hand text action; the code-login test taps it
     * before using the captcha field, so it switches the form.
     */
    private fun tapTitleRight() {
        (Host.find<TitleBar>(R.id.titleBar).getChildAt(2) as TextView).performClick()
        Host.settle()
    }

    /**
     * Passes only once the toast currently shown equals text exactly, so a toast left over from an
     * earlier step doesn't satisfy it.
     */
    private fun toast(text: String) = Host.waitFor { Host.toast() == text }

    @Test
    fun passwordLoginKeepsTheSessionAndOpensMain() {
        // The third argument is the user type, which a successful login must copy into
        // Constant.userType, checked below as "2".
        val account = Store.newAccount("13800000001", "secret1", "2")
        Host.launch(LoginActivity::class.java)
        type(R.id.etMobile, "13800000001")
        type(R.id.etPassword, "secret1")
        tap(R.id.tvConfirm)
        Host.waitFor { Host.top is MainActivity }
        assertEquals(account.uid, Constant.userId)
        assertEquals("2", Constant.userType)
        assertNotNull(Constant.token)
    }

    @Test
    fun wrongPasswordShowsTheServersMessage() {
        Store.newAccount("13800000001", "secret1", "2")
        Host.launch(LoginActivity::class.java)
        type(R.id.etMobile, "13800000001")
        type(R.id.etPassword, "wrong-one")
        tap(R.id.tvConfirm)
        // The exact message text the server sends back must appear as a toast, and a failed login
        // must leave no token behind.
        toast("账号或密码错误")
        assertNull(Constant.token)
    }

    @Test
    fun smsCodeLoginAfterTheCodeIsSent() {
        val account = Store.newAccount("13800000002", "secret2", "1")
        Host.launch(LoginActivity::class.java)
        tapTitleRight()
        type(R.id.etMobile, "13800000002")
        tap(R.id.tvCaptcha)
        toast("发送成功")
        // Once a code has been sent, the captcha button shows a countdown label that starts at 60
        // seconds.
        assertEquals("60秒", Host.find<TextView>(R.id.tvCaptcha).text.toString())
        // Chooses a code that differs from the one issued for this phone's login: "0000" unless
        // that is the real code, else "1111"; if the issued code is "0000", the value typed is
        // "1111".
        type(R.id.etCaptcha, "0000".takeIf { it != LoginRoutes.codes["13800000002/login"] } ?: "1111")
        tap(R.id.tvConfirm)
        toast("验证码错误")
        // Codes are keyed as "phone/purpose"; getValue throws if no login code was issued for this
        // phone.
        type(R.id.etCaptcha, LoginRoutes.codes.getValue("13800000002/login"))
        tap(R.id.tvConfirm)
        Host.waitFor { Host.top is MainActivity }
        assertEquals(account.uid, Constant.userId)
    }

    @Test
    fun sendingACodeWithoutAPhoneShowsTheFieldsHint() {
        Host.launch(LoginActivity::class.java)
        tapTitleRight()
        tap(R.id.tvCaptcha)
        // With the phone field left empty, the toast repeats the field's own hint text, whatever
        // the layout sets it to.
        toast(Host.find<EditText>(R.id.etMobile).hint.toString())
    }

    /**
     * tab picks the role on the registration tabs (0 and 1 below). The first confirm, without the
     * agreement ticked, must toast the two privacy strings joined; ticking ivAgree and confirming
     * again completes the registration. The wait needs both a stored account and a session userId.
     */
    private fun register(phone: String, tab: Int): Account {
        Host.launch(LoginActivity::class.java)
        tap(R.id.tvRegister)
        Host.find<TabLayout>(R.id.tabLayout).getTabAt(tab)!!.select()
        type(R.id.etMobile, phone)
        tap(R.id.tvCaptcha)
        toast("发送成功")
        type(R.id.etCaptcha, LoginRoutes.codes.getValue("$phone/register"))
        type(R.id.etPassword, "secret9")
        tap(R.id.tvConfirm)
        toast(Host.top!!.getString(R.string.privacy_agree) + Host.top!!.getString(R.string.privacy_policy))
        tap(R.id.ivAgree)
        tap(R.id.tvConfirm)
        Host.waitFor { Store.accountOfPhone(phone) != null && Constant.userId != null }
        return Store.accountOfPhone(phone)!!
    }

    @Test
    fun registeringAPersonOpensMainWithTheJobIntentionOnTop() {
        // Tab 0 produces user type "2", and the job-intention screen then opens above main.
        val account = register("13800000004", 0)
        assertEquals("2", account.utype)
        Host.waitFor { Host.top is PostSeekActivity }
        assertEquals("2", Constant.userType)
    }

    @Test
    fun registeringACompanyOpensMainWithTheApprovalOnTop() {
        // Tab 1 produces user type "1", and the approval screen then opens above main.
        val account = register("13800000005", 1)
        assertEquals("1", account.utype)
        Host.waitFor { Host.top is ApproveActivity }
    }

    @Test
    fun aGuestOnTheMineTabIsSentToLogin() {
        Host.launch(MainActivity::class.java)
        // With no session, tapping the mine tab must replace main with the login screen.
        tap(R.id.tvTabMine)
        Host.waitFor { Host.top is LoginActivity }
    }

    @Test
    fun anInvalidTokenEndsTheSessionAndOpensLogin() {
        Host.launch(MainActivity::class.java)
        // A session is planted by hand so that the IM login has a token and a user id to send.
        Constant.token = "not-a-token"
        Constant.userId = "42"
        // the IM server refuses the login, as for a token that is no longer valid
        Thread { JWebSocketService.getInstance().loginIM() }.start()
        Host.waitFor { Host.top is LoginActivity }
        assertNull(Constant.token)
        assertTrue(Constant.first)
    }
}
