/*
 * Runs Robolectric tests that drive the talent app's settings, account-deletion and
 * psychological-test screens end to end, asserting on both the visible views and the data held by
 * Store, LoginRoutes, SettingRoutes and ImServer. Each test starts from setUp, then usually calls
 * signIn. signIn creates an account and session in Store and copies token, user id and user type
 * into Constant before MainActivity is launched, so the app starts already signed in. Steps go
 * through small helpers on Host: tap clicks and lets the app settle, toast polls for an expected
 * message, and tapRow waits until a RecyclerView has bound the wanted row.
 */
package com.selrevio.talent

import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.text.Spanned
import android.text.style.ClickableSpan
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import androidx.test.core.app.ApplicationProvider
import cn.jpush.android.api.JPushInterface
import com.google.android.material.tabs.TabLayout
import com.selrevio.common.base.ViewModelFragment
import com.selrevio.common.config.Constant
import com.selrevio.host.Host
import com.selrevio.standin.Account
import com.selrevio.standin.ImServer
import com.selrevio.standin.LoginRoutes
import com.selrevio.standin.SettingRoutes
import com.selrevio.standin.StandIn
import com.selrevio.standin.Store
import com.selrevio.talent.entity.home.ResumeInfo
import com.selrevio.talent.ui.login.LoginActivity
import com.selrevio.talent.ui.main.MainActivity
import com.selrevio.talent.ui.main.WebViewActivity
import com.selrevio.talent.ui.mine.MineCompanyFragment
import com.selrevio.talent.ui.setting.DeleteActivity
import com.selrevio.talent.ui.setting.DeleteReasonActivity
import com.selrevio.talent.ui.setting.SettingActivity
import com.selrevio.talent.ui.tests.CompanyPsyCompletedFragment
import com.selrevio.talent.ui.tests.CompanyPsyListActivity
import com.selrevio.talent.ui.tests.CompanyPsyOngoingFragment
import com.selrevio.talent.ui.tests.EvaluationActivity
import com.selrevio.talent.ui.tests.PersonPsyCompletedFragment
import com.selrevio.talent.ui.tests.PersonPsyListActivity
import com.selrevio.talent.ui.tests.PersonPsyOngoingFragment
import com.selrevio.talent.ui.tests.PsychologicalListActivity
import com.selrevio.talent.ui.tests.ReplenishUserInfoActivity
import com.selrevio.talent.ui.tests.ShareInvitationActivity
import com.selrevio.talent.vm.MineViewModel
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class SettingTest {

    /**
     * Runs before every test: StandIn.start is called first and StandIn.reset second, so each test
     * begins with the same Store and route data.
     */
    @Before
    fun setUp() {
        StandIn.start()
        StandIn.reset()
    }

    /**
     * Sets the text directly, without key events and without settling, so a tap usually follows to
     * make the app act on it.
     */
    private fun type(id: Int, text: String) = Host.find<EditText>(id).setText(text)

    /**
     * Settling after the click lets the work the click starts finish before the next step reads
     * the screen.
     */
    private fun tap(id: Int) {
        Host.find<View>(id).performClick()
        Host.settle()
    }

    /**
     * Host.waitFor signals a timeout with IllegalStateException. That is rethrown as an
     * AssertionError naming the toast actually shown, so a wrong message reads as a test failure
     * rather than a crash.
     */
    private fun toast(text: String) = try {
        Host.waitFor { Host.toast() == text }
    } catch (e: IllegalStateException) {
        throw AssertionError("toast \"${Host.toast()}\" instead of \"$text\"", e)
    }

    /** Taps a row (or its child view) of a list once the list shows it. */
    private fun tapRow(list: Int, position: Int, child: Int? = null) {
        val rv = Host.find<RecyclerView>(list)
        // Each poll idles 50 ms so layout can bind the row. Until it is bound,
        // findViewHolderForAdapterPosition returns null.
        Host.waitFor { Host.idle(50); rv.findViewHolderForAdapterPosition(position) != null }
        val row = rv.findViewHolderForAdapterPosition(position)!!.itemView
        (if (child == null) row else row.findViewById(child)).performClick()
        Host.settle()
    }

    /** Opens a picker once its data has loaded and takes its first entry. */
    private fun pickFirst(frame: Int) {
        // Each attempt clears old toasts and taps the frame. A toast after the tap counts as "data
        // not loaded yet", and the tap is retried until none appears.
        Host.waitFor { ShadowToast.reset(); tap(frame); Host.toast() == null }
        tap(R.id.tvConfirm)
    }

    /**
     * Gives null when the top activity is not a FragmentActivity or when it holds zero or several
     * fragments of type T, so waitFor conditions that use it just keep polling.
     */
    private inline fun <reified T> fragment(): T? =
        (Host.top as? FragmentActivity)?.supportFragmentManager?.fragments?.filterIsInstance<T>()?.singleOrNull()

    /** A signed-in user on the main screen's mine tab. */
    private fun signIn(phone: String, utype: String, create: String = "1"): Account {
        // Every account starts with password "secret1", which the password tests rely on. create
        // goes into isCreate, and "0" is passed for a person who has not yet filled in basic info.
        val account = Store.newAccount(phone, "secret1", utype).apply { isCreate = create }
        Host.boot()
        // The session's token and refresh token are put into Constant before MainActivity
        // launches, so its first requests are made as this user.
        Store.session(account).let { Constant.token = it["token"]; Constant.refreshToken = it["refresh_token"] }
        Constant.userId = account.uid
        Constant.userType = utype
        Host.launch(MainActivity::class.java)
        tap(R.id.tvTabMine)
        // The mine tab is found by its tag "tab4". The wait for userLiveData makes later screens,
        // such as settings, see loaded user data.
        val mine = (Host.top as MainActivity).supportFragmentManager.findFragmentByTag("tab4") as ViewModelFragment<*>
        Host.waitFor { (mine.viewModel as MineViewModel).userLiveData.value != null }
        return account
    }

    private fun openSettings() {
        tap(R.id.ivSettingStable)
        // A non-empty tvName shows that settings has loaded the user before any row is tapped.
        Host.waitFor { Host.top is SettingActivity && Host.find<TextView>(R.id.tvName).text.isNotEmpty() }
    }

    @Test
    fun renamingShowsTheNewNameInSettings() {
        // utype "2" is the personal role; the role-switch test below turns "2" into "1" and gets
        // the company mine tab.
        val account = signIn("13800000011", "2")
        openSettings()
        tap(R.id.frameName)
        type(R.id.etName, "newname9")
        tap(R.id.tvConfirm)
        toast("修改成功")
        Host.waitFor { Host.top is SettingActivity && Host.find<TextView>(R.id.tvName).text.toString() == "newname9" }
        // The rename is checked in Store's account as well as on the screen.
        assertEquals("newname9", account.username)
    }

    @Test
    fun changingThePasswordEndsTheSession() {
        val account = signIn("13800000012", "2")
        openSettings()
        tap(R.id.framePassword)
        // etPassword and etNewPsw hold the new password and its repeat. "secret2" against
        // "secret3" must give the mismatch toast first.
        type(R.id.etPassword, "secret2")
        type(R.id.etNewPsw, "secret3")
        tap(R.id.tvConfirm)
        toast("两次密码输入不一致")
        type(R.id.etNewPsw, "secret2")
        tap(R.id.tvConfirm)
        toast("密码修改成功")
        Host.waitFor { Host.top is LoginActivity }
        assertEquals("secret2", account.password)
        // A successful change clears Constant.token and returns to login.
        assertNull(Constant.token)
    }

    @Test
    fun theNewPasswordMustDifferFromTheOldOne() {
        val account = signIn("13800000013", "1")
        openSettings()
        tap(R.id.framePassword)
        // Typing the current password "secret1" twice is refused, and the user stays on the
        // password screen.
        type(R.id.etPassword, "secret1")
        type(R.id.etNewPsw, "secret1")
        tap(R.id.tvConfirm)
        toast("新密码不能与原密码相同")
        assertTrue(Host.top is com.selrevio.talent.ui.setting.ModifyPasswordActivity)
        assertEquals("secret1", account.password)
    }

    @Test
    fun changingTheMobileNeedsTheCodeSentToTheNewNumber() {
        val account = signIn("13800000014", "2")
        openSettings()
        tap(R.id.frameMobile)
        type(R.id.etMobile, "13900000014")
        tap(R.id.tvCaptcha)
        toast("发送成功")
        // Picks a code that is surely wrong: "0000" unless that happens to be the code sent, in
        // which case "1111".
        type(R.id.etCode, "0000".takeIf { it != LoginRoutes.codes["13900000014/verify"] } ?: "1111")
        tap(R.id.tvConfirm)
        toast("验证码错误")
        // Codes for a mobile change are kept under "<new number>/verify".
        type(R.id.etCode, LoginRoutes.codes.getValue("13900000014/verify"))
        tap(R.id.tvConfirm)
        toast("手机号修改成功")
        Host.waitFor { Host.top is LoginActivity }
        assertEquals("13900000014", account.phone)
    }

    @Test
    fun theThirdCodeForANumberNeedsTheImageCaptcha() {
        val account = signIn("13800000027", "2")
        openSettings()
        // Two sends to the same number go through. Back leaves the mobile screen each time, so
        // every round opens it afresh.
        repeat(2) {
            tap(R.id.frameMobile)
            type(R.id.etMobile, "13900000027")
            // Without the reset, the previous "发送成功" would already match and toast would return at
            // once.
            ShadowToast.reset()
            tap(R.id.tvCaptcha)
            toast("发送成功")
            Host.back()
        }
        tap(R.id.frameMobile)
        type(R.id.etMobile, "13900000027")
        tap(R.id.tvCaptcha)
        toast("请输入图形验证码")
        // The image captcha area must be visible with its image loaded before anything is typed
        // into it.
        Host.waitFor { Host.find<View>(R.id.clVerify).visibility == View.VISIBLE && Host.find<ImageView>(R.id.ivVerifyFigure).drawable != null }
        type(R.id.etVerify, "0000")
        // The wrong image code yields the same toast text again, so the reset is needed to see the
        // new toast.
        ShadowToast.reset()
        tap(R.id.tvCaptcha)
        toast("请输入图形验证码")
        // Waits until two image codes have been issued, then types the first of them, which the
        // send accepts.
        Host.waitFor { LoginRoutes.imageCodes.size == 2 }
        type(R.id.etVerify, LoginRoutes.imageCodes.first())
        tap(R.id.tvCaptcha)
        toast("发送成功")
        type(R.id.etCode, LoginRoutes.codes.getValue("13900000027/verify"))
        tap(R.id.tvConfirm)
        toast("手机号修改成功")
        assertEquals("13900000027", account.phone)
    }

    @Test
    fun aTakenNumberIsRefused() {
        val account = signIn("13800000015", "2")
        // A second account already holds the target number. The code "1234" is arbitrary, because
        // the number is refused and the phone stays unchanged.
        Store.newAccount("13900000015", "secret1", "2")
        openSettings()
        tap(R.id.frameMobile)
        type(R.id.etMobile, "13900000015")
        type(R.id.etCode, "1234")
        tap(R.id.tvConfirm)
        toast("该手机号已注册")
        assertEquals("13800000015", account.phone)
    }

    @Test
    fun switchingTheRoleRebuildsTheMineTab() {
        val account = signIn("13800000016", "2")
        openSettings()
        tap(R.id.frameSwitchRoles)
        tap(R.id.tvConfirm)
        // The switch label now offers going back to a personal account, and both Store and
        // Constant hold type "1".
        Host.waitFor { Host.find<TextView>(R.id.tvSwitchRoles).text.toString() == "切换成个人账户" }
        assertEquals("1", account.utype)
        assertEquals("1", Constant.userType)
        Host.back()
        // After returning, MainActivity's "tab4" is a MineCompanyFragment, so the mine tab was
        // rebuilt for the company role.
        assertTrue((Host.top as MainActivity).supportFragmentManager.findFragmentByTag("tab4") is MineCompanyFragment)
    }

    @Test
    fun notificationsTurnOnAndOffWithThePushAlias() {
        val account = signIn("13800000017", "2")
        openSettings()
        // The first tap turns push on and sets the push alias to the user's uid.
        tap(R.id.ivNotice)
        assertTrue(Constant.push)
        assertEquals(account.uid, JPushInterface.alias)
        tap(R.id.ivNotice)
        // Turning it off goes through a confirmation; afterwards the flag, the alias and the
        // icon's selected state are all off.
        tap(R.id.tvConfirm)
        assertFalse(Constant.push)
        assertNull(JPushInterface.alias)
        assertFalse(Host.find<ImageView>(R.id.ivNotice).isSelected)
    }

    @Test
    fun logoutClearsTheSessionAndOpensLogin() {
        signIn("13800000018", "1")
        openSettings()
        // One open IM connection is needed before logout, so the later count of 0 shows the socket
        // was closed.
        Host.waitFor { ImServer.connections() == 1 }
        tap(R.id.ivNotice)
        tap(R.id.tvConfirm)
        Host.waitFor { Host.top is LoginActivity }
        assertNull(Constant.token)
        assertNull(Constant.userId)
        // Logging out clears token and user id, sets Constant.first and drops the push alias.
        assertTrue(Constant.first)
        assertNull(JPushInterface.alias)
        // the socket stays closed once the heartbeat (every 7 s) finds it so
        Thread.sleep(8000)
        assertEquals(0, ImServer.connections())
    }

    private fun openDeletion() {
        openSettings()
        // The deletion link is a ClickableSpan inside tvLogout's text. single() fails unless there
        // is exactly one, and its onClick is called directly because clicking the TextView does
        // not reach the span.
        val link = Host.find<TextView>(R.id.tvLogout)
        (link.text as Spanned).getSpans(0, link.text.length, ClickableSpan::class.java).single().onClick(link)
        Host.settle()
        // Confirms the dialog the link opens, which leads to the reason screen.
        tap(R.id.tvConfirm)
        Host.waitFor { Host.top is DeleteReasonActivity }
    }

    @Test
    fun deletingTheAccountThroughItsThreeScreens() {
        val account = signIn("13800000019", "2")
        openDeletion()
        tapRow(R.id.recyclerView, 0)
        tap(R.id.tvConfirm)
        // A non-empty tvPhone shows DeleteActivity has loaded the account's number before a code
        // is requested.
        Host.waitFor { Host.top is DeleteActivity && Host.find<TextView>(R.id.tvPhone).text.isNotEmpty() }
        tap(R.id.tvCaptcha)
        toast("发送成功")
        // Deletion codes are kept under "<phone>/cancel".
        type(R.id.etCaptcha, LoginRoutes.codes.getValue("13800000019/cancel"))
        tap(R.id.tvConfirm)
        tap(R.id.tvConfirm)
        toast("注销成功")
        Host.waitFor { Host.top is LoginActivity }
        assertNull(Store.accounts[account.uid])
        // Row 0 on the reason list maps to key "1" in the QS_personal_cancellation words, and that
        // text is what gets recorded against the phone.
        assertEquals(SettingRoutes.words.getValue("QS_personal_cancellation")["1"], SettingRoutes.cancelled["13800000019"])
        assertNull(Constant.token)
    }

    @Test
    fun deletionAsksForAReasonAndTheRightCode() {
        val account = signIn("13800000020", "2")
        openDeletion()
        // Confirming with no reason selected is refused.
        tap(R.id.tvConfirm)
        toast("请选择注销原因")
        tapRow(R.id.recyclerView, 3)
        tap(R.id.tvConfirm)
        // Row 3 needs typed text. An empty reason gets a toast equal to etReason's hint, and the
        // empty code check below works the same way with etCaptcha.
        toast(Host.find<EditText>(R.id.etReason).hint.toString())
        type(R.id.etReason, "换城市了")
        tap(R.id.tvConfirm)
        Host.waitFor { Host.top is DeleteActivity && Host.find<TextView>(R.id.tvPhone).text.isNotEmpty() }
        tap(R.id.tvConfirm)
        toast(Host.find<EditText>(R.id.etCaptcha).hint.toString())
        tap(R.id.tvCaptcha)
        toast("发送成功")
        // Same wrong-code choice as in the mobile test, with the key "13800000020/cancel".
        type(R.id.etCaptcha, "0000".takeIf { it != LoginRoutes.codes["13800000020/cancel"] } ?: "1111")
        tap(R.id.tvConfirm)
        tap(R.id.tvConfirm)
        toast("验证码错误")
        // After the wrong code the account is still in Store.
        assertTrue(Store.accounts.containsKey(account.uid))
    }

    @Test
    fun aPersonFillsHisBasicInfoBeforeHisFirstTest() {
        // create = "0" makes the first test send this person to ReplenishUserInfoActivity instead
        // of the test page.
        val person = signIn("13800000021", "2", create = "0")
        tap(R.id.tvTabFind)
        tap(R.id.ivPsychological)
        Host.waitFor { Host.top is PsychologicalListActivity }
        tapRow(R.id.rvPsychological, 0, R.id.tv_operate)
        Host.waitFor { Host.top is ReplenishUserInfoActivity }
        type(R.id.etName, "张三")
        pickFirst(R.id.frameSex)
        pickFirst(R.id.frameBirth)
        tap(R.id.tvConfirm)
        Host.waitFor { Host.top is WebViewActivity }
        val url = Host.top!!.intent.getStringExtra("EXTRA_KEY")!!
        // The test page URL is pageUrl plus "evaluation?id=1&token=" plus the session token.
        assertEquals(SettingRoutes.pageUrl + "evaluation?id=1&token=" + Constant.token, url)
        // The name entered is saved as fullname in the person's resume.
        assertEquals("张三", Store.resumes.getValue(person.uid)["fullname"])
        // a second test opens straight away; a rotation before it opens none
        Host.back()
        assertTrue(Host.recreate() is PsychologicalListActivity)
        tapRow(R.id.rvPsychological, 1, R.id.tv_operate)
        Host.waitFor { Host.top is WebViewActivity && Host.top!!.intent.getStringExtra("EXTRA_KEY")!!.contains("id=2&") }
    }

    @Test
    fun aPersonSeesHisOngoingAndCompletedTests() {
        signIn("13800000022", "2")
        val token = Constant.token!!
        // Sets up one submitted test (id=2) and one unfinished test (id=1). The returned maps
        // supply sign, invite_code and result for the checks below.
        val done = SettingRoutes.page(SettingRoutes.pageUrl + "evaluation?id=2", token, submit = true)
        val ongoing = SettingRoutes.page(SettingRoutes.pageUrl + "evaluation?id=1", token)
        tap(R.id.tvEvaluationInvitationRecord)
        Host.waitFor { Host.top is PersonPsyListActivity && fragment<PersonPsyOngoingFragment>()?.mAdapter?.data?.size == 1 }
        tapRow(R.id.recyclerView, 0, R.id.tv_operate)
        Host.waitFor { Host.top is WebViewActivity }
        // An ongoing test reopens with token, sign and invite code from its page in the URL.
        assertTrue(Host.top!!.intent.getStringExtra("EXTRA_KEY")!!.contains("id=1&token=${Constant.token}&sign=${ongoing["sign"]}&code=${ongoing["invite_code"]}"))
        Host.back()
        Host.find<TabLayout>(R.id.tabLayout).getTabAt(1)!!.select()
        // The completed tab's single entry must carry the submitted test's result name.
        Host.waitFor { fragment<PersonPsyCompletedFragment>()?.mAdapter?.data?.singleOrNull()?.result?.name == (done["result"] as Map<*, *>)["name"] }
        tapRow(R.id.recyclerView, 0, R.id.tv_operate)
        Host.waitFor { Host.top is WebViewActivity }
        // a rotation opens neither page again
        Host.back()
        assertTrue(Host.recreate() is PersonPsyListActivity)
    }

    @Test
    fun aCompanySharesAnInvitationAndSeesItsRecords() {
        signIn("13800000023", "1")
        tap(R.id.tvEvaluationInvitationRecord)
        Host.waitFor { Host.top is CompanyPsyListActivity }
        // Same retry as pickFirst: a toast means the invite list is not ready.
        Host.waitFor { ShadowToast.reset(); tap(R.id.tvInviteTalentNow); Host.toast() == null }
        tapRow(R.id.rvInvite, 0)
        tap(R.id.tvGenerateLink)
        Host.waitFor { Host.top is ShareInvitationActivity && Host.find<ImageView>(R.id.ivCode).drawable != null }
        tap(R.id.tvShareLink)
        toast("链接复制成功")
        val clipboard = ApplicationProvider.getApplicationContext<Context>().getSystemService(ClipboardManager::class.java)
        val url = clipboard.primaryClip!!.getItemAt(0).text.toString()
        // The copied link has test id 1, the invite code of the one record created and channel=2,
        // and no token.
        assertEquals(SettingRoutes.pageUrl + "evaluation?id=1&code=${SettingRoutes.records.single()["invite_code"]}&channel=2", url)
        Host.back()
        Host.back()
        tap(R.id.tvEvaluationInvitationRecord)
        Host.waitFor { fragment<CompanyPsyOngoingFragment>()?.mAdapter?.data?.size == 1 }
        Host.waitFor { Host.find<RecyclerView>(R.id.recyclerView).findViewHolderForAdapterPosition(0) != null }
        val sent = Host.find<RecyclerView>(R.id.recyclerView).findViewHolderForAdapterPosition(0)!!.itemView.findViewById<TextView>(R.id.tv_time)
        // The sent time must read as a four-digit year, then two-digit month, day, hour and
        // minute.
        assertTrue(sent.text.matches(Regex("发起时间：\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d")))
        // a person opens the link and finishes the test
        val person = Store.newAccount("13800000024", "secret1", "2")
        // A second person submits through the copied link, which moves the record to the company's
        // completed tab under that person's username.
        SettingRoutes.page(url, Store.session(person).getValue("token"), submit = true)
        Host.find<TabLayout>(R.id.tabLayout).getTabAt(1)!!.select()
        Host.waitFor { fragment<CompanyPsyCompletedFragment>()?.mAdapter?.data?.singleOrNull()?.fullname == person.username }
    }

    @Test
    fun aCompanyInvitesItsChatPartnerToATest() {
        // The invited person is created before the company signs in, so that sign-in leaves
        // Constant set for the company.
        val person = Store.newAccount("13800000025", "secret1", "2")
        signIn("13800000026", "1")
        val intent = Intent(ApplicationProvider.getApplicationContext(), EvaluationActivity::class.java)
            .putExtra("EXTRA_KEY", ResumeInfo(uid = person.uid, fullname = "李四"))
        Host.launch(EvaluationActivity::class.java, intent)
        tap(R.id.tvConfirm)
        toast("请选择测评类型")
        pickFirst(R.id.frameType)
        tap(R.id.tvConfirm)
        toast("邀请成功")
        // An invite sent this way is recorded for the person's uid with source "3".
        Host.waitFor { SettingRoutes.records.any { it["uid"] == person.uid && it["source"] == "3" } }
        Host.launch(CompanyPsyListActivity::class.java)
        // The company's ongoing list then holds just that person.
        Host.waitFor { fragment<CompanyPsyOngoingFragment>()?.mAdapter?.data?.singleOrNull()?.uid == person.uid }
    }
}
