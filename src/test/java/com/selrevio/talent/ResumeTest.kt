package com.selrevio.talent

import android.view.View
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
import com.selrevio.talent.entity.home.LanguageInfo
import com.selrevio.talent.adapter.ResumeTitle
import com.selrevio.talent.ui.main.MainActivity
import com.selrevio.talent.ui.mine.resume.FirstResumeActivity
import com.selrevio.talent.ui.mine.resume.OnlineActivity
import com.selrevio.talent.ui.mine.resume.ResumeModifyActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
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
        Host.find<WheelView>(R.id.wvPayment).currentItem = index
        tap(R.id.tvConfirm)
    }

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
            index = (list.adapter as BaseNodeAdapter).data.indexOfFirst(match)
            index >= 0
        }
        list.scrollToPosition(index)
        Host.settle()
        list.findViewHolderForAdapterPosition(index)!!.itemView.performClick()
        Host.settle()
    }

    @Test
    fun aNewPersonGoesThroughTheWizardAndLandsOnTheOnlineResume() {
        ResumeRoutes.create(person, mapOf("fullname" to "张三"))
        Host.launch(MainActivity::class.java)
        tap(R.id.tvTabMine)
        Host.waitFor { Host.find<TextView>(R.id.tvResume).text.startsWith("完善简历") }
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
        Host.waitFor { resume["sex"] == "1" && Host.find<TextView>(R.id.tvStep2).text == "2 求职意向" }
        assertEquals("1990", resume["birthdate"])
        assertEquals("本科", resume["education_cn"])

        tap(R.id.tvConfirm)
        toast("请选择当前状态")
        skip()
        tap(R.id.tvConfirm)
        toast(Host.find<EditText>(R.id.etDesc).hint.toString())
        Host.find<EditText>(R.id.etDesc).setText("认真负责，善于沟通")
        tap(R.id.tvConfirm)
        Host.waitFor { resume["specialty"] == "认真负责，善于沟通" && Host.find<TextView>(R.id.tvStep4).text == "4  工作经历" }
        tap(R.id.tvConfirm)
        toast("请输入公司名称（至少2位）")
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
}
