package com.selrevio.talent

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.view.View
import android.view.ViewGroup
import android.view.WindowManagerGlobal
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseNodeAdapter
import com.chad.library.adapter.base.entity.node.BaseNode
import com.contrarywind.view.WheelView
import com.selrevio.common.config.Constant
import com.selrevio.common.widget.TitleBar
import com.selrevio.host.Host
import com.selrevio.standin.Account
import com.selrevio.standin.ResumeRoutes
import com.selrevio.standin.StandIn
import com.selrevio.standin.Store
import com.selrevio.talent.entity.home.CertificateInfo
import com.selrevio.talent.entity.home.EducationInfo
import com.selrevio.talent.entity.home.ExperienceInfo
import com.selrevio.talent.entity.home.LanguageInfo
import com.selrevio.talent.entity.home.ProjectInfo
import com.selrevio.talent.entity.home.ResumeInfo
import com.selrevio.talent.entity.home.TagInfo
import com.selrevio.talent.entity.home.TrainingInfo
import com.selrevio.talent.adapter.ResumeTitle
import com.selrevio.talent.ui.home.person.PersonDetailActivity
import com.selrevio.talent.ui.main.MainActivity
import com.selrevio.talent.ui.mine.resume.AnnexFragment
import com.selrevio.talent.ui.mine.resume.FirstResumeActivity
import com.selrevio.talent.ui.mine.resume.OnlineActivity
import com.selrevio.talent.ui.mine.resume.ResumeModifyActivity
import com.selrevio.talent.ui.mine.resume.ResumePreviewActivity
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class ResumeTest {

    private lateinit var person: Account

    @Before
    fun setUp() {
        StandIn.start()
        StandIn.reset()
        person = Store.newAccount("13900000001", "secret1", "2")
        Host.boot()
        val session = Store.session(person)
        Constant.token = session["token"]; Constant.refreshToken = session["refresh_token"]
        // userType "2" marks a person; thePreviewAndACompanyShowTheSavedResume later switches
        // these same fields to a company account.
        Constant.userId = person.uid; Constant.userType = "2"
    }

    private fun tap(id: Int) {
        Host.find<View>(id).performClick()
        Host.settle()
    }

    private fun toast(text: String) {
        Host.waitFor { Host.toast() == text }
        ShadowToast.reset()
    }

    /** Opens the picker behind a row and confirms its item at [index]. */
    private fun pick(frame: Int, index: Int = 0) {
        // while its list is still loading the row only asks for it again: tap once more then
        Host.waitFor { tap(frame); runCatching { Host.find<WheelView>(R.id.wvPayment) }.isSuccess }
        // The index is a position in that row's list, so its meaning depends on the row. For
        // example, frameBirth 30 saves "1990", frameEducation 3 saves 本科, and frameSex 0 saves sex
        // "1".
        Host.find<WheelView>(R.id.wvPayment).currentItem = index
        tap(R.id.tvConfirm)
    }

    /**
     * The TitleBar's third child is its right-hand text; in the wizard, tapping it skips the
     * current step.
     */
    private fun skip() {
        (Host.find<TitleBar>(R.id.titleBar).getChildAt(2) as TextView).performClick()
        Host.settle()
    }

    @Suppress("UNCHECKED_CAST")
    private val resume get() = Store.resumes.getValue(person.uid)

    /** Taps the first row of the online resume that matches. */
    private fun tapRow(match: (BaseNode) -> Boolean) {
        lateinit var list: RecyclerView
        var index = -1
        Host.waitFor {
            list = Host.find(R.id.recyclerView)
            // Matching runs on the adapter's data, not on views, so the row can be found before it
            // is scrolled into view.
            index = (list.adapter as BaseNodeAdapter).data.indexOfFirst(match)
            index >= 0
        }
        // findViewHolderForAdapterPosition returns null for positions that are not laid out, so
        // the list is scrolled and settled first.
        list.scrollToPosition(index)
        Host.settle()
        list.findViewHolderForAdapterPosition(index)!!.itemView.performClick()
        Host.settle()
    }

    private fun type(id: Int, text: String) {
        Host.find<EditText>(id).setText(text)
        Host.settle()
    }

    private fun text(id: Int) = Host.find<TextView>(id).text.toString()

    /**
     * Collects every shown window root, including dialog windows that lie outside the activity's
     * content view. The time pickers are found there by their "submit" tag.
     */
    private fun roots() = WindowManagerGlobal.getInstance().let { wm -> wm.viewRootNames.mapNotNull { wm.getRootView(it) } }.filter { it.isShown }

    /** Opens the year/month (or post, area) picker behind a view and confirms it with its first wheel at [first]. */
    private fun time(view: Int, first: Int = 0) {
        // Each evaluation taps the view again until a window holding a "submit" view is shown.
        Host.waitFor { tap(view); roots().any { it.findViewWithTag<View>("submit") != null } }
        // The last matching root is taken because it is the most recently opened picker.
        val submit = roots().last { it.findViewWithTag<View>("submit") != null }.findViewWithTag<View>("submit")
        (((submit.parent.parent as ViewGroup).getChildAt(1) as ViewGroup).getChildAt(0) as WheelView).currentItem = first
        submit.performClick()
        Host.settle()
    }

    private fun titleRight() {
        (Host.find<TitleBar>(R.id.titleBar).getChildAt(2) as TextView).performClick()
        Host.settle()
    }

    private fun nodes(): List<BaseNode> = (Host.find<RecyclerView>(R.id.recyclerView).adapter as BaseNodeAdapter).data

    /** The view [id] in the first row of the shown list that matches, or null while there is none. */
    private fun <T : View> inRow(match: (BaseNode) -> Boolean, id: Int): T? {
        val list = Host.find<RecyclerView>(R.id.recyclerView)
        val index = (list.adapter as BaseNodeAdapter).data.indexOfFirst(match)
        // Returning null while no node matches lets tapInRow keep waiting.
        if (index < 0) return null
        list.scrollToPosition(index)
        Host.settle()
        // The view holder can still be null here, hence the safe calls.
        return list.findViewHolderForAdapterPosition(index)?.itemView?.findViewById(id)
    }

    private fun shown(match: (BaseNode) -> Boolean, id: Int) = inRow<TextView>(match, id)?.text?.toString()

    private fun tapInRow(match: (BaseNode) -> Boolean, id: Int) {
        Host.waitFor { inRow<View>(match, id) != null }
        inRow<View>(match, id)!!.performClick()
        Host.settle()
    }

    /**
     * Valid only while ResumeModifyActivity is on top; any other top activity makes the cast
     * throw.
     */
    private val edit get() = Host.top as ResumeModifyActivity

    @Test
    fun aNewPersonGoesThroughTheWizardAndLandsOnTheOnlineResume() {
        ResumeRoutes.create(person, mapOf("fullname" to "张三"))
        Host.launch(MainActivity::class.java)
        tap(R.id.tvTabMine)
        // the layout's own text is 完善简历: the percentage comes with the user info, whose resume the tap needs
        Host.waitFor { Host.find<TextView>(R.id.tvResume).text.matches(Regex("完善简历\\d+%")) }
        tap(R.id.tvResume)
        Host.waitFor { Host.top is FirstResumeActivity && Host.find<EditText>(R.id.etName).text.toString() == "张三" }

        tap(R.id.tvConfirm)
        toast("请选择性别")
        pick(R.id.frameSex)
        tap(R.id.tvConfirm)
        toast("请选择出生年份")
        pick(R.id.frameBirth, 30)
        tap(R.id.tvConfirm)
        toast("请选择最高学历")
        pick(R.id.frameEducation, 3)
        tap(R.id.tvConfirm)
        toast("请选择工作经验")
        pick(R.id.frameExperience, 2)
        tap(R.id.tvConfirm)
        // The sex value saved from picker item 0 is "1", and step 2's header shows that the wizard
        // advanced.
        Host.waitFor { resume["sex"] == "1" && Host.find<TextView>(R.id.tvStep2).text == "2 求职意向" }
        assertEquals("1990", resume["birthdate"])
        assertEquals("本科", resume["education_cn"])

        tap(R.id.tvConfirm)
        toast("请选择当前状态")
        // Skipping step 2 leads to step 3, self description, whose empty check repeats the etDesc
        // hint.
        skip()
        tap(R.id.tvConfirm)
        toast(Host.find<EditText>(R.id.etDesc).hint.toString())
        Host.find<EditText>(R.id.etDesc).setText("认真负责，善于沟通")
        tap(R.id.tvConfirm)
        Host.waitFor { resume["specialty"] == "认真负责，善于沟通" && Host.find<TextView>(R.id.tvStep4).text == "4  工作经历" }
        tap(R.id.tvConfirm)
        toast("请输入公司名称（至少2位）")
        // The work, project and education steps each reject empty input and are skipped in turn;
        // after the last skip the wizard ends on OnlineActivity with is_edit set to "1".
        skip()
        tap(R.id.tvConfirm)
        toast("请输入项目名称（至少4位）")
        skip()
        tap(R.id.tvConfirm)
        toast("请输入学校名称（至少4位）")
        skip()
        Host.waitFor { Host.top is OnlineActivity }
        assertEquals("1", resume["is_edit"])
        tapRow { it is com.selrevio.talent.entity.home.ResumeInfo }
        assertEquals("张三", (Host.find<TextView>(R.id.tvName)).text.toString())
    }

    @Test
    fun aLanguageIsAddedEditedAndDeletedFromTheOnlineResume() {
        ResumeRoutes.create(person, mapOf("fullname" to "李四", "is_edit" to "1"))
        @Suppress("UNCHECKED_CAST")
        val languages = resume["language_list"] as List<Map<String, Any?>>
        Host.launch(OnlineActivity::class.java)
        tapRow { it is ResumeTitle && it.title == "语言能力" }
        assertTrue(Host.top is ResumeModifyActivity)
        tap(R.id.tvConfirm)
        toast("请选择语种")
        // Language item 1 is saved as 日语, degree item 2 as 熟练, and later degree item 3 as 精通.
        pick(R.id.frameName, 1)
        tap(R.id.tvConfirm)
        toast("请选择熟悉程度")
        pick(R.id.frameDegree, 2)
        tap(R.id.tvConfirm)
        toast("保存成功")
        Host.waitFor { Host.top is OnlineActivity }
        assertEquals("日语" to "熟练", languages.single().let { it["language_cn"] to it["level_cn"] })

        tapRow { it is LanguageInfo }
        Host.waitFor { Host.find<TextView>(R.id.tvName).text == "日语" }
        pick(R.id.frameDegree, 3)
        tap(R.id.tvConfirm)
        toast("保存成功")
        Host.waitFor { Host.top is OnlineActivity && languages.single()["level_cn"] == "精通" }

        tapRow { it is LanguageInfo }
        Host.waitFor { Host.find<TextView>(R.id.tvName).text == "日语" }
        (Host.find<TitleBar>(R.id.titleBar).getChildAt(2) as TextView).performClick()
        assertEquals("是否确认删除该语言能力？", Host.find<TextView>(R.id.tvContent).text.toString())
        tap(R.id.tvConfirm)
        Host.waitFor { Host.top is OnlineActivity && languages.isEmpty() }
    }

    @Test
    fun leavingAnEditWithUnsavedChangesAsksFirst() {
        ResumeRoutes.create(person, mapOf("fullname" to "王五", "is_edit" to "1"))
        Host.launch(OnlineActivity::class.java)
        tapRow { it is ResumeTitle && it.title == "语言能力" }
        val edit = Host.top!!
        Host.back()
        assertTrue(edit.isFinishing)

        tapRow { it is ResumeTitle && it.title == "语言能力" }
        pick(R.id.frameName)
        Host.back()
        assertEquals("返回后已输入的内容将会消失，是否确定返回？", Host.find<TextView>(R.id.tvContent).text.toString())
        assertTrue(Host.top is ResumeModifyActivity)
        tap(R.id.tvConfirm)
        Host.waitFor { Host.top is OnlineActivity }
        assertTrue((resume["language_list"] as List<*>).isEmpty())
    }

    @Test
    fun basicInfoIntentionAndSelfDescriptionAreEditedFromTheOnlineResume() {
        // education "4" is shown as 本科, as the first check below expects.
        ResumeRoutes.create(person, mapOf("fullname" to "李四", "sex" to "1", "birthdate" to "1990", "education" to "4", "experience" to "3", "is_edit" to "1"))
        Host.launch(OnlineActivity::class.java)
        val header = { n: BaseNode -> n is ResumeInfo }

        tapInRow(header, R.id.tvEdit)
        Host.waitFor { Host.top is ResumeModifyActivity && text(R.id.etName) == "李四" && text(R.id.tvEducation) == "本科" }
        type(R.id.etName, "李四光")
        tap(R.id.tvConfirm)
        toast("保存成功")
        Host.waitFor { Host.top is OnlineActivity && shown(header, R.id.tvName) == "李四光" }

        tapInRow(header, R.id.tvIntentN)
        Host.waitFor { Host.top is ResumeModifyActivity }
        pick(R.id.frameStatus, 1)
        pick(R.id.frameNature)
        time(R.id.framePost) // 计算机/互联网 软件开发 Android开发
        pick(R.id.frameTrade)
        time(R.id.frameArea) // 广东省 深圳市 南山区
        pick(R.id.frameWage, 2)
        tap(R.id.tvConfirm)
        toast("保存成功")
        // The intention row joins the chosen post with the wage from item 2: Android开发·5-8千.
        Host.waitFor { Host.top is OnlineActivity && shown(header, R.id.tvPost) == "Android开发·5-8千" }
        // The post picker's choice is saved as the path "1.11.111"; the area picker saves only the
        // district "111".
        assertEquals(listOf("1.11.111", "111", "在职-月内到岗"), listOf(resume["intention_jobs_id"], resume["district"], resume["current_cn"]))
        assertEquals("南山区  互联网", shown(header, R.id.tvIndustry))

        tapInRow(header, R.id.tvDescN)
        Host.waitFor { Host.top is ResumeModifyActivity }
        type(R.id.etDesc, "热爱技术，乐于分享")
        tap(R.id.tvConfirm)
        toast("保存成功")
        Host.waitFor { Host.top is OnlineActivity && shown(header, R.id.tvContent) == "热爱技术，乐于分享" }
        assertEquals("热爱技术，乐于分享", resume["specialty"])
    }

    /**
     * One resume section as the loop drives it: its title row, its list key in the resume, its
     * node class, how to fill a new entry, the field and key that hold its name, and the row view
     * that shows that name.
     */
    private class Section(val title: String, val list: String, val node: Class<*>, val fill: () -> Unit, val field: Int, val key: String, val row: Int)

    @Test
    fun workProjectEducationTrainingAndCertificateAreAddedEditedAndDeleted() {
        ResumeRoutes.create(person, mapOf("fullname" to "赵六", "is_edit" to "1"))
        Host.launch(OnlineActivity::class.java)
        // the year wheels run from this year down: 6 is 2020; the end wheels start with 至今
        listOf(
            Section("工作经历", "work_list", ExperienceInfo::class.java, {
                type(R.id.etName, "星辰科技"); type(R.id.etPost, "开发工程师")
                // End-time item 0 is 至今, so this work entry is still ongoing.
                time(R.id.tvStartTime, 6); time(R.id.tvEndTime, 0); type(R.id.etDuty, "负责安卓应用")
            }, R.id.etName, "companyname", R.id.tvCompany),
            Section("项目经历", "project_list", ProjectInfo::class.java, {
                type(R.id.etProject, "招聘应用"); type(R.id.etRole, "主程序员")
                time(R.id.tvStartTime, 6); time(R.id.tvEndTime, 3); type(R.id.etDesc, "从零搭建")
            }, R.id.etProject, "projectname", R.id.tvProjectName),
            Section("教育经历", "education_list", EducationInfo::class.java, {
                type(R.id.etSchool, "深圳大学城"); type(R.id.etProfession, "计算机")
                pick(R.id.frameEducation, 3); time(R.id.tvStartTime, 12); time(R.id.tvEndTime, 9)
            }, R.id.etSchool, "school", R.id.tvSchoolName),
            Section("培训经历", "training_list", TrainingInfo::class.java, {
                type(R.id.etName, "星辰培训中心"); type(R.id.etCourse, "安卓进阶")
                time(R.id.tvStartTime, 4); time(R.id.tvEndTime, 3); type(R.id.etContent, "组件化")
            }, R.id.etName, "agency", R.id.tvAgency),
            Section("获得证书", "credent_list", CertificateInfo::class.java, {
                type(R.id.etName, "软件设计师"); time(R.id.frameTime, 5)
            }, R.id.etName, "name", R.id.tvName),
        ).forEach { s ->
            @Suppress("UNCHECKED_CAST")
            val entries = resume[s.list] as List<Map<String, Any?>>
            val entry = { n: BaseNode -> s.node.isInstance(n) }
            tapRow { it is ResumeTitle && it.title == s.title }
            s.fill()
            tap(R.id.tvConfirm)
            toast("保存成功")
            Host.waitFor { Host.top is OnlineActivity && entries.size == 1 && shown(entry, s.row) == entries[0][s.key] }

            // Appending 二部 makes the edited name differ from the saved one, so the later checks
            // can tell the edit was stored.
            val changed = "${entries[0][s.key]}二部"
            tapRow(entry)
            Host.waitFor { text(s.field) == entries[0][s.key] }
            type(s.field, changed)
            tap(R.id.tvConfirm)
            toast("保存成功")
            Host.waitFor { Host.top is OnlineActivity && entries.single()[s.key] == changed && shown(entry, s.row) == changed }

            tapRow(entry)
            Host.waitFor { text(s.field) == changed }
            // The right-hand title text deletes the entry, and tvConfirm answers its confirmation
            // dialog.
            titleRight()
            tap(R.id.tvConfirm)
            Host.waitFor { Host.top is OnlineActivity && entries.isEmpty() && nodes().none(entry) }
        }
    }

    @Test
    fun tagsKeepToFiveAndPhotosToSix() {
        ResumeRoutes.create(person, mapOf("fullname" to "孙七", "is_edit" to "1"))
        // five photos are on the resume already
        resume["resume_img"] = MutableList(5) {
            ResumeRoutes.uploads["uploads/resume_img/$it.png"] = byteArrayOf(1)
            mutableMapOf<String, Any?>("id" to Store.newId(), "resume_id" to resume["id"], "img" to StandIn.apiUrl + "uploads/resume_img/$it.png")
        }
        Host.launch(OnlineActivity::class.java)
        val tags = { n: BaseNode -> n is TagInfo }

        tapInRow(tags, R.id.tvTag)
        // The tag list holds 7 choices; tapping the first six raises the five-tag limit toast, and
        // the five that are kept are saved as "1,2,3,4,5".
        Host.waitFor { Host.top is ResumeModifyActivity && Host.find<RecyclerView>(R.id.recyclerView).adapter!!.itemCount == 7 }
        val list = Host.find<RecyclerView>(R.id.recyclerView)
        (0..5).forEach { list.findViewHolderForAdapterPosition(it)!!.itemView.performClick(); Host.settle() }
        toast("最多选择5个")
        tap(R.id.tvConfirm)
        toast("保存成功")
        Host.waitFor { Host.top is OnlineActivity && shown(tags, R.id.tvTagList) == "沟通能力强    执行力强    学习能力强    有责任心    抗压能力强" }
        assertEquals("1,2,3,4,5", resume["tag"])

        tapInRow(tags, R.id.tvPhoto)
        Host.waitFor { Host.top is ResumeModifyActivity }
        val photos = Host.find<RecyclerView>(R.id.recyclerView)
        // Five photos plus the add tile give 6 items.
        Host.waitFor { photos.adapter!!.itemCount == 6 }
        // the add tile opens the gallery; the sixth photo is picked there, uploaded and saved
        val picture = picture()
        // The gallery needs both permissions granted before the add tile is tapped.
        shadowOf(edit.application).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE)
        photos.findViewHolderForAdapterPosition(5)!!.itemView.performClick()
        Host.settle()
        choose(picture)
        toast("上传成功")
        @Suppress("UNCHECKED_CAST")
        val saved = resume["resume_img"] as List<Map<String, Any?>>
        assertEquals(6, saved.size)
        // The uploaded bytes must equal the picked file's; the key is the img URL with the API
        // base removed.
        assertEquals(picture.readBytes().toList(), ResumeRoutes.uploads.getValue((saved.last()["img"] as String).removePrefix(StandIn.apiUrl)).toList())
        // six photos: the add tile is gone and each tile can be deleted
        assertEquals(6, photos.adapter!!.itemCount)
        assertEquals(View.VISIBLE, photos.findViewHolderForAdapterPosition(5)!!.itemView.findViewById<View>(R.id.ivDelete).visibility)

        photos.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<View>(R.id.ivDelete).performClick()
        Host.settle()
        tap(R.id.tvConfirm)
        toast("删除成功")
        assertEquals(5, saved.size)
        // After deleting one of six photos, position 5 is the add tile again, and it has no delete
        // button.
        assertEquals(View.GONE, photos.findViewHolderForAdapterPosition(5)!!.itemView.findViewById<View>(R.id.ivDelete).visibility)
        Host.back()
        // Going back, the online resume shows 5 images, so the deletion was saved, not just
        // removed from the list.
        Host.waitFor { Host.top is OnlineActivity && inRow<ViewGroup>(tags, R.id.llImage)?.childCount == 5 }
    }

    @Test
    fun anAttachmentResumeIsUploadedSavedAndDeleted() {
        ResumeRoutes.create(person, mapOf("fullname" to "吴九", "is_edit" to "1"))
        Host.launch(OnlineActivity::class.java)
        val tags = { n: BaseNode -> n is TagInfo }
        tapInRow(tags, R.id.tvAnnex)
        Host.waitFor { Host.top is ResumeModifyActivity }
        tap(R.id.tvConfirm)
        toast("请上传文件")
        val pdf = File.createTempFile("resume", ".pdf").apply { writeText("%PDF-1.4 吴九的简历") }
        shadowOf(edit.application).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE)
        Host.find<View>(R.id.tvUpload).performClick()
        ShadowLooper.idleMainLooper()
        // Starting the picker is only recorded under Robolectric; the recorded intent must allow
        // PDF, DOC and DOCX.
        val picker = shadowOf(edit).nextStartedActivityForResult.intent
        assertEquals(listOf("application/pdf", "application/msword", "application/vnd.openxmlformats-officedocument.wordprocessingml.document"),
            picker.getStringArrayExtra(Intent.EXTRA_MIME_TYPES)!!.toList())
        // the document picker (another app) hands back the chosen file
        edit.supportFragmentManager.fragments.single { it is AnnexFragment }
            .onActivityResult(1, Activity.RESULT_OK, Intent().setData(Uri.fromFile(pdf)))
        Host.waitFor { Host.find<View>(R.id.frameResume).isShown && text(R.id.tvPdfName) == pdf.name }
        tap(R.id.tvConfirm)
        toast("保存成功")
        Host.waitFor { Host.top is OnlineActivity && shown(tags, R.id.tvAnnexName) == pdf.name }
        // The saved type is "pdf", and the uploaded bytes must match the chosen file's.
        assertEquals("pdf", resume["word_resume_type"])
        assertEquals(pdf.readBytes().toList(), ResumeRoutes.uploads.getValue(resume["word_resume"] as String).toList())

        tapInRow(tags, R.id.tvAnnex)
        Host.waitFor { Host.top is ResumeModifyActivity && text(R.id.tvPdfName) == pdf.name }
        // A long press on the attachment offers deletion; after confirming, word_resume becomes
        // null and the upload button shows again.
        Host.find<View>(R.id.frameResume).performLongClick()
        Host.settle()
        tap(R.id.tvConfirm)
        Host.waitFor { resume["word_resume"] == null && Host.find<View>(R.id.tvUpload).isShown }
        Host.back()
        // With no attachment, the row shows 未上传附件简历.
        Host.waitFor { Host.top is OnlineActivity && shown(tags, R.id.tvAnnexName) == "未上传附件简历" }
    }

    @Test
    fun thePreviewAndACompanyShowTheSavedResume() {
        val r = ResumeRoutes.create(person, mapOf("fullname" to "周八", "is_edit" to "1", "specialty" to "踏实肯干", "birthdate" to "1995",
            "education" to "4", "experience" to "3", "district" to "111", "tag" to "1,3"))
        // The age is computed from the current year, so the assertion holds whatever year the test
        // runs in.
        val age = "${java.time.Year.now().value - 1995}岁"
        @Suppress("UNCHECKED_CAST")
        (r["work_list"] as MutableList<MutableMap<String, Any?>>).add(mutableMapOf("id" to Store.newId(), "companyname" to "星辰科技",
            "jobs" to "开发工程师", "startyear" to "2020", "startmonth" to "1", "todate" to "1", "achievements" to "负责安卓应用"))
        Host.launch(OnlineActivity::class.java)
        Host.waitFor { nodes().any { it is ExperienceInfo } }
        titleRight()
        tap(R.id.tvConfirm)
        Host.waitFor { Host.top is ResumePreviewActivity && shown({ it is ExperienceInfo }, R.id.tvCompanyName) == "星辰科技" }
        assertEquals("周八", shown({ it is ResumeInfo }, R.id.tvName))
        // No trade is set, so the industry text is the district followed by two spaces and nothing
        // else.
        assertEquals("南山区  ", shown({ it is ResumeInfo }, R.id.tvIndustry))
        assertTrue(nodes().any { it is ResumeTitle && it.title == "工作简历" })

        // a company opening the same resume sees its sections too (resume_show)
        val company = Store.newAccount("13900000009", "secret1", "1")
        // Logging in as a company account replaces the person's session in Constant before the
        // detail screen is launched.
        val session = Store.session(company)
        Constant.token = session["token"]; Constant.refreshToken = session["refresh_token"]
        Constant.userId = company.uid; Constant.userType = "1"
        // The detail screen receives the resume's id under EXTRA_KEY.
        Host.launch(PersonDetailActivity::class.java, Intent(Host.top, PersonDetailActivity::class.java).putExtra("EXTRA_KEY", r["id"] as String))
        Host.waitFor { shown({ it is ExperienceInfo }, R.id.tvCompanyName) == "星辰科技" }
        val shownRow = { id: Int -> shown({ it is ResumeInfo }, id) }
        assertEquals(listOf("$age·1-3年·本科", "南山区  ", "踏实肯干"), listOf(R.id.tvAgeAndDegree, R.id.tvIndustry, R.id.tvContent).map(shownRow))
        assertEquals("沟通能力强    学习能力强", shown({ it is TagInfo }, R.id.tvTagList))
    }
}
