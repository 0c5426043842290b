/*
 * Runs company-side flows under Robolectric against StandIn, whose Store is seeded directly and
 * inspected after each flow. setUp resets it, creates a company account with a full profile and
 * signs that account in. Each test then launches a screen through Host and taps, types and picks
 * as a user would. It waits for toasts or text, then checks both the screen and the stored
 * records. Two tests switch to a job seeker and back midway with signIn.
 */
package com.selrevio.talent

import android.Manifest
import android.view.View
import android.view.ViewGroup
import android.view.WindowManagerGlobal
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.contrarywind.view.WheelView
import com.selrevio.common.config.Constant
import com.selrevio.common.widget.TitleBar
import com.selrevio.host.Host
import com.selrevio.standin.Account
import com.selrevio.standin.CompanyRoutes
import com.selrevio.standin.ResumeRoutes
import com.selrevio.standin.StandIn
import com.selrevio.standin.Store
import com.selrevio.talent.ui.home.company.CompanyDetailActivity
import com.selrevio.talent.ui.mine.company.CompanyActivity
import com.selrevio.talent.ui.mine.company.CompanyModifyActivity
import com.selrevio.talent.ui.mine.interview.InterviewActivity
import com.selrevio.talent.ui.mine.interview.InterviewCancelActivity
import com.selrevio.talent.ui.mine.interview.InterviewInfoActivity
import com.selrevio.talent.ui.mine.interview.InterviewInviteActivity
import com.selrevio.talent.ui.mine.interview.InviteInterviewActivity
import com.selrevio.talent.ui.mine.interview.PersonInterviewInfoActivity
import com.selrevio.talent.ui.mine.post.PostManageActivity
import com.selrevio.talent.ui.mine.post.PostNewActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class CompanyTest {

    /**
     * The signed-in company, rebuilt before every test.
     */
    private lateinit var company: Account

    @Before
    fun setUp() {
        StandIn.start()
        // Resetting after start clears what an earlier test left in Store, so each test sees only
        // what setUp and the test itself add.
        StandIn.reset()
        company = Store.newAccount("13900000001", "secret1", "1").apply { isCreate = "1"; audit = "1" }
        // The seeded profile that the CompanyActivity tests wait for; its contents and short name
        // are the first things they read back.
        Store.companies[company.uid] = mutableMapOf(
            "uid" to company.uid, "companyname" to "星辰科技有限公司", "short_name" to "星辰", "logo" to "http://127.0.0.1/l.png",
            "logo_path" to "l.png", "nature" to "1", "nature_cn" to "民营", "scale" to "2", "scale_cn" to "20-99人", "trade" to "3",
            "trade_cn" to "互联网", "district" to "1.2.3", "district_cn" to "深圳", "contents" to "做软件", "contact" to "王经理",
            "mobile" to "13900000001", "address" to "科技园1号"
        )
        signIn(company)
    }

    private fun signIn(account: Account) {
        Host.boot()
        val session = Store.session(account)
        // Switching the acting account only reboots Host and rewrites these Constant fields, using
        // tokens from Store's session for that account.
        Constant.token = session["token"]; Constant.refreshToken = session["refresh_token"]
        Constant.userId = account.uid; Constant.userType = account.utype
    }

    private fun text(id: Int) = Host.find<TextView>(id).text.toString()
    private fun type(id: Int, text: String) = Host.find<EditText>(id).setText(text)
    private fun tap(id: Int) = Host.find<View>(id).performClick().also { Host.settle() }
    /**
     * A waitFor timeout arrives as an IllegalStateException and is rethrown as an AssertionError
     * that names both the wanted toast and the shown toast.
     */
    private fun toast(text: String) = try { Host.waitFor { Host.toast() == text } } catch (e: IllegalStateException) { throw AssertionError("wanted $text, toast ${Host.toast()}, ${e.message}") }
    /**
     * Clicks the TitleBar's child at index 2, which the post test uses both to open the new-post
     * form and to open the close and delete choices.
     */
    private fun titleRight() = (Host.find<TitleBar>(R.id.titleBar).getChildAt(2) as View).performClick().also { Host.settle() }

    private fun row(index: Int, long: Boolean = false) {
        lateinit var list: RecyclerView
        // Waits until the adapter holds more than index rows and finds the list again on each try,
        // since the screen can change while waiting.
        Host.waitFor { list = Host.find(R.id.recyclerView); (list.adapter as BaseQuickAdapter<*, *>).data.size > index }
        list.findViewHolderForAdapterPosition(index)!!.itemView.let { if (long) it.performLongClick() else it.performClick() }
        Host.settle()
    }

    /**
     * Every shown window root, which includes popups and dialogs outside the activity's own view
     * tree.
     */
    private fun roots() = WindowManagerGlobal.getInstance().let { wm -> wm.viewRootNames.mapNotNull { wm.getRootView(it) } }.filter { it.isShown }

    /** Confirms the option or time picker on screen, after moving its first wheel to [first]. */
    private fun pick(first: Int = 0) {
        Host.waitFor { roots().any { it.findViewWithTag<View>("submit") != null } }
        // roots() may list more than one picker; the last one holding a submit tag is used.
        val submit = roots().last { it.findViewWithTag<View>("submit") != null }.findViewWithTag<View>("submit")
        (((submit.parent.parent as ViewGroup).getChildAt(1) as ViewGroup).getChildAt(0) as WheelView).currentItem = first
        submit.performClick()
        Host.settle()
    }

    /** Opens the list picker behind [frame] and confirms its first item; while the list loads, the row only asks for it again. */
    private fun pickFromList(frame: Int) {
        // Each try taps again and looks for wvPayment; a failed lookup is caught by runCatching
        // and simply counts as another try.
        Host.waitFor { tap(frame); runCatching { Host.find<View>(R.id.wvPayment) }.isSuccess }
        tap(R.id.tvConfirm)
    }

    @Test
    fun companyEditsItsIntroductionAndContactAndSeesThemOnItsProfile() {
        Host.launch(CompanyActivity::class.java)
        // Waits until the seeded profile text shows, so the tap below acts on a loaded screen.
        Host.waitFor { text(R.id.tvIntroduce) == "做软件" }
        tap(R.id.tvIntroduceTitle)
        // An empty introduction is refused, and the toast expected is exactly the field's hint.
        type(R.id.etIntroduce, "")
        tap(R.id.tvConfirm)
        toast(Host.find<EditText>(R.id.etIntroduce).hint.toString())
        type(R.id.etShort, "一句话")
        type(R.id.etIntroduce, "专注招聘软件十年")
        tap(R.id.tvConfirm)
        // Both conditions are needed, because being back on CompanyActivity alone does not yet
        // mean the new text is shown.
        Host.waitFor { Host.top is CompanyActivity && text(R.id.tvIntroduce) == "专注招聘软件十年" }
        assertEquals("一句话", text(R.id.tvShortIntroduce))

        tap(R.id.tvContact)
        type(R.id.etName, "")
        tap(R.id.tvConfirm)
        toast("请输入" + Host.top!!.getString(R.string.contact_person))
        type(R.id.etName, "李主管")
        type(R.id.etMobile, "13900000009")
        // pick() leaves the first wheel at index 0 and confirms; the address asserted below shows
        // that area's name in front of the stored street.
        tap(R.id.frameArea); pick()
        tap(R.id.tvConfirm)
        Host.waitFor { Host.top is CompanyActivity && text(R.id.tvContactPerson) == "李主管" }
        assertEquals(listOf("13900000009", "南山区科技园1号"), listOf(text(R.id.tvMobile), text(R.id.tvAddress)))
    }

    @Test
    fun companyPublishesAPostThenClosesReopensAndDeletesIt() {
        Host.launch(PostManageActivity::class.java)
        Host.waitFor { Host.find<TitleBar>(R.id.titleBar).isShown }
        Host.idle(300)
        titleRight()
        Host.waitFor { Host.top is PostNewActivity }
        tap(R.id.tvConfirm)
        toast("请输入" + Host.top!!.getString(R.string.post_name))
        type(R.id.etName, "J")
        tap(R.id.tvConfirm)
        toast(Host.top!!.getString(R.string.post_name) + "至少输入两个字符")
        type(R.id.etName, "Java工程师")
        tap(R.id.tvConfirm)
        toast("请选择职位")
        Host.idle(300)
        tap(R.id.framePost); pick()
        // Confirming the nature list without moving it keeps its first entry.
        tap(R.id.frameNature); tap(R.id.tvConfirm)
        tap(R.id.frameArea); pick()
        tap(R.id.tvConfirm)
        toast("请输入" + Host.top!!.getString(R.string.post_salary))
        type(R.id.etSalaryStart, "8000")
        type(R.id.etSalaryEnd, "12000")
        type(R.id.etDesc, "写后端")
        tap(R.id.tvConfirm)
        toast("发布成功")
        // single() also fails unless exactly one job was stored.
        val job = Store.jobs.values.single()
        // Taking the first entry of each picker gives the codes 1, 11 and 111, and district 111.
        assertEquals(listOf("1", "11", "111", "111"), listOf(job["topclass"], job["category"], job["subclass"], job["district"]))

        Host.waitFor { Host.top is PostManageActivity }
        row(0)
        // Opening row 0 loads the saved post back into the form, and the three pickers show the
        // labels for those codes.
        Host.waitFor { Host.top is PostNewActivity && text(R.id.etName) == "Java工程师" }
        assertEquals(listOf("Android开发", "全职", "南山区"), listOf(R.id.tvPost, R.id.tvNature, R.id.tvArea).map { text(it) })
        type(R.id.etName, "Java高级工程师")
        tap(R.id.tvConfirm)
        toast("修改成功")
        assertEquals("Java高级工程师", Store.jobs.getValue(job["id"] as String)["jobs_name"])
        Host.waitFor { Host.top is PostManageActivity }
        row(0)
        Host.waitFor { Host.top is PostNewActivity && text(R.id.etName) == "Java高级工程师" }
        // The first pass through the title menu closes the post after a confirm, and the second
        // reopens it without one, so display goes to 2 and then back to 1.
        titleRight(); tap(R.id.tvClose); tap(R.id.tvConfirm)
        toast("关闭成功")
        assertEquals("2", job["display"])
        titleRight(); tap(R.id.tvClose)
        toast("开启成功")
        assertEquals("1", job["display"])
        // Deletion goes through tvEdit plus a confirm and removes the job from Store.
        titleRight(); tap(R.id.tvEdit); tap(R.id.tvConfirm)
        toast("删除成功")
        assertNull(Store.jobs[job["id"]])
    }

    @Test
    fun companyInvitesATalentWhoAcceptsAndTheInterviewMovesAcrossTheTabs() {
        val person = Store.newAccount("13900000002", "secret2", "2").apply { isCreate = "1" }
        // The resume's intention codes and wage are what the company's interview row later shows
        // as its expectation text.
        val resumeId = ResumeRoutes.create(person, mapOf("fullname" to "张三", "intention_jobs_id" to "1.11.111", "wage" to "2"))["id"] as String
        // The only job of this company, so the position picker's first entry gives jobs_id 500.
        Store.jobs["500"] = mutableMapOf("id" to "500", "uid" to company.uid, "jobs_name" to "测试工程师", "display" to "1")

        // The resume id and a name go in as extras; when Host.top is null, the application serves
        // as the Intent's context.
        Host.launch(InviteInterviewActivity::class.java, android.content.Intent(Host.top ?: org.robolectric.RuntimeEnvironment.getApplication(), InviteInterviewActivity::class.java)
            .putExtra("EXTRA_KEY", resumeId).putExtra("EXTRA_KEY_SECOND", "张三"))
        Host.idle(300)
        // Sending is attempted after each step, and the toasts show the checks run in order: time,
        // then name, then position.
        tap(R.id.tvSendInvitation)
        toast("请选择面试时间")
        // pick(1) sets the time picker's first wheel to index 1 instead of 0.
        tap(R.id.frameTime); pick(1)
        tap(R.id.tvSendInvitation)
        toast("请选择面试名称")
        tap(R.id.frameInterviewName); tap(R.id.tvConfirm)
        tap(R.id.tvSendInvitation)
        toast("请选择面试职位")
        tap(R.id.framePosition); tap(R.id.tvConfirm)
        tap(R.id.tvSendInvitation)
        toast("邀请成功")
        val interview = CompanyRoutes.interviews.values.single()
        // The new interview has status 1, the state in which the talent's detail shows accept and
        // refuse.
        assertEquals(listOf("500", 1), listOf(interview["jobs_id"], interview["status"]))

        // The job seeker acts on the same Host; the company is signed back in afterwards.
        signIn(person)
        Host.launch(InterviewInviteActivity::class.java)
        row(0)
        Host.waitFor { Host.top is PersonInterviewInfoActivity && text(R.id.tvPost) == "测试工程师" }
        // Confirming through the popup sends status 2, after which the detail shows the status
        // text asserted below.
        tap(R.id.tvAccept); tap(R.id.tvConfirm)
        Host.waitFor { text(R.id.tvStatus) == "待面试" }

        signIn(company)
        Host.launch(InterviewActivity::class.java)
        // Waits until the first row shows the expectation text for the resume's intention and wage
        // before opening that row.
        Host.waitFor { Host.find<RecyclerView>(R.id.recyclerView).findViewHolderForAdapterPosition(0)?.itemView?.findViewById<TextView>(R.id.tvExpect)?.text == "Android开发 · 3-5千" }
        row(0)
        Host.waitFor { text(R.id.tvStatus) == "待面试" && text(R.id.tvName) == "张三" }
    }

    @Test
    fun companyChangesItsShortNameAndLogoAndSeesThemOnItsProfile() {
        Host.launch(CompanyActivity::class.java)
        Host.waitFor { text(R.id.tvShortName) == "简称：星辰" }
        tap(R.id.tvName)
        val screen = Host.top as CompanyModifyActivity
        type(R.id.etName, "星辰软件")
        // the logo opens the gallery: the picture picked there is uploaded
        val logo = picture()
        shadowOf(screen.application).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE)
        tap(R.id.ivCompany)
        choose(logo)
        // Waits until the upload answer reaches photoLiveData while this same modify screen is
        // back on top, and only then confirms.
        Host.waitFor { Host.top === screen && screen.viewModel.photoLiveData.value != null }
        tap(R.id.tvConfirm)
        Host.waitFor { Host.top is CompanyActivity && text(R.id.tvShortName) == "简称：星辰软件" }
        val stored = Store.companies.getValue(company.uid)["logo"] as String
        // The stored logo must be an upload under the company_logo path whose bytes match the
        // chosen picture.
        assertTrue(stored.startsWith(StandIn.apiUrl + "uploads/company_logo/"))
        assertEquals(logo.readBytes().toList(), ResumeRoutes.uploads.getValue(stored.removePrefix(StandIn.apiUrl)).toList())
        // After the return, the profile screen's view model also holds the stored url.
        assertEquals(stored, (Host.top as CompanyActivity).viewModel.companyLiveData.value!!.base!!.logo)
    }

    @Test
    fun companyFillsItsRegistrationInfoAndItsDetailShowsTheProfile() {
        Host.launch(CompanyActivity::class.java)
        Host.waitFor { text(R.id.tvIntroduce) == "做软件" }
        tap(R.id.tvInfoN)
        type(R.id.etMoney, "500")
        type(R.id.etWebSite, "www.xc.example")
        tap(R.id.tvConfirm)
        // Money and website alone are refused until a unit is chosen.
        toast("请选择" + Host.top!!.getString(R.string.register_money_unit))
        pickFromList(R.id.frameRegister)
        tap(R.id.tvConfirm)
        Host.waitFor { Host.top is CompanyActivity && text(R.id.tvRegistered) == "500" }
        assertEquals(listOf("万元人民币", "www.xc.example"), listOf(text(R.id.tvUnit), text(R.id.tvWebsite)))

        // The public detail is opened by uid and shows the seeded full name and introduction.
        Host.launch(CompanyDetailActivity::class.java, android.content.Intent().putExtra("EXTRA_KEY", company.uid))
        Host.waitFor { text(R.id.tvName) == "星辰科技有限公司" && text(R.id.tvIntroduce) == "做软件" }
    }

    @Test
    fun companyDeletesAPhotoFromItsProfile() {
        // The single photo sits in a mutable list that the company record holds, so the deletion
        // can be checked on this same list.
        val photos = mutableListOf<Map<String, Any?>>(mapOf("id" to Store.newId(), "img" to "http://127.0.0.1/p.png"))
        Store.companies.getValue(company.uid)["img"] = photos
        Host.launch(CompanyActivity::class.java)
        Host.waitFor { text(R.id.tvIntroduce) == "做软件" }
        tap(R.id.tvStyle)
        Host.waitFor { Host.find<RecyclerView>(R.id.recyclerView).findViewHolderForAdapterPosition(0)?.itemView?.findViewById<View>(R.id.ivDelete)?.isShown == true }
        Host.find<RecyclerView>(R.id.recyclerView).findViewHolderForAdapterPosition(0)!!.itemView.findViewById<View>(R.id.ivDelete).performClick()
        // Looks up the confirm popup's content view before its confirm is tapped.
        Host.find<View>(R.id.tvContent)
        tap(R.id.tvConfirm)
        toast("删除成功")
        assertTrue(photos.isEmpty())
    }

    @Test
    fun companyCancelsAnInterviewWithAReason() {
        val person = Store.newAccount("13900000002", "secret2", "2")
        val resumeId = ResumeRoutes.create(person, mapOf("fullname" to "张三", "intention_jobs_id" to "1.11.111", "wage" to "2"))["id"] as String
        // Seeds an interview of this company directly into CompanyRoutes, timed one day ahead in
        // seconds and at status 1.
        val interview = mutableMapOf<String, Any?>("did" to "9", "company" to company.uid, "person" to person.uid, "resume_id" to "77",
            "jobs_id" to "500", "jobs_name" to "测试工程师", "interview_name" to "初试", "interview_time" to "${System.currentTimeMillis() / 1000 + 86400}", "status" to 1)
        CompanyRoutes.interviews["9"] = interview
        Host.launch(InterviewActivity::class.java)
        row(0)
        Host.waitFor { Host.top is InterviewInfoActivity && text(R.id.tvName) == "张三" }
        tap(R.id.tvCancel)
        Host.waitFor { Host.top is InterviewCancelActivity }
        tap(R.id.tvConfirm)
        toast("请选择取消原因")
        // The first reason in the list is picked, and the store records it as cancel_cause "1".
        pickFromList(R.id.frameReason)
        tap(R.id.tvConfirm)
        // A confirm popup follows the reason, and its content view is looked up before the second
        // confirm.
        Host.find<View>(R.id.tvContent)
        tap(R.id.tvConfirm)
        toast("取消成功")
        // The cancel leaves status 4 and the picked reason on the seeded map itself.
        assertEquals(4 to "1", interview["status"] to interview["cancel_cause"])
    }
}
