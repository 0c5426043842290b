package com.selrevio.talent

import android.content.Context
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.test.core.app.ApplicationProvider
import com.contrarywind.view.WheelView
import com.selrevio.common.config.Constant
import com.selrevio.host.Host
import com.selrevio.standin.Account
import com.selrevio.standin.CompanyRoutes
import com.selrevio.standin.MineRoutes
import com.selrevio.standin.ResumeRoutes
import com.selrevio.standin.StandIn
import com.selrevio.standin.Store
import com.selrevio.talent.ui.login.LoginActivity
import com.selrevio.talent.ui.main.MainActivity
import com.selrevio.talent.ui.mine.AboutActivity
import com.selrevio.talent.ui.mine.DeliveryActivity
import com.selrevio.talent.ui.mine.FeedbackActivity
import com.selrevio.talent.ui.setting.StatusPageActivity
import com.selrevio.talent.ui.mine.FavoriteActivity
import com.selrevio.talent.ui.mine.FavoriteTalentActivity
import com.selrevio.talent.ui.mine.PendingActivity
import com.selrevio.talent.ui.mine.WeChatNotificationActivity
import com.selrevio.talent.ui.mine.invite.InviteRecordActivity
import com.selrevio.talent.ui.mine.invite.PromoterInformationActivity
import com.selrevio.talent.ui.mine.invite.TalentPromotionActivity
import com.selrevio.talent.ui.setting.SettingActivity
import com.tencent.mm.opensdk.channel.MMessageActV2
import com.tencent.mm.opensdk.constants.ConstantsAPI
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.modelmsg.SendAuth
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast

/**
 * Robolectric runs the real activities on the JVM, so taps, toasts and RecyclerView layouts are
 * checked without a device.
 */
@RunWith(RobolectricTestRunner::class)
class MineTest {

    private lateinit var company: Account
    private lateinit var person: Account
    /**
     * Holds the ids of the two seeded jobs in insertion order: jobs[0] is the Android job, the
     * only one saved as a favorite. JUnit builds a new instance for each test, so the list starts
     * empty every time.
     */
    private val jobs = ArrayList<String>()

    @Before
    fun setUp() {
        StandIn.start()
        StandIn.reset()
        Host.boot()
        // utype "1" marks the company; login copies audit into Constant.approved.
        // aCompanysMineTabShowsCountsAndPlan then expects the plan row frameSetMeal to be visible
        // for this account.
        company = Store.newAccount("13700000001", "secret1", "1").apply { isCreate = "1"; audit = "1" }
        Store.companies[company.uid] = mutableMapOf("companyname" to "星河科技有限公司", "short_name" to "星河科技",
            "trade_cn" to "互联网", "nature_cn" to "民营", "scale_cn" to "50-99人")
        listOf("安卓工程师", "测试工程师").forEach { name ->
            val id = Store.newId()
            Store.jobs[id] = mutableMapOf("id" to id, "uid" to company.uid, "jobs_name" to name, "wage_cn" to "1万以上")
            jobs.add(id)
        }
        person = Store.newAccount("13700000002", "secret2", "2")
        ResumeRoutes.create(person, mapOf("fullname" to "赵六", "current" to "1", "is_edit" to "1"))
        // addtime is 1700000000 + index, so the test-engineer application (index 1) is the newer
        // one, and the deliveries list shows it first.
        jobs.forEachIndexed { i, id ->
            MineRoutes.applies.add(mutableMapOf("did" to Store.newId(), "uid" to person.uid, "jobs_id" to id, "company" to company.uid, "addtime" to 1700000000L + i))
        }
        // The person's favorite count is the saved job plus the followed company: 1 + 1 = "2".
        MineRoutes.jobFavorites.add(mutableMapOf("uid" to person.uid, "jobs_id" to jobs[0], "addtime" to 1700000000L))
        MineRoutes.companyFollows.add(mutableMapOf("uid" to person.uid, "company" to company.uid, "addtime" to 1700000000L))
        // On the company side these give tvFavorite "1" (one saved resume) and tvDelivery "1" (one
        // interview), while tvInterview counts the two applications, giving "2".
        MineRoutes.resumeFavorites.add(mutableMapOf("uid" to company.uid, "resume_uid" to person.uid, "addtime" to 1700000000L))
        CompanyRoutes.interviews["1"] = mutableMapOf("did" to "1", "company" to company.uid, "person" to person.uid, "status" to 1)
    }

    /**
     * Requests carry Constant.token (see NetworkRulesTest), so the screens show whichever account
     * was logged in last; call this before launching any activity.
     */
    private fun login(account: Account) {
        val session = Store.session(account)
        Constant.token = session["token"]; Constant.refreshToken = session["refresh_token"]
        Constant.userId = account.uid; Constant.userType = account.utype
        Constant.approved = account.audit
    }

    /**
     * Settling after the click lets the click's work and any loads it starts finish before the
     * next assertion.
     */
    private fun tap(id: Int) {
        Host.find<View>(id).performClick()
        Host.settle()
    }

    private fun text(id: Int) = Host.find<TextView>(id).text.toString()

    /**
     * Resetting ShadowToast after a match means a later toast check cannot be satisfied by this
     * same, older toast.
     */
    private fun toast(text: String) {
        Host.waitFor { Host.toast() == text }
        ShadowToast.reset()
    }

    private fun openMine() {
        Host.launch(MainActivity::class.java)
        tap(R.id.tvTabMine)
    }

    /** The texts of a list's rows, by the id of a text in each row. */
    private fun rows(id: Int): List<String> {
        // Only attached children are read, so this sees the rows laid out on screen; rows without
        // a view of that id are dropped by mapNotNull.
        val list = Host.find<RecyclerView>(R.id.recyclerView)
        Host.settle()
        return (0 until list.childCount).mapNotNull { list.getChildAt(it).findViewById<TextView>(id)?.text?.toString() }
    }

    /**
     * The row is a child index among the attached views, not an adapter position.
     */
    private fun longPress(row: Int) {
        Host.find<RecyclerView>(R.id.recyclerView).getChildAt(row).performLongClick()
        Host.settle()
    }

    @Test
    fun aPersonsMineTabShowsCountsAndStatusAndRefreshesTheResume() {
        login(person)
        openMine()
        Host.waitFor { text(R.id.tvDelivery) == "2" }
        assertEquals(listOf("2", "1"), listOf(text(R.id.tvFavorite), text(R.id.tvInterview)))
        assertEquals("赵六", text(R.id.tvName))
        assertEquals("离职-随时到岗", text(R.id.tvStatus))

        // while the status list loads, the row only asks for it again
        Host.waitFor { tap(R.id.frameStatus); runCatching { Host.find<WheelView>(R.id.wvPayment) }.isSuccess }
        Host.find<WheelView>(R.id.wvPayment).currentItem = 2
        tap(R.id.tvConfirm)
        // The status is checked in the store first, so the later text check reads a saved value
        // rather than only the picker's choice.
        Host.waitFor { Store.resumes.getValue(person.uid)["current"] == "3" }
        assertEquals("在职-考虑机会", text(R.id.tvStatus))

        tap(R.id.tvRefresh)
        toast("简历刷新成功")
        assertTrue(Store.resumes.getValue(person.uid)["refreshtime"] != null)
    }

    @Test
    fun aPersonsApplicationsListShowsTheJobsHeAppliedTo() {
        login(person)
        openMine()
        Host.waitFor { text(R.id.tvDelivery) == "2" }
        tap(R.id.tvDelivery)
        // Both rows must be present before their order is checked: newest first, so 测试工程师 comes
        // before 安卓工程师.
        Host.waitFor { Host.top is DeliveryActivity && rows(R.id.txtJobTitle).size == 2 }
        assertEquals(listOf("测试工程师", "安卓工程师"), rows(R.id.txtJobTitle))
    }

    @Test
    fun savedJobsAndFollowedCompaniesListAndAreUnsaved() {
        login(person)
        openMine()
        Host.waitFor { text(R.id.tvFavorite) == "2" }
        tap(R.id.tvFavorite)
        Host.waitFor { Host.top is FavoriteActivity && rows(R.id.tvTitle) == listOf("安卓工程师") }
        // A long press only offers the action; tvCancel opens the confirmation dialog whose text
        // is checked, and tvConfirm sends the removal.
        longPress(0)
        tap(R.id.tvCancel)
        assertEquals("是否取消收藏?", text(R.id.tvContent))
        tap(R.id.tvConfirm)
        toast("取消收藏成功")
        Host.waitFor { MineRoutes.jobFavorites.isEmpty() && rows(R.id.tvTitle).isEmpty() }

        // The second tab lists followed companies; its long-press flow mirrors the saved-jobs one.
        Host.find<com.google.android.material.tabs.TabLayout>(R.id.tabLayout).getTabAt(1)!!.select()
        Host.waitFor { rows(R.id.tvCompanyName) == listOf("星河科技有限公司") }
        longPress(0)
        tap(R.id.tvCancel)
        tap(R.id.tvConfirm)
        toast("取消关注成功")
        Host.waitFor { MineRoutes.companyFollows.isEmpty() }
    }

    @Test
    fun aCompanysMineTabShowsCountsAndPlan() {
        login(company)
        openMine()
        Host.waitFor { text(R.id.tvName) == "星河科技" }
        // The posts count is the number of the company's jobs followed by the post_count string:
        // "2" plus that string.
        assertEquals("2" + Host.top!!.getString(R.string.post_count), text(R.id.tvIssue))
        assertEquals(listOf("2", "1", "1"), listOf(text(R.id.tvInterview), text(R.id.tvFavorite), text(R.id.tvDelivery)))
        assertEquals(View.VISIBLE, Host.find<View>(R.id.frameSetMeal).visibility)
    }

    @Test
    fun savedTalentsAndReceivedResumesListAndNotSuitableRemovesOne() {
        login(company)
        openMine()
        Host.waitFor { text(R.id.tvFavorite) == "1" }
        tap(R.id.tvFavorite)
        Host.waitFor { Host.top is FavoriteTalentActivity && rows(R.id.tvName) == listOf("赵六") }
        longPress(0)
        tap(R.id.tvCancel)
        toast("取消收藏成功")
        Host.waitFor { MineRoutes.resumeFavorites.isEmpty() && rows(R.id.tvName).isEmpty() }
        // Returns to the Mine tab so tvInterview can be tapped.
        Host.back()

        tap(R.id.tvInterview)
        Host.waitFor { Host.top is PendingActivity && rows(R.id.tvTalentName).size == 2 }
        longPress(0)
        tap(R.id.tvCancel)
        assertEquals("该人才是否暂时不合适岗位需求?", text(R.id.tvContent))
        // Confirming marks one application handled in the store, so the pending list drops from 2
        // rows to 1.
        tap(R.id.tvConfirm)
        toast("暂不合适")
        Host.waitFor { rows(R.id.tvTalentName).size == 1 }
        assertEquals(1, MineRoutes.applies.count { it["handled"] == true })
    }

    @Test
    fun aboutShowsTheVersionAndFeedbackIsSentAfterItsChecks() {
        login(person)
        openMine()
        tap(R.id.tvAbout)
        Host.waitFor { Host.top is AboutActivity }
        val app = Host.top!!
        // The expected text is the version_name label followed by the package's versionName, or by
        // nothing when versionName is null.
        assertEquals(app.getString(R.string.version_name) + app.packageManager.getPackageInfo(app.packageName, 0).versionName.orEmpty(), text(R.id.tvVersionName))
        Host.back()

        tap(R.id.tvFeedback)
        Host.waitFor { Host.top is FeedbackActivity }
        tap(R.id.tvSubmitFeedback)
        toast("请选择意见类型")
        tap(R.id.frameOpinion)
        // Wheel item 1 is sent as infotype "2", as the final assertion on MineRoutes.feedbacks
        // shows.
        Host.find<WheelView>(R.id.wvPayment).currentItem = 1
        tap(R.id.tvConfirm)
        tap(R.id.tvSubmitFeedback)
        toast("联系方式不能为空")
        Host.find<EditText>(R.id.etContact).setText("13700000002")
        Host.find<EditText>(R.id.etFeedback).setText("好")
        tap(R.id.tvSubmitFeedback)
        toast("请输入反馈内容（至少2位）")
        Host.find<EditText>(R.id.etFeedback).setText("希望增加夜间模式")
        tap(R.id.tvSubmitFeedback)
        Host.waitFor { Host.top is StatusPageActivity }
        assertEquals("反馈提交成功", text(R.id.tvStatus))
        assertEquals("我们将尽快处理", text(R.id.tvTips))
        assertTrue(Host.find<View>(R.id.ivStatus).isSelected)
        assertEquals(mapOf("uid" to person.uid, "infotype" to "2", "tel" to "13700000002", "feedback" to "希望增加夜间模式"), MineRoutes.feedbacks.single())
    }

    /** Plays WeChat's part: its answer to an authorization, sent to the app's callback activity as WeChat sends it. */
    private fun weChatAnswers(code: String?, err: Int = BaseResp.ErrCode.ERR_OK) {
        // Builds the SDK's SendAuth response and ships it through MMessageActV2 to this app's
        // package with the message token, the path WeChat's own answer takes to the callback
        // activity.
        val app = ApplicationProvider.getApplicationContext<Context>()
        val answer = SendAuth.Resp().apply { this.code = code; errCode = err }
        MMessageActV2.send(app, MMessageActV2.Args().apply {
            targetPkgName = app.packageName
            content = "weixin://sendresp"
            token = ConstantsAPI.Token.WX_TOKEN_VALUE_MSG
            bundle = Bundle().also {
                answer.toBundle(it)
                it.putString(ConstantsAPI.Token.WX_TOKEN_KEY, ConstantsAPI.Token.WX_TOKEN_VALUE_MSG)
            }
        })
        Host.settle()
    }

    /**
     * Turns WeChat down once: the reload on coming back shows the name [rename] changed meanwhile and
     * opens nothing. Then binds it with [code], which opens the notification screen.
     */
    private fun declineThenBind(rename: () -> Unit, name: String, code: String) {
        // rename runs after the tap and before the answer, so the name shown after coming back
        // proves the screen reloaded on return.
        tap(R.id.frameWeChatNotification)
        rename()
        // A null code with ERR_USER_CANCEL stands for the user declining; the test then expects
        // MainActivity to stay on top.
        weChatAnswers(null, BaseResp.ErrCode.ERR_USER_CANCEL)
        Host.waitFor { text(R.id.tvName) == name }
        assertTrue(Host.top is MainActivity)
        tap(R.id.frameWeChatNotification)
        weChatAnswers(code)
        toast("绑定成功")
        Host.waitFor { Host.top is WeChatNotificationActivity }
    }

    @Test
    fun weChatNoticesAreBoundWithWeChatsAnswerAndUnboundInSettings() {
        login(person)
        openMine()
        Host.waitFor { text(R.id.tvName) == "赵六" }
        declineThenBind({ Store.resumes.getValue(person.uid)["fullname"] = "赵小六" }, "赵小六", "wx-code-1")
        assertEquals("wx-code-1", MineRoutes.wechat[person.uid])
        // The notification screen receives a URL built from the API base, wechat_qr/ and the
        // user's uid.
        assertEquals(StandIn.apiUrl + "wechat_qr/" + person.uid, Host.top!!.intent.getStringExtra("EXTRA_KEY"))
        Host.back()

        tap(R.id.ivSettingStable)
        // frameWeChatBind is selected while an account is bound, and unbinding clears both that
        // state and MineRoutes.wechat.
        Host.waitFor { Host.top is SettingActivity && Host.find<View>(R.id.frameWeChatBind).isSelected }
        tap(R.id.frameWeChatBind)
        tap(R.id.tvConfirm)
        toast("解绑成功")
        Host.waitFor { !Host.find<View>(R.id.frameWeChatBind).isSelected }
        assertTrue(MineRoutes.wechat.isEmpty())
    }

    @Test
    fun aCompanysMineTabReloadsWhenShownAgainAndBindsWeChatOnceAllowed() {
        login(company)
        openMine()
        Host.waitFor { text(R.id.tvName) == "星河科技" }
        // hidden behind another tab it asks nothing; a post added meanwhile is counted when it shows again
        val asked = StandIn.answered.count { it.first == "user_info" }
        tap(R.id.tvTabHome)
        Thread.sleep(500)
        assertEquals(asked, StandIn.answered.count { it.first == "user_info" })
        // A third job added while the tab is hidden must show as "3" once the Mine tab is shown
        // again.
        Store.newId().let { Store.jobs[it] = mutableMapOf("id" to it, "uid" to company.uid, "jobs_name" to "产品经理") }
        tap(R.id.tvTabMine)
        Host.waitFor { text(R.id.tvIssue) == "3" + Host.top!!.getString(R.string.post_count) }

        declineThenBind({ Store.companies.getValue(company.uid)["short_name"] = "星河" }, "星河", "wx-code-2")
        assertEquals("wx-code-2", MineRoutes.wechat[company.uid])
    }

    @Test
    fun aPromoterFillsHisDetailsThenSeesHisCodeAndWhomHeBroughtIn() {
        val promoter = Store.newAccount("13700000003", "secret3", "2")
        val invitee = Store.newAccount("13700000004", "secret4", "2")
        // The invitee's referral has the later addtime (1700000100), so it is listed first, with
        // the phone masked as 137****0004.
        MineRoutes.referrals.add(mutableMapOf("from_uid" to promoter.uid, "uid" to person.uid, "addtime" to 1700000000L))
        MineRoutes.referrals.add(mutableMapOf("from_uid" to promoter.uid, "uid" to invitee.uid, "addtime" to 1700000100L))
        login(promoter)
        openMine()
        tap(R.id.tvInvite)
        Host.waitFor { Host.top is PromoterInformationActivity }
        tap(R.id.tvConfirm)
        // With the name empty, the toast repeats the field's own hint.
        toast(Host.find<EditText>(R.id.etName).hint.toString())
        Host.find<EditText>(R.id.etName).setText("钱七")
        tap(R.id.tvConfirm)
        toast("请选择性别")
        // Each pass taps the sex row again until a tap raises no toast, meaning the picker opened.
        // The first tvConfirm below closes that picker and the second submits the form.
        Host.waitFor { ShadowToast.reset(); tap(R.id.frameSex); Host.toast() == null }
        tap(R.id.tvConfirm)
        tap(R.id.tvConfirm)
        Host.waitFor { Host.top is TalentPromotionActivity && text(R.id.tvName) == "钱七" && Host.find<ImageView>(R.id.ivCode).drawable != null }
        assertEquals("钱七", MineRoutes.promoters.getValue(promoter.uid)["fullname"])

        val titleBar = Host.find<ViewGroup>(R.id.titleBar)
        (0 until titleBar.childCount).map { titleBar.getChildAt(it) }.first { (it as? TextView)?.text == "邀请记录" }.performClick()
        Host.settle()
        Host.waitFor { Host.top is InviteRecordActivity && rows(R.id.tvInvitee).size == 2 }
        assertEquals(listOf("137****0004", "137****0002"), rows(R.id.tvInvitee))
        // Of the two referred accounts only the person has a resume: all 2, none 1, registered 1.
        // Filtering by registered leaves one row, 已填写简历.
        assertEquals(listOf("2", "1", "1"), listOf(text(R.id.tvAll), text(R.id.tvNone), text(R.id.tvRegister)))
        tap(R.id.frameRegister)
        Host.waitFor { rows(R.id.tvStatus) == listOf("已填写简历") }
    }
}
