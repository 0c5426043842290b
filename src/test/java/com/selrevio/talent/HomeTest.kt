package com.selrevio.talent

import android.Manifest
import android.app.Dialog
import android.graphics.Bitmap
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.amap.api.location.AMapLocationClient
import com.chad.library.adapter.base.BaseQuickAdapter
import com.google.android.material.tabs.TabLayout
import com.selrevio.common.config.Constant
import com.selrevio.host.Host
import com.selrevio.standin.Account
import com.selrevio.standin.HomeRoutes
import com.selrevio.standin.MemberRoutes
import com.selrevio.standin.MessageRoutes
import com.selrevio.standin.MineRoutes
import com.selrevio.standin.StandIn
import com.selrevio.standin.Store
import com.selrevio.talent.entity.UploadEntity
import com.selrevio.talent.ui.complement.ApproveActivity
import com.selrevio.talent.ui.complement.PostSeekActivity
import com.selrevio.talent.ui.find.FindMoreActivity
import com.selrevio.talent.ui.home.AreaSelectionActivity
import com.selrevio.talent.ui.home.FilterActivity
import com.selrevio.talent.ui.home.HomeSearchActivity
import com.selrevio.talent.ui.home.company.CompanyDetailActivity
import com.selrevio.talent.ui.home.company.PostDetailActivity
import com.selrevio.talent.ui.home.person.PersonDetailActivity
import com.selrevio.talent.ui.home.person.ReportActivity
import com.selrevio.talent.ui.login.LoginActivity
import com.selrevio.talent.ui.main.MainActivity
import com.selrevio.talent.ui.message.ChatActivity
import com.selrevio.talent.ui.mine.interview.SelectPositionActivity
import java.io.File
import java.util.concurrent.ConcurrentHashMap
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class HomeTest {

    @Before
    fun setUp() {
        StandIn.start()
        StandIn.reset()
    }

    /**
     * Unix time in seconds, the unit job and resume refreshtime values use; job() subtracts whole
     * days from it, so daysAgo = 2 gives now - 172800.
     */
    private val now = System.currentTimeMillis() / 1000

    /** A company as its approval form and the admin's approval leave it. */
    private fun company(phone: String, name: String): Account = Store.newAccount(phone, "secret1", "1").also {
        // Approval is recorded twice, on the account and on the company record; the approval test
        // later flips both to "1" to approve a company that filled in the form.
        it.audit = "1"
        // short_name is the first two characters of the name, so "深圳星辰科技有限公司" gets "深圳". district
        // "111" is the same code the first job and resume use.
        Store.companies[it.uid] = ConcurrentHashMap(mapOf("uid" to it.uid, "companyname" to name, "short_name" to name.take(2),
            "nature" to "1", "scale" to "2", "trade" to "1", "district" to "111", "telephone" to phone, "contact" to "王经理", "audit" to "1"))
    }

    /** A job as the company's posting form sends it. */
    private fun job(company: Account, name: String, district: String, education: String, daysAgo: Long = 0, stick: Int = 0) =
        Store.newId().also {
            // The key is a fresh id, which also returns to the caller. refreshtime and stick drive
            // list order: in the first test the stuck job (stick = 1) leads the default order even
            // though it is the oldest, while tab 1 orders purely by refresh time, newest first.
            // jobcategory "1.11.111" equals the seeded resume's intention_jobs_id.
            Store.jobs[it] = ConcurrentHashMap(mapOf("id" to it, "uid" to company.uid, "jobs_name" to name, "jobcategory" to "1.11.111",
                "nature" to "1", "district" to district, "minwage" to "8000", "maxwage" to "12000", "education" to education,
                "experience" to "2", "contents" to "负责$name", "refreshtime" to now - daysAgo * 86400, "stick" to stick, "display" to "1"))
        }

    /**
     * Booting Host comes before the session is written, and the token pair, uid and type all go
     * into Constant, which the app reads as the signed-in user. When a test logs in twice, the
     * last call decides who is signed in; resumes seeded by earlier calls stay in the store.
     */
    private fun login(account: Account, created: Boolean = false) {
        Host.boot()
        Store.session(account).let { Constant.token = it["token"]; Constant.refreshToken = it["refresh_token"] }
        Constant.userId = account.uid
        Constant.userType = account.utype
        // With created = true the person already has a resume, and the app is told so through
        // isCreate and Constant.create; without it, applying first opens the job-intention form
        // (see personCreatesTheJobIntentionBeforeApplying).
        if (created) {
            Store.resumes[account.uid] = ConcurrentHashMap(mapOf("id" to Store.newId(), "uid" to account.uid, "fullname" to "李明",
                "intention_jobs_id" to "1.11.111", "district" to "111", "wage" to "3", "education" to "2", "experience" to "2",
                "current" to "1", "nature" to "1", "refreshtime" to now))
            account.isCreate = "1"
            Constant.create = "1"
        }
    }

    /**
     * Settling after the click lets the resulting network call, screen change or dialog run before
     * the next lookup.
     */
    private fun tap(id: Int) {
        Host.find<View>(id).performClick()
        Host.settle()
    }

    /**
     * Sets the text directly, without key events or settling; the following tap's settle lets any
     * listeners react.
     */
    private fun type(id: Int, text: String) = Host.find<EditText>(id).setText(text)

    /**
     * Waits until the most recent toast has exactly this text, so a validation message is checked
     * only after the tap that caused it.
     */
    private fun toast(text: String) = Host.waitFor { Host.toast() == text }

    private fun text(id: Int) = Host.find<TextView>(id).text.toString()

    /** The shown view with this id on the top activity (hidden tabs keep views with the same ids). */
    @Suppress("UNCHECKED_CAST")
    private fun <T : View> shown(id: Int): T {
        // Depth-first walk over the view tree, built lazily, so firstOrNull stops at the first
        // match.
        fun all(v: View): Sequence<View> = sequenceOf(v) +
            ((v as? ViewGroup)?.let { g -> (0 until g.childCount).asSequence().flatMap { all(g.getChildAt(it)) } } ?: emptySequence())
        var found: View? = null
        // isShown skips views with the same id inside hidden tabs or fragments. The walk is
        // repeated until such a view appears, which covers screens that are still inflating.
        Host.waitFor { found = all(Host.top!!.window.decorView).firstOrNull { it.id == id && it.isShown }; found != null }
        return found as T
    }

    /**
     * Returns the adapter's backing list rather than the rows on screen, so it includes items not
     * yet laid out. The cast assumes the RecyclerView uses a BaseQuickAdapter holding T.
     */
    @Suppress("UNCHECKED_CAST")
    private fun <T> rows(id: Int) = (shown<RecyclerView>(id).adapter as BaseQuickAdapter<T, *>).data

    /**
     * Defaults to the main list id, which the home, search and company screens share.
     */
    private fun names(id: Int = R.id.recyclerView) = rows<com.selrevio.talent.entity.home.JobInfo>(id).map { it.jobs_name }

    private fun row(rv: RecyclerView, position: Int): View {
        // A view holder exists only once the row has been laid out, so each retry idles briefly to
        // let layout run before checking again.
        Host.waitFor { Host.idle(20); rv.findViewHolderForAdapterPosition(position) != null }
        return rv.findViewHolderForAdapterPosition(position)!!.itemView
    }

    /**
     * Finds the visible list first, so a same-id list on a hidden tab is never clicked.
     */
    private fun tapRow(id: Int, position: Int) {
        row(shown(id), position).performClick()
        Host.settle()
    }

    /** Confirms the open option picker (a dialog) with its first choices. */
    private fun submitPicker() {
        // The picker dialog is found through Robolectric's latest-dialog shadow. Its confirm
        // button is looked up by the tag "submit", since that is how the dialog's view tree
        // exposes it here.
        Host.waitFor { ShadowDialog.getLatestDialog()?.isShowing == true }
        (ShadowDialog.getLatestDialog() as Dialog).window!!.decorView.findViewWithTag<View>("submit").performClick()
        Host.settle()
    }

    /** Opens a single-wheel picker and confirms its first choice. */
    private fun pick(frame: Int) {
        // a list not loaded yet is asked for again and the tap must be repeated
        Host.waitFor(java.time.Duration.ofSeconds(30)) { tap(frame); runCatching { Host.find<View>(R.id.wvPayment) }.isSuccess }
        // Confirms the wheel's current, first, entry.
        tap(R.id.tvConfirm)
        // Lets the picker close and the chosen value reach the form before the next validation
        // tap.
        Host.idle(600)
    }

    /** Confirms the tips popup on screen. */
    private fun confirmTips() {
        // Host.find fails when the view is absent (pick relies on this through runCatching), so a
        // missing popup fails here rather than tapping an unrelated tvConfirm.
        Host.find<View>(R.id.tvContent)
        tap(R.id.tvConfirm)
        Host.idle(600)
    }

    /**
     * Writes a real 8x8 PNG to a temp file so the upload calls receive a readable image path.
     */
    private fun image(): String = File.createTempFile("img", ".png").also { file ->
        file.outputStream().use { Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
    }.path

    @Test
    fun guestBrowsesJobsByOrderCityAndFilterAndMustLogInToApply() {
        val c = company("13900000001", "深圳星辰科技有限公司")
        // Seed order and ages give three distinct orders: default (stick first, then newest)
        // Android, 销售, 后端; tab 1 (newest first) 销售, 后端, Android.
        job(c, "Android开发", "111", "2", daysAgo = 2, stick = 1)
        job(c, "后端开发", "112", "3", daysAgo = 1)
        job(c, "销售代表", "211", "1")
        Host.launch(MainActivity::class.java)
        // No login here, so the lists are the guest's view.
        Host.waitFor { names() == listOf("Android开发", "销售代表", "后端开发") }

        Host.find<TabLayout>(R.id.tabOrder).getTabAt(1)!!.select()
        Host.waitFor { names() == listOf("销售代表", "后端开发", "Android开发") }

        tap(R.id.tvCity)
        Host.waitFor { Host.top is AreaSelectionActivity }
        // The second province row and its second city, shown afterwards as 深圳市; only the jobs in
        // districts 111 and 112 remain, still in tab 1's newest-first order.
        tapRow(R.id.recyclerView, 1)
        tapRow(R.id.rvCity, 1)
        tap(R.id.tvConfirm)
        Host.waitFor { Host.top is MainActivity && names() == listOf("后端开发", "Android开发") }
        assertEquals("深圳市", text(R.id.tvCity))

        tap(R.id.tvFilter)
        Host.waitFor { Host.top is FilterActivity }
        // The filter screen is a list of option groups. Row 2 holds the education choices, and its
        // own row 2 is the third option, as the inline note lists.
        val education = row(Host.find(R.id.recyclerView), 2).findViewById<RecyclerView>(R.id.rvSort)
        row(education, 2).performClick() // 不限, 初中, 高中
        tap(R.id.tvConfirm)
        // With the education filter on top of the city, only Android开发 is expected to remain.
        Host.waitFor { Host.top is MainActivity && names() == listOf("Android开发") }

        tapRow(R.id.recyclerView, 0)
        Host.waitFor { Host.top is PostDetailActivity && text(R.id.tvName) == "Android开发" }
        // tvLeft is the apply button; a guest who taps it is sent to LoginActivity instead of
        // applying.
        tap(R.id.tvLeft)
        Host.waitFor { Host.top is LoginActivity }
    }

    @Test
    fun personReportsSavesAppliesThenDropsAJob() {
        val c = company("13900000001", "深圳星辰科技有限公司")
        val id = job(c, "Android开发", "111", "2")
        job(c, "后端开发", "112", "3", daysAgo = 1)
        val me = Store.newAccount("13800000001", "secret1", "2")
        login(me, created = true)
        Host.launch(MainActivity::class.java)
        // Both seeded jobs are listed before the test opens the first one.
        Host.waitFor { names().size == 2 }
        tapRow(R.id.recyclerView, 0)
        Host.waitFor { Host.top is PostDetailActivity && text(R.id.tvCompanyName) == "深圳星辰科技有限公司" }

        tap(R.id.ivCollect)
        toast("收藏成功")
        tap(R.id.ivReport)
        Host.waitFor { Host.top is ReportActivity }
        // The report form checks the reason before the description, so the two error toasts come
        // in this order.
        tap(R.id.tvConfirm)
        toast("请选择举报原因")
        pick(R.id.frameReason)
        tap(R.id.tvConfirm)
        toast("请填写内容")
        type(R.id.etDesc, "电话打不通")
        tap(R.id.tvConfirm)
        toast("提交成功")
        Host.waitFor { Host.top is PostDetailActivity }

        // Applying asks for confirmation, and the popup text is checked before it is confirmed.
        tap(R.id.tvLeft)
        assertEquals("确认投递简历?", text(R.id.tvContent))
        confirmTips()
        toast("投递成功")
        // After applying, the same left button becomes the "not interested" action.
        Host.waitFor { text(R.id.tvLeft) == Host.top!!.getString(R.string.uninterested) }
        tap(R.id.tvLeft)
        confirmTips()
        toast("操作成功")
        // Marking the job as not interested closes the detail, and the home list no longer
        // contains it.
        Host.waitFor { Host.top is MainActivity && names() == listOf("后端开发") }
        val job = Store.jobs.getValue(id)
        // Verifies the store side: the favourite and the application both exist for this user and
        // job, the uid is in the job's uninterested set, and exactly one report with the typed
        // content is stored.
        listOf(MineRoutes.jobFavorites, MineRoutes.applies).forEach { list -> assertTrue(list.any { it["uid"] == me.uid && it["jobs_id"] == id }) }
        assertTrue(me.uid in job["uninterested_uids"] as Set<*>)
        assertEquals("电话打不通", (job["reports"] as List<Map<*, *>>).single()["content"])
    }

    @Test
    fun personFollowsTheCompanyOfAJobAndUndoesNotInterestedFromItsJobs() {
        val c = company("13900000001", "深圳星辰科技有限公司")
        val dropped = job(c, "Android开发", "111", "2", daysAgo = 1)
        job(c, "后端开发", "112", "3")
        val me = Store.newAccount("13800000001", "secret1", "2")
        login(me, created = true)
        // The older job is marked not interested before any screen opens, as if done earlier.
        Store.jobs.getValue(dropped)["uninterested_uids"] = ConcurrentHashMap.newKeySet<String>().apply { add(me.uid) }
        // The store holds just these two jobs, so the key that is not dropped is 后端开发.
        Host.launch(PostDetailActivity::class.java, android.content.Intent().putExtra("EXTRA_KEY", Store.jobs.keys.first { it != dropped }))
        Host.waitFor { text(R.id.tvName) == "后端开发" }
        tap(R.id.frameCompany)
        // The company screen counts both jobs, including the one this user dropped.
        Host.waitFor { Host.top is CompanyDetailActivity && text(R.id.tvNumber) == "2" }
        assertEquals("深圳星辰科技有限公司", text(R.id.tvName))
        tap(R.id.ivCollect)
        toast("关注成功")
        assertTrue(MineRoutes.companyFollows.any { it["uid"] == me.uid && it["company"] == c.uid })

        // Company job lists are newest first, so row 1 is the older, dropped job.
        tapRow(R.id.rvJob, 1)
        Host.waitFor { Host.top is PostDetailActivity && text(R.id.tvRight) == Host.top!!.getString(R.string.uninterested_cancel) }
        // While a job is marked not interested, the apply button is hidden and the right button
        // offers to undo.
        assertEquals(View.GONE, Host.top!!.findViewById<View>(R.id.tvLeft).visibility)
        tap(R.id.tvRight)
        toast("操作成功")
        // Undoing brings the apply button back, and the store set becomes empty.
        Host.waitFor { Host.top!!.findViewById<View>(R.id.tvLeft).visibility == View.VISIBLE }
        assertTrue((Store.jobs.getValue(dropped)["uninterested_uids"] as Set<*>).isEmpty())
    }

    @Test
    fun personCreatesTheJobIntentionBeforeApplying() {
        val id = job(company("13900000001", "深圳星辰科技有限公司"), "Android开发", "111", "2")
        val me = Store.newAccount("13800000001", "secret1", "2")
        login(me)
        Host.launch(PostDetailActivity::class.java, android.content.Intent().putExtra("EXTRA_KEY", id))
        Host.waitFor { text(R.id.tvName) == "Android开发" }
        // Without a created resume, applying opens the job-intention form first.
        tap(R.id.tvLeft)
        Host.waitFor { Host.top is PostSeekActivity }
        tap(R.id.tvConfirm)
        // An empty name is rejected with the field's own hint as the toast.
        toast(Host.find<EditText>(R.id.etName).hint.toString())
        type(R.id.etName, "李明")
        tap(R.id.tvConfirm)
        toast("请选择职位")
        // Post and area use the multi-column picker dialog, the rest use the single-wheel popup;
        // nature is left out on purpose so its message can be checked.
        tap(R.id.framePost); submitPicker()
        tap(R.id.frameArea); submitPicker()
        listOf(R.id.frameWage, R.id.frameEducation, R.id.frameExperience, R.id.frameStatus).forEach { pick(it) }
        tap(R.id.tvConfirm)
        toast("请选择工作性质")
        pick(R.id.frameNature)
        tap(R.id.tvConfirm)
        toast("保存成功")
        Host.waitFor { Host.top is PostDetailActivity }
        // Saving the intention sets the created flag and stores the first choices of the pickers,
        // so the second apply tap goes straight to the confirmation.
        assertEquals("1", Constant.create)
        assertEquals(mapOf("fullname" to "李明", "intention_jobs_id" to "1.11.111", "district" to "111"),
            Store.resumes.getValue(me.uid).filterKeys { it in setOf("fullname", "intention_jobs_id", "district") })
        tap(R.id.tvLeft)
        confirmTips()
        toast("投递成功")
    }

    @Test
    fun companyPassesTheApprovalChecksAndOnceApprovedOpensATalent() {
        // The person is seeded first so there is a resume for the company to open once approved;
        // the company then signs in last and has no company record yet.
        val person = Store.newAccount("13800000001", "secret1", "2")
        login(person, created = true)
        val me = Store.newAccount("13900000002", "secret1", "1")
        login(me)
        Host.launch(MainActivity::class.java)
        Host.waitFor { text(R.id.tvStatus) == Host.top!!.getString(R.string.approve_edit) }
        tap(R.id.tvConfirm)
        Host.waitFor { Host.top is ApproveActivity }
        // The form's view model is used directly for uploads, bypassing the image chooser.
        val form = Host.top as ApproveActivity
        // Each check taps save and waits for the next missing-field message, so the calls below
        // follow the form's validation order exactly.
        fun check(message: String) { tap(R.id.tvConfirm); toast(message) }
        check("请上传企业logo")
        form.viewModel.uploadCompany(mutableListOf(UploadEntity(path = image())))
        Host.waitFor { form.viewModel.companyLiveData.value != null }
        check(Host.find<EditText>(R.id.etName).hint.toString())
        type(R.id.etName, "深圳星辰科技有限公司")
        // This message is the field's hint followed by the label string, not the hint alone.
        check(Host.find<EditText>(R.id.etCorporateContact).hint.toString() + form.getString(R.string.corporate_contact))
        type(R.id.etCorporateContact, "王经理")
        check(form.getString(R.string.mobile_hint))
        type(R.id.etContactMobile, "13900000002")
        check(Host.find<EditText>(R.id.etShortName).hint.toString())
        type(R.id.etShortName, "星辰")
        check("请选择企业性质")
        pick(R.id.frameNature)
        check("请选择企业规模")
        pick(R.id.frameScale)
        check("请选择所属行业")
        pick(R.id.frameTrade)
        check("请选择地区")
        tap(R.id.frameArea); submitPicker()
        check("请上传营业执照")
        form.viewModel.uploadLicense(mutableListOf(UploadEntity(path = image())))
        Host.waitFor { form.viewModel.licenseLiveData.value != null }
        check("保存成功")
        // After saving, the home status shows the approval as in progress and the company record
        // holds the typed name.
        Host.waitFor { Host.top is MainActivity && text(R.id.tvStatus) == Host.top!!.getString(R.string.approve_ing) }
        assertEquals("深圳星辰科技有限公司", Store.companies.getValue(me.uid)["companyname"])

        // Marks both approval fields as an admin approval would; the relaunch then shows the
        // approved home.
        me.audit = "1"; Store.companies.getValue(me.uid)["audit"] = "1" // the site approves it
        Host.launch(MainActivity::class.java)
        // The gift popup must be present and confirmed before the talent list can be used.
        Host.find<View>(R.id.tvReceive) // the membership gift popup
        tap(R.id.tvConfirm)
        Host.waitFor { rows<com.selrevio.talent.entity.home.ResumeInfo>(R.id.recyclerView).map { it.fullname } == listOf("李明") }
        tapRow(R.id.recyclerView, 0)
        Host.waitFor { Host.top is PersonDetailActivity && text(R.id.tvName) == "李明" }
    }

    @Test
    fun aGuestSearchesJobsAndTheKeyIsKeptInTheHistoryUntilCleared() {
        val c = company("13900000001", "深圳星辰科技有限公司")
        job(c, "Android开发", "111", "2")
        job(c, "销售代表", "111", "2")
        Host.launch(HomeSearchActivity::class.java)
        type(R.id.etSearchKey, "Android")
        // The search runs on the keyboard's search action, not on a button.
        Host.find<EditText>(R.id.etSearchKey).onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        Host.waitFor { names() == listOf("Android开发") }

        // Reopening the search screen shows stored keys, newest first.
        Host.launch(HomeSearchActivity::class.java)
        Host.waitFor { rows<String>(R.id.rvSearchHistory) == listOf("Android") }
        // a key with a space and punctuation is read back as it was typed
        type(R.id.etSearchKey, "销售 代表, 急聘!")
        Host.find<EditText>(R.id.etSearchKey).onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        Host.launch(HomeSearchActivity::class.java)
        Host.waitFor { rows<String>(R.id.rvSearchHistory) == listOf("销售 代表, 急聘!", "Android") }
        tap(R.id.tvDelete)
        // Clearing the history asks for confirmation first.
        confirmTips()
        Host.waitFor { rows<String>(R.id.rvSearchHistory).isEmpty() }
    }

    @Test
    fun anApprovedCompanySearchesTalents() {
        val me = company("13900000001", "深圳星辰科技有限公司")
        listOf("13800000001", "13800000002").forEach { login(Store.newAccount(it, "secret1", "2"), created = true) }
        // Renames the last resume in the store's value order, so exactly one talent matches the
        // search key.
        Store.resumes.values.last()["fullname"] = "王强"
        login(me)
        // Set directly so the search treats this company as approved and searches talents rather
        // than jobs.
        Constant.approved = "1"
        Host.launch(HomeSearchActivity::class.java)
        type(R.id.etSearchKey, "王强")
        Host.find<EditText>(R.id.etSearchKey).onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        Host.waitFor { rows<com.selrevio.talent.entity.home.ResumeInfo>(R.id.recyclerView).map { it.fullname } == listOf("王强") }
    }

    @Test
    fun companyGetsATalentsResumeThenChatsAboutAPostItChooses() {
        val me = company("13900000001", "深圳星辰科技有限公司")
        val post = job(me, "Android开发", "111", "2")
        val person = Store.newAccount("13800000001", "secret1", "2")
        login(person, created = true)
        login(me)
        // The person screen is opened by resume id, not by uid.
        Host.launch(PersonDetailActivity::class.java, android.content.Intent().putExtra("EXTRA_KEY", Store.resumes.getValue(person.uid)["id"] as String))
        Host.waitFor { text(R.id.tvName) == "李明" }
        tap(R.id.ivCollect)
        Host.waitFor { MineRoutes.resumeFavorites.any { it["uid"] == me.uid && it["resume_uid"] == person.uid } }
        // Getting the resume is confirmed through the tips popup, and afterwards the left button
        // turns into the interview invitation.
        tap(R.id.tvLeft)
        confirmTips()
        Host.waitFor { text(R.id.tvLeft) == Host.top!!.getString(R.string.invite_interview) }
        // Getting the resume is expected to leave 4 download credits on the company's plan.
        assertEquals(4, MemberRoutes.meal(me.uid)["download_resume_num"])

        // Starting a chat asks the company to pick one of its posts; the chosen post becomes the
        // chat's job id and the chat count on the plan is expected to be 4.
        tap(R.id.tvRight)
        confirmTips()
        Host.waitFor { Host.top is SelectPositionActivity }
        tapRow(R.id.rvPosition, 0)
        tap(R.id.tvConfirm)
        Host.waitFor { Host.top is ChatActivity }
        assertEquals(post, MessageRoutes.chatWith(person.uid, me.uid)!!.jobId)
        assertEquals(4, MemberRoutes.meal(me.uid)["chats"])
    }

    @Test
    fun personCopiesAJobsShareLinkAndStartsAChatAboutIt() {
        val c = company("13900000001", "深圳星辰科技有限公司")
        val id = job(c, "Android开发", "111", "2")
        val me = Store.newAccount("13800000001", "secret1", "2")
        login(me, created = true)
        Host.launch(PostDetailActivity::class.java, android.content.Intent().putExtra("EXTRA_KEY", id))
        Host.waitFor { text(R.id.tvName) == "Android开发" }
        tap(R.id.ivShare)
        tap(R.id.weibo)
        val clipboard = Host.top!!.getSystemService(android.content.ClipboardManager::class.java)
        assertEquals("${StandIn.apiUrl}share/job/$id", clipboard.primaryClip!!.getItemAt(0).text.toString())
        // The right button opens a chat with the job's company, recorded against this job id.
        tap(R.id.tvRight)
        Host.waitFor { Host.top is ChatActivity }
        assertEquals(id, MessageRoutes.chatWith(me.uid, c.uid)!!.jobId)
    }

    @Test
    fun findTabShowsBannerStarEmployersAndNewsPagedByCategory() {
        val c = company("13900000001", "深圳星辰科技有限公司")
        // The alias decides where an ad appears: the discover-top banner, or the star-employer row
        // that links to the company by id.
        HomeRoutes.ads.add(mapOf("alias" to "app_discover_top", "content" to "banner.png", "url" to "https://news.example/1", "jump_type" to 1))
        HomeRoutes.ads.add(mapOf("alias" to "QS_star_employer", "content" to "logo.png", "company_id" to c.uid, "jump_type" to 3))
        HomeRoutes.newsCategories.addAll(listOf(mapOf("id" to "1", "categoryname" to "求职"), mapOf("id" to "2", "categoryname" to "职场")))
        // One article in category 2 and twelve in category 1, so category 1 needs a second page
        // and category 2 fits on one.
        HomeRoutes.news.add(mapOf("cid" to "2", "type_name" to "职场", "title" to "升职记", "url" to "https://news.example/0", "type" to 1))
        (1..12).forEach { HomeRoutes.news.add(mapOf("cid" to "1", "type_name" to "求职", "title" to "求职指南$it", "url" to "https://news.example/$it", "type" to 1)) }
        Host.launch(MainActivity::class.java)
        tap(R.id.tvTabFind)
        // The find tab shows the single star employer and a first page of 10 articles out of 13.
        Host.waitFor { rows<Any>(R.id.rvCompany).size == 1 && rows<Any>(R.id.recyclerView).size == 10 }
        assertEquals(View.VISIBLE, Host.find<View>(R.id.banner).visibility)
        tapRow(R.id.rvCompany, 0)
        Host.waitFor { Host.top is CompanyDetailActivity && text(R.id.tvName) == "深圳星辰科技有限公司" }
        Host.back()

        tap(R.id.tvMore)
        // Three tabs for two categories; tab 1 is 求职, checked by the absence of 升职记.
        Host.waitFor { Host.top is FindMoreActivity && Host.find<TabLayout>(R.id.tabLayout).tabCount == 3 }
        Host.find<TabLayout>(R.id.tabLayout).getTabAt(1)!!.select()
        Host.waitFor { rows<com.selrevio.talent.entity.find.NewsInfo>(R.id.recyclerView).let { it.size == 10 && it.none { n -> n.title == "升职记" } } }
        // Scrolling to the end loads the next page; it is repeated until all 12 category-1
        // articles are present.
        Host.waitFor {
            shown<RecyclerView>(R.id.recyclerView).run { scrollToPosition(adapter!!.itemCount - 1) }
            Host.idle(20); rows<com.selrevio.talent.entity.find.NewsInfo>(R.id.recyclerView).size == 12
        }
        Host.find<TabLayout>(R.id.tabLayout).getTabAt(2)!!.select()
        Host.waitFor { rows<com.selrevio.talent.entity.find.NewsInfo>(R.id.recyclerView).map { it.title } == listOf("升职记") }
    }

    @Test
    fun aCompanysDetailLoadsItsJobsPageByPage() {
        val c = company("13900000001", "深圳星辰科技有限公司")
        // Job n is n days old, so newest-first order is 职位1 through 职位12, the same as this list.
        val all = (1..12).map { job(c, "职位$it", "111", "2", daysAgo = it.toLong()); "职位$it" }
        Host.launch(CompanyDetailActivity::class.java, android.content.Intent().putExtra("EXTRA_KEY", c.uid))
        Host.waitFor { text(R.id.tvNumber) == "12" }
        // Scrolls to the last loaded job until paging has fetched all 12 in order.
        Host.waitFor {
            shown<RecyclerView>(R.id.rvJob).run { scrollToPosition(adapter!!.itemCount - 1) }
            Host.idle(20); names(R.id.rvJob) == all
        }
    }

    @Test
    fun theAreaScreenReleasesItsLocationClientWhenItClosesWithoutAFix() {
        Host.boot()
        // With location permission granted, the screen starts its location client on open.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
        val screen = Host.launch(AreaSelectionActivity::class.java)
        // The client is a private field, so it is read by reflection.
        val client = AreaSelectionActivity::class.java.getDeclaredField("mLocationClient").apply { isAccessible = true }
        Host.waitFor { (client.get(screen) as AMapLocationClient?)?.isStarted == true }
        tap(R.id.tvConfirm)
        Host.waitFor { screen.isDestroyed }
        // Closing the screen before a location arrives must leave the client stopped.
        assertFalse((client.get(screen) as AMapLocationClient).isStarted)
    }

    @Test
    fun aRemovedJobShowsTheEmptyDetail() {
        // No job has this id, so the detail call finds nothing.
        Host.launch(PostDetailActivity::class.java, android.content.Intent().putExtra("EXTRA_KEY", "404"))
        Host.waitFor { Host.find<View>(R.id.flEmpty).visibility == View.VISIBLE }
        // The empty view replaces the detail, and the apply and chat bar is hidden.
        assertEquals(View.GONE, Host.find<View>(R.id.frameBottom).visibility)
    }
}
