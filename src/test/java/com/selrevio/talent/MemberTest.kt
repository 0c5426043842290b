package com.selrevio.talent

import android.view.View
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.alipay.sdk.app.PayTask
import com.google.android.material.tabs.TabLayout
import com.selrevio.common.config.Constant
import com.selrevio.host.Host
import com.selrevio.standin.Account
import com.selrevio.standin.MemberRoutes
import com.selrevio.standin.StandIn
import com.selrevio.standin.Store
import com.selrevio.talent.adapter.order.OrderAdapter
import com.selrevio.talent.ui.member.MemberPayActivity
import com.selrevio.talent.ui.member.SetMealActivity
import com.selrevio.talent.ui.member.order.OrderActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class MemberTest {

    private lateinit var company: Account

    @Before
    fun setUp() {
        StandIn.start()
        StandIn.reset()
        company = Store.newAccount("13700000001", "secret1", "1").apply { isCreate = "1"; audit = "1" }
        Host.boot()
        val session = Store.session(company)
        Constant.token = session["token"]; Constant.refreshToken = session["refresh_token"]
        Constant.userId = company.uid; Constant.userType = "1"
    }

    private fun tap(id: Int) = Host.find<View>(id).performClick().also { Host.settle() }
    private fun toast(text: String) = try { Host.waitFor { Host.toast() == text } } catch (e: IllegalStateException) { throw AssertionError("wanted $text, toast ${Host.toast()}, ${e.message}") }
    private fun tab(i: Int) = Host.find<TabLayout>(R.id.tabLayout).getTabAt(i)!!

    private fun row(long: Boolean = false) {
        lateinit var list: RecyclerView
        Host.waitFor { list = Host.find(R.id.recyclerView); (list.adapter as BaseQuickAdapter<*, *>).data.size > 0 && list.findViewHolderForAdapterPosition(0) != null }
        list.findViewHolderForAdapterPosition(0)!!.itemView.let { if (long) it.performLongClick() else it.performClick() }
        Host.settle()
    }

    /** Picks the VIP plan and pays for it with the given method, up to the payment's answer. */
    private fun buyVip(pay: Int) {
        Host.launch(SetMealActivity::class.java)
        Host.waitFor { Host.find<LinearLayout>(R.id.frameSetMeal).childCount > 0 }
        Host.find<LinearLayout>(R.id.frameSetMeal).getChildAt(0).findViewById<View>(R.id.frameSecond).performClick()
        tap(R.id.tvConfirm)
        Host.waitFor { Host.top is MemberPayActivity }
        tap(R.id.tvConfirm)
        toast(Host.top!!.getString(R.string.please_select_mode_of_payment))
        Host.find<RadioButton>(pay).isChecked = true
        tap(R.id.tvConfirm)
        tap(R.id.tvConfirm)
    }

    @Test
    fun aPlanBoughtThroughAlipayStaysUnpaidThenTheOrderIsCancelledAndDeleted() {
        buyVip(R.id.rbPayAli)
        toast("用户取消")
        val order = MemberRoutes.orders.values.single()
        assertEquals(listOf("1", "VIP会员"), listOf(order["is_paid"], order["service_name"]))
        assertEquals("免费会员", MemberRoutes.plan(company.uid).name)
        Host.back(); Host.back()

        Host.launch(OrderActivity::class.java)
        Host.waitFor { tab(1).text == "待支付(1)" }
        row(long = true)
        tap(R.id.tvConfirm)
        Host.waitFor { order["is_paid"] == "3" && tab(4).text == "已取消(1)" }
        // the list shows the order cancelled before it is pressed again
        Host.waitFor { (Host.find<RecyclerView>(R.id.recyclerView).adapter as OrderAdapter).data.firstOrNull()?.is_paid == "3" }
        row(long = true)
        tap(R.id.tvConfirm)
        Host.waitFor { MemberRoutes.orders.isEmpty() && tab(0).text == "全部(0)" }
    }

    @Test
    fun weChatIsMissingSoTheOrderWaitsAndAPaidAnswerForItAppliesThePlan() {
        buyVip(R.id.rbPayWX)
        toast(Host.top!!.getString(R.string.please_install_wx))
        val order = MemberRoutes.orders.values.single()
        assertEquals("1", order["is_paid"])
        Host.back(); Host.back()
        Host.launch(OrderActivity::class.java)
        row()
        Host.waitFor { Host.top is MemberPayActivity && Host.find<TextView>(R.id.tvName).text == "VIP会员" }
        Host.find<RadioButton>(R.id.rbPayAli).isChecked = true
        PayTask.nextResult = mapOf("resultStatus" to "9000", "result" to "", "memo" to "")
        tap(R.id.tvConfirm)
        tap(R.id.tvConfirm)
        Host.waitFor { order["is_paid"] == "2" }
        assertEquals("VIP会员", MemberRoutes.plan(company.uid).name)
        assertTrue(PayTask.lastOrderInfo!!.contains(order["oid"] as String))
    }

    @Test
    fun anUnpaidOrderPastItsPayWindowIsCancelled() {
        buyVip(R.id.rbPayAli)
        toast("用户取消")
        val order = MemberRoutes.orders.values.single()
        order["sys_cancel_time"] = System.currentTimeMillis() / 1000 - 1
        Host.back(); Host.back()
        Host.launch(OrderActivity::class.java)
        Host.waitFor { tab(4).text == "已取消(1)" && tab(1).text == "待支付(0)" }
        assertEquals("3", order["is_paid"])
    }
}
