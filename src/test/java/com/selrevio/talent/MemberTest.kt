/*
 * Robolectric tests of buying member plans and packages, paying through Alipay or WeChat, and
 * handling the resulting orders in the order list. setUp seeds a company account with isCreate and
 * audit set to "1", boots Host and writes that account's session straight into Constant, so every
 * screen starts logged in. The test side decides how each payment turns out: it sets
 * PayTask.nextResult before paying (tests that leave it unset expect an unpaid order), or calls
 * weChatAnswers to deliver a WeChat pay response to WXPayEntryActivity. Assertions read the order,
 * plan and quota maps in MemberRoutes. The helpers find the list actually on screen inside pagers,
 * tap rows only once they are laid out, and confirm a popup only after its prompt matches.
 */
package com.selrevio.talent

import android.app.Application
import android.content.Intent
import android.graphics.Rect
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.test.core.app.ApplicationProvider
import com.chad.library.adapter.base.BaseQuickAdapter
import com.alipay.sdk.app.PayTask
import com.google.android.material.tabs.TabLayout
import com.selrevio.common.config.Constant
import com.selrevio.common.widget.TitleBar
import com.selrevio.host.Host
import com.selrevio.standin.Account
import com.selrevio.standin.MemberRoutes
import com.selrevio.standin.ResumeRoutes
import com.selrevio.standin.StandIn
import com.selrevio.standin.Store
import com.selrevio.talent.entity.mine.MemberOrder
import com.selrevio.talent.ui.member.MemberActivity
import com.selrevio.talent.ui.member.MemberDetailActivity
import com.selrevio.talent.ui.member.MemberPayActivity
import com.selrevio.talent.ui.member.PackageActivity
import com.selrevio.talent.ui.member.ServerActivity
import com.selrevio.talent.ui.member.SetMealActivity
import com.selrevio.talent.ui.member.order.OrderActivity
import com.selrevio.talent.ui.member.person.PersonMemberActivity
import com.selrevio.talent.ui.member.person.SmartTagsPayActivity
import com.selrevio.talent.ui.member.person.TopResumePayActivity
import com.selrevio.talent.ui.setting.StatusPageActivity
import com.selrevio.talent.wxapi.WXPayEntryActivity
import com.tencent.mm.opensdk.channel.MMessageActV2
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.modelpay.PayResp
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
        // The flags are set before boot and login, so the screens opened afterwards read the
        // company account with them already in place.
        company = Store.newAccount("13700000001", "secret1", "1").apply { isCreate = "1"; audit = "1" }
        Host.boot()
        login(company)
    }

    private fun login(account: Account) {
        // Skips the login screen: the token, refresh token, uid and type issued by Store go
        // straight into the Constant fields the app reads.
        val session = Store.session(account)
        Constant.token = session["token"]; Constant.refreshToken = session["refresh_token"]
        Constant.userId = account.uid; Constant.userType = account.utype
    }

    /**
     * An Alipay-style result map that the tests hand to PayTask.nextResult as a successful payment
     * answer.
     */
    private val paid = mapOf("resultStatus" to "9000", "result" to "", "memo" to "")
    private fun text(id: Int) = Host.find<TextView>(id).text.toString()

    private fun tap(id: Int) = Host.find<View>(id).performClick().also { Host.settle() }
    /**
     * An IllegalStateException from waitFor is rethrown as an AssertionError that names the wanted
     * text, the toast actually shown and the original message.
     */
    private fun toast(text: String) = try { Host.waitFor { Host.toast() == text } } catch (e: IllegalStateException) { throw AssertionError("wanted $text, toast ${Host.toast()}, ${e.message}") }
    private fun tab(i: Int) = Host.find<TabLayout>(R.id.tabLayout).getTabAt(i)!!

    /** The list with this id on screen: the pager's current page, not one beside it. */
    private fun onScreen(id: Int): RecyclerView? {
        // Depth-first walk from the decor view that returns the first RecyclerView with this id
        // that is shown and has a non-empty visible rect. This skips a pager's neighbouring page,
        // which carries the same id.
        fun walk(v: View): RecyclerView? = if (v.id == id && v is RecyclerView && v.isShown && v.getGlobalVisibleRect(Rect())) v
        else (v as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { walk(g.getChildAt(it)) } }
        // Returns null when there is no top activity or no matching list.
        return Host.top?.window?.decorView?.let { walk(it) }
    }

    /**
     * Null when the list is missing, its adapter is not a BaseQuickAdapter, or at is past the end
     * of its data.
     */
    private fun item(at: Int = 0) = (onScreen(R.id.recyclerView)?.adapter as? BaseQuickAdapter<*, *>)?.data?.getOrNull(at)

    private fun row(long: Boolean = false, at: Int = 0, id: Int = R.id.recyclerView) {
        lateinit var list: RecyclerView
        // Returning false from the lambda retries while the list is not yet on screen. The wait
        // passes only when the data holds more than at items and a view holder exists for that
        // position, which means the row is laid out.
        Host.waitFor { list = onScreen(id) ?: return@waitFor false; (list.adapter as BaseQuickAdapter<*, *>).data.size > at && list.findViewHolderForAdapterPosition(at) != null }
        // The order-list tests use a long click to get an order's popup (cancel or delete), and a
        // plain click to open the order's pay screen.
        list.findViewHolderForAdapterPosition(at)!!.itemView.let { if (long) it.performLongClick() else it.performClick() }
        Host.settle()
    }

    /** Taps the confirm button of the popup asking this (not of one still closing). */
    private fun confirm(prompt: String) {
        Host.waitFor { Host.find<TextView>(R.id.tvContent).text.toString() == prompt }
        tap(R.id.tvConfirm)
    }

    /** Plays WeChat answering the order's payment: it starts the app's callback through the OpenSDK's channel. */
    private fun weChatAnswers(errCode: Int, oid: Any?, fromWeChat: Boolean = true) {
        val app = ApplicationProvider.getApplicationContext<Application>()
        // Builds the bundle from a PayResp whose prepayId is "wx" followed by the order id; order
        // id 7 gives "wx7", the same key that is added to weChatPaid on the next line.
        val answer = Bundle().also { PayResp().apply { this.errCode = errCode; prepayId = "wx$oid" }.toBundle(it) }
        // Only a successful answer that comes through WeChat's channel is recorded as paid; the
        // test below shows that a direct start with an OK code leaves the order unpaid.
        if (fromWeChat && errCode == BaseResp.ErrCode.ERR_OK) MemberRoutes.weChatPaid.add("wx$oid")
        // Sends the answer through the OpenSDK channel to WXPayEntryActivity in this app's
        // package, adding the token key the channel bundle carries.
        if (fromWeChat) MMessageActV2.send(app, MMessageActV2.Args().apply {
            targetPkgName = app.packageName; targetClassName = WXPayEntryActivity::class.java.name; launchMode = 0
            content = "weixin://sendresp?appid=YOUR_WECHAT_APP_ID"; bundle = answer.apply { putString("wx_token_key", "com.tencent.mm.openapi.token") }
        })
        else app.startActivity(Intent(app, WXPayEntryActivity::class.java).putExtras(answer).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
        Host.settle()
    }

    /** Picks the VIP plan (on the plans screen opened here, or already open) and pays for it with the given method, up to the payment's answer. */
    private fun buyVip(pay: Int, open: Boolean = true) {
        if (open) Host.launch(SetMealActivity::class.java)
        // The plan cards are added to frameSetMeal after their data loads, so the wait keeps the
        // first card lookup from failing.
        Host.waitFor { Host.find<LinearLayout>(R.id.frameSetMeal).childCount > 0 }
        Host.find<LinearLayout>(R.id.frameSetMeal).getChildAt(0).findViewById<View>(R.id.frameSecond).performClick()
        tap(R.id.tvConfirm)
        Host.waitFor { Host.top is MemberPayActivity }
        // A confirm with no payment method chosen must toast the select-a-method string before the
        // radio button is checked.
        tap(R.id.tvConfirm)
        toast(Host.top!!.getString(R.string.please_select_mode_of_payment))
        Host.find<RadioButton>(pay).isChecked = true
        tap(R.id.tvConfirm)
        // Two confirm taps follow the choice. buyVip returns without waiting for the answer, so
        // callers then wait on a toast or on the order state.
        tap(R.id.tvConfirm)
    }

    @Test
    fun aPlanBoughtThroughAlipayStaysUnpaidThenTheOrderIsCancelledAndDeleted() {
        buyVip(R.id.rbPayAli)
        // In these tests is_paid is "1" for unpaid, "2" once paid and "3" once cancelled. An
        // unanswered Alipay payment leaves one unpaid order, and the company keeps the plan it had
        // before.
        toast("用户取消")
        val order = MemberRoutes.orders.values.single()
        assertEquals(listOf("1", "VIP会员"), listOf(order["is_paid"], order["service_name"]))
        assertEquals("免费会员", MemberRoutes.plan(company.uid).name)
        // Two backs close the pay screen and then the plans screen before the order list is
        // opened.
        Host.back(); Host.back()

        Host.launch(OrderActivity::class.java)
        // The tab labels carry counts: tab 1 is pending, tab 4 cancelled, tab 0 all. The wait lets
        // the list load before the long press.
        Host.waitFor { tab(1).text == "待支付(1)" }
        row(long = true)
        confirm("您确定要取消该订单吗？")
        // The cancel must show up in three places: the stored order, the cancelled tab's count and
        // the visible row's entity.
        Host.waitFor { order["is_paid"] == "3" && tab(4).text == "已取消(1)" && (item() as? MemberOrder)?.is_paid == "3" }
        row(long = true)
        confirm("订单删除后无法恢复，是否确定删除该订单？")
        // Deleting removes the order from MemberRoutes, and the all tab's count drops to 0.
        Host.waitFor { MemberRoutes.orders.isEmpty() && tab(0).text == "全部(0)" }
    }

    @Test
    fun weChatIsMissingSoTheOrderWaitsAndAPaidAnswerForItAppliesThePlan() {
        buyVip(R.id.rbPayWX)
        // Without WeChat installed, the app toasts this string and the order stays unpaid.
        toast(Host.top!!.getString(R.string.please_install_wx))
        val order = MemberRoutes.orders.values.single()
        assertEquals("1", order["is_paid"])
        Host.back(); Host.back()
        Host.launch(OrderActivity::class.java)
        // Tapping the pending order reopens MemberPayActivity for the same plan, which allows a
        // retry with Alipay.
        row()
        Host.waitFor { Host.top is MemberPayActivity && Host.find<TextView>(R.id.tvName).text == "VIP会员" }
        Host.find<RadioButton>(R.id.rbPayAli).isChecked = true
        PayTask.nextResult = mapOf("resultStatus" to "9000", "result" to "", "memo" to "")
        tap(R.id.tvConfirm)
        tap(R.id.tvConfirm)
        Host.waitFor { order["is_paid"] == "2" }
        assertEquals("VIP会员", MemberRoutes.plan(company.uid).name)
        // The order string handed to Alipay must carry the id of the existing order, so no new
        // order is created.
        assertTrue(PayTask.lastOrderInfo!!.contains(order["oid"] as String))
    }

    @Test
    fun anUnpaidOrderPastItsPayWindowIsCancelled() {
        buyVip(R.id.rbPayAli)
        toast("用户取消")
        val order = MemberRoutes.orders.values.single()
        // The cancel time is in epoch seconds, set one second in the past, so the order list's
        // load treats the window as over and counts the order as cancelled.
        order["sys_cancel_time"] = System.currentTimeMillis() / 1000 - 1
        Host.back(); Host.back()
        Host.launch(OrderActivity::class.java)
        Host.waitFor { tab(4).text == "已取消(1)" && tab(1).text == "待支付(0)" }
        assertEquals("3", order["is_paid"])
    }

    @Test
    fun aCompanySeesItsPlanAndQuotasAndTheLogOfWhatItBought() {
        PayTask.nextResult = paid
        buyVip(R.id.rbPayAli)
        Host.waitFor { MemberRoutes.plan(company.uid).name == "VIP会员" }
        Host.launch(MemberActivity::class.java)
        Host.waitFor { text(R.id.tvName) == "VIP会员" }
        assertEquals(listOf("20", "200", "200", "50"), listOf(R.id.tvPost, R.id.tvResume, R.id.tvMessage, R.id.tvCommunicate).map { text(it) })
        // The service period reads as a label followed by two yyyy-MM-dd dates joined by a dash.
        assertTrue(text(R.id.tvTime).matches(Regex("服务期限：\\d{4}-\\d\\d-\\d\\d—\\d{4}-\\d\\d-\\d\\d")))
        tap(R.id.tvDetail)
        Host.waitFor { Host.top is MemberDetailActivity }
        lateinit var list: RecyclerView
        Host.waitFor { list = Host.find(R.id.recyclerView); list.findViewHolderForAdapterPosition(0) != null }
        // The first log entry names the plan the company opened.
        assertEquals("开通套餐【VIP会员】", list.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<TextView>(R.id.tvContent).text)
    }

    @Test
    fun aResumePackageStaysUnpaidUntilThePaymentAnswersPaidThenAddsItsDownloads() {
        Host.launch(MemberActivity::class.java)
        // The company starts with 5 resume downloads; the package option at index 1 costs 180 and
        // adds 100, so the quota ends at 5 + 100 = 105.
        Host.waitFor { text(R.id.tvResume) == "5" }
        tap(R.id.tvServer)
        tap(R.id.frameResume)
        Host.waitFor { Host.top is PackageActivity && text(R.id.tvName) == "简历下载包" }
        row(at = 1)
        assertEquals("立即支付180元", text(R.id.tvConfirm))
        Host.find<RadioButton>(R.id.rbPayAli).isChecked = true
        tap(R.id.tvConfirm)
        toast("用户取消")
        val order = MemberRoutes.orders.values.single()
        // A resume package order has order_type "6" and a service name giving the 100-download
        // size.
        assertEquals(listOf("1", "6", "简历下载包100份"), listOf(order["is_paid"], order["order_type"], order["service_name"]))

        Host.launch(OrderActivity::class.java)
        row()
        // Tapping a pending package order reopens PackageActivity with the same price, not the
        // plan pay screen.
        Host.waitFor { Host.top is PackageActivity && text(R.id.tvConfirm) == "立即支付180元" }
        Host.find<RadioButton>(R.id.rbPayAli).isChecked = true
        PayTask.nextResult = paid
        tap(R.id.tvConfirm)
        Host.waitFor { order["is_paid"] == "2" }
        Host.launch(MemberActivity::class.java)
        Host.waitFor { text(R.id.tvResume) == "105" }
    }

    @Test
    fun payingForAPackageWithNoOptionBuysNothing() {
        // EXTRA_KEY "none" names no service, so the screen toasts that the service doesn't exist
        // and has no option to pay for.
        Host.launch(PackageActivity::class.java, Intent().putExtra("EXTRA_KEY", "none").putExtra("EXTRA_KEY_THIRD", ""))
        toast("服务不存在")
        Host.find<RadioButton>(R.id.rbPayAli).isChecked = true
        tap(R.id.tvConfirm)
        assertTrue(Host.top is PackageActivity && MemberRoutes.orders.isEmpty())
    }

    @Test
    fun aPackageLeftUnpaidIsNotGrantedWhenAnotherPurchaseIsPaid() {
        Host.launch(ServerActivity::class.java)
        tap(R.id.frameResume)
        Host.waitFor { Host.top is PackageActivity && text(R.id.tvName) == "简历下载包" }
        row(at = 1)
        Host.find<RadioButton>(R.id.rbPayAli).isChecked = true
        tap(R.id.tvConfirm)
        toast("用户取消")
        val pack = MemberRoutes.orders.values.single()
        (Host.find<TitleBar>(R.id.titleBar).getChildAt(2) as TextView).performClick()
        Host.settle()
        PayTask.nextResult = paid
        buyVip(R.id.rbPayAli, open = false)
        Host.waitFor { MemberRoutes.plan(company.uid).name == "VIP会员" && Host.top is SetMealActivity }
        Host.back()
        // After back, ServerActivity is on top, so the package screen has already closed on that
        // answer.
        Host.waitFor { Host.top is ServerActivity } // the package screen took the plan's paid answer as its own
        // its confirmation goes out as it closes
        Host.waitFor { StandIn.answered.any { it.first == "confirm_pay" && it.second["oid"] == pack["oid"] } }
        assertEquals("1", pack["is_paid"])
        // The quota is the VIP plan's 200, not 200 + 100, so the paid plan answer did not grant
        // the package.
        assertEquals(200, MemberRoutes.meal(company.uid)["download_resume_num"])
    }

    @Test
    fun aPersonBuysTopResumeWithPointsOffAndASmartTagPricedForTheirFewerPoints() {
        val person = Store.newAccount("13800000009", "secret9", "2")
        val resume = ResumeRoutes.create(person, mapOf("fullname" to "张三"))
        // 800 points: the top-resume screen offers 500 of them for 5 off a price of 30, so paying
        // with points costs 25.
        MemberRoutes.points[person.uid] = 800
        login(person)
        Host.launch(PersonMemberActivity::class.java, Intent(ApplicationProvider.getApplicationContext(), PersonMemberActivity::class.java).putExtra("EXTRA_KEY", resume["id"] as String))
        tap(R.id.frameTop)
        Host.waitFor { Host.top is TopResumePayActivity && text(R.id.tvSelectPoints) == "使用500积分抵扣5元" }
        assertEquals("立即支付30元", text(R.id.tvConfirm))
        tap(R.id.tvSelectPoints)
        assertEquals("立即支付25元", text(R.id.tvConfirm))
        Host.find<RadioButton>(R.id.rbPayAli).isChecked = true
        PayTask.nextResult = paid
        tap(R.id.tvConfirm)
        Host.waitFor { MemberRoutes.orders.values.any { it["is_paid"] == "2" } }
        val top = MemberRoutes.orders.values.single()
        assertEquals(listOf("3", "25.0", "500"), listOf(top["order_type"], top["pay_amount"], top["pay_points"]))
        // After payment, 800 - 500 = 300 points remain, and the resume's stick flag is 1.
        assertEquals(listOf(300, 1), listOf(MemberRoutes.points[person.uid], resume["stick"]))

        // the confirmation's answer may reach the pay screen before it has closed: then it opens the success page
        Host.waitFor { Host.top is PersonMemberActivity || Host.top is StatusPageActivity }
        // Which screen shows up first depends on timing, so both are accepted and the success page
        // is backed out of.
        if (Host.top is StatusPageActivity) {
            assertEquals("购买成功", text(R.id.tvStatus))
            Host.back()
        }
        Host.waitFor { Host.top is PersonMemberActivity }
        tap(R.id.frameTag)
        Host.waitFor { Host.top is SmartTagsPayActivity }
        row(at = 1, id = R.id.rvLabel)
        // With 300 points left, the offer drops to 300 points for 3 off. The option at index 1
        // then costs 17 with points, so its base price is 20.
        Host.waitFor { text(R.id.tvSelectPoints) == "使用300积分抵扣3元" }
        tap(R.id.tvSelectPoints)
        assertEquals("立即支付17元", text(R.id.tvConfirm))
        Host.find<RadioButton>(R.id.rbPayAli).isChecked = true
        tap(R.id.tvConfirm)
        toast("用户取消")
        val tag = MemberRoutes.orders.values.single { it != top }
        assertEquals(listOf("1", "4", "醒目标签7天", "17.0"), listOf(tag["is_paid"], tag["order_type"], tag["service_name"], tag["pay_amount"]))
        assertEquals("2", (tag["params"] as Map<*, *>)["tag_id"])
        // The tag order stays unpaid (type "4", tag_id "2"), so no points are spent and the resume
        // gets no strong_tag.
        assertEquals(listOf(300, null), listOf(MemberRoutes.points[person.uid], resume["strong_tag"]))
    }

    @Test
    fun onlyWeChatsOwnPaidAnswerMarksTheOrderPaid() {
        Host.launch(ServerActivity::class.java)
        tap(R.id.frameMessage)
        Host.waitFor { Host.top is PackageActivity && text(R.id.tvName) == "短信包" }
        Host.find<RadioButton>(R.id.rbPayWX).isChecked = true
        tap(R.id.tvConfirm)
        toast(Host.top!!.getString(R.string.please_install_wx))
        val order = MemberRoutes.orders.values.single()

        // A direct start with an OK code is not recorded in weChatPaid, and the package screen
        // stays on top.
        weChatAnswers(BaseResp.ErrCode.ERR_OK, order["oid"], fromWeChat = false)
        assertTrue(Host.top is PackageActivity)
        weChatAnswers(BaseResp.ErrCode.ERR_USER_CANCEL, order["oid"])
        // A cancelled answer from WeChat toasts a payment failure and leaves the order at "1".
        toast("支付失败")
        assertEquals("1", order["is_paid"])
        weChatAnswers(BaseResp.ErrCode.ERR_OK, order["oid"])
        Host.waitFor { order["is_paid"] == "2" }
        Host.launch(MemberActivity::class.java)
        // The message package order, once paid, sets the message quota to 100.
        Host.waitFor { text(R.id.tvMessage) == "100" }
    }
}
