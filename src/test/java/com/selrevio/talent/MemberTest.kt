package com.selrevio.talent

import android.view.View
import android.widget.LinearLayout
import android.widget.RadioButton
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.tabs.TabLayout
import com.selrevio.common.config.Constant
import com.selrevio.host.Host
import com.selrevio.standin.Account
import com.selrevio.standin.MemberRoutes
import com.selrevio.standin.StandIn
import com.selrevio.standin.Store
import com.selrevio.talent.ui.member.MemberPayActivity
import com.selrevio.talent.ui.member.SetMealActivity
import com.selrevio.talent.ui.member.order.OrderActivity
import org.junit.Assert.assertEquals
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
    private fun toast(text: String) = Host.waitFor { Host.toast() == text }
    private fun tab(i: Int) = Host.find<TabLayout>(R.id.tabLayout).getTabAt(i)!!

    private fun row(long: Boolean = false) {
        lateinit var list: RecyclerView
        Host.waitFor { list = Host.find(R.id.recyclerView); list.adapter!!.itemCount > 0 && list.findViewHolderForAdapterPosition(0) != null }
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
    fun anUnpaidOrderPastItsPayWindowIsCancelled() {
        buyVip(R.id.rbPayAli)
        toast("用户取消")
        val order = MemberRoutes.orders.values.single()
        order["sys_cancel_time"] = System.currentTimeMillis() / 1000 - 1
        Host.launch(OrderActivity::class.java)
        Host.waitFor { tab(4).text == "已取消(1)" && tab(1).text == "待支付(0)" }
        assertEquals("3", order["is_paid"])
    }
}
