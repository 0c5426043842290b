// Part of the server stand-in: membership plans, the company's current plan and its usage log,
// orders (unpaid until the payment is confirmed; cancelled by the system after a day) and payment.
package com.selrevio.standin

import java.text.SimpleDateFormat
import java.util.Date
import java.util.concurrent.ConcurrentHashMap

object MemberRoutes {

    class Plan(val id: Int, val name: String, val price: Double, val original: Double, val days: Int, val jobs: Int, val downloads: Int, val chats: Int, val points: Int, val sms: Int) {
        fun info(current: Int) = mapOf(
            "id" to id, "setmeal_name" to name, "long" to if (days == 0) "永久" else "${days}天", "expense" to price,
            "expense_original" to original, "jobs_meanwhile" to "$jobs", "download_resume" to "$downloads",
            "active_communication" to "$chats", "set_points" to "$points", "set_sms" to "$sms", "setmeal_img" to null,
            "meal_type" to if (price == 0.0) 3 else 1,
            "can_buy" to when { price == 0.0 || id < current -> "0"; id == current -> "2"; else -> "1" }
        )
    }

    /** The plans on sale; a company starts on the free one. */
    val plans = listOf(
        Plan(1, "免费会员", 0.0, 0.0, 0, 3, 5, 5, 0, 0),
        Plan(2, "VIP会员", 998.0, 1598.0, 180, 20, 200, 50, 1000, 200),
        Plan(3, "钻石会员", 1998.0, 2998.0, 365, 50, 600, 100, 3000, 600)
    )

    /** What each company holds: plan id, start/end (epoch seconds) and quotas left. */
    private val meals = ConcurrentHashMap<String, MutableMap<String, Any>>()
    private val logs = ConcurrentHashMap<String, MutableList<Map<String, Any?>>>()
    /** Orders by oid. */
    val orders = ConcurrentHashMap<String, MutableMap<String, Any?>>()

    /** An unpaid order is cancelled this long after it was placed. */
    const val PAY_WINDOW = 24 * 3600L

    fun reset() {
        meals.clear(); logs.clear(); orders.clear()
    }

    private fun now() = System.currentTimeMillis() / 1000
    private fun time(seconds: Long) = SimpleDateFormat("yyyy-MM-dd HH:mm").format(Date(seconds * 1000))

    fun plan(uid: String): Plan = plans.first { it.id == meal(uid)["setmeal_id"] }

    fun meal(uid: String) = meals.getOrPut(uid) {
        plans[0].let { mutableMapOf("setmeal_id" to it.id, "starttime" to now(), "endtime" to 0L, "download_resume_num" to it.downloads, "sms_num" to it.sms, "chats" to it.chats) }
    }

    private fun apply(uid: String, plan: Plan) {
        val start = now()
        meals[uid] = mutableMapOf("setmeal_id" to plan.id, "starttime" to start, "endtime" to start + plan.days * 86400L,
            "download_resume_num" to plan.downloads, "sms_num" to plan.sms, "chats" to plan.chats)
        logs.getOrPut(uid) { ArrayList() }.add(0, mapOf("log_value" to "开通套餐【${plan.name}】", "log_addtime" to time(start)))
    }

    /** The order, with an unpaid one past its window turned cancelled. */
    private fun order(call: Call, oid: String): MutableMap<String, Any?> {
        val order = orders[oid]?.takeIf { it["uid"] == call.me().uid } ?: throw Fail(400, "订单不存在")
        if (order["is_paid"] == "1" && now() >= order["sys_cancel_time"] as Long) {
            order["is_paid"] = "3"; order["cancel_time"] = time(order["sys_cancel_time"] as Long)
        }
        return order
    }

    private fun myOrders(call: Call) = orders.values.filter { it["uid"] == call.me().uid }
        .map { order(call, it["oid"] as String) }.sortedByDescending { (it["oid"] as String).toLong() }

    /** A new unpaid order and the data the chosen payment needs. */
    private fun pay(order: MutableMap<String, Any?>, payment: String): Map<String, Any?> {
        order["payment"] = payment
        order["payment_cn"] = when (payment) { "wxpay" -> "微信支付"; "alipay" -> "支付宝"; else -> throw Fail(400, "支付方式错误") }
        val param: Any = if (payment == "alipay") "out_trade_no=${order["oid"]}&total_amount=${order["pay_amount"]}&subject=${order["service_name"]}"
        else mapOf("appid" to "YOUR_WECHAT_APP_ID", "partnerid" to "standin", "prepayid" to "wx${order["oid"]}", "noncestr" to "${order["oid"]}",
            "timestamp" to now(), "package" to "Sign=WXPay", "sign" to StandIn.sign(mapOf("oid" to order["oid"].toString())))
        return mapOf("oid" to order["oid"], "pay_type" to payment, "pay_param" to param)
    }

    fun install() {
        StandIn.route("setmeal_list", auth = true) { call -> plans.map { it.info(plan(call.me().uid).id) } }
        StandIn.route("my_setmeal", auth = true) { call ->
            val uid = call.me().uid
            val meal = meal(uid)
            val plan = plan(uid)
            val open = Store.jobs.values.count { it["uid"] == uid && it["display"] == "1" }
            mapOf(
                "jobs_num" to "${plan.jobs - open}", "download_resume_num" to "${meal["download_resume_num"]}",
                "sms_num" to "${meal["sms_num"]}", "last_communication_times" to "${meal["chats"]}",
                "my_meal" to mapOf("setmeal_id" to plan.id, "setmeal_name" to plan.name, "setmeal_img" to null,
                    "starttime" to time(meal["starttime"] as Long).take(10),
                    "endtime" to (meal["endtime"] as Long).let { if (it == 0L) "永久" else time(it).take(10) })
            )
        }
        StandIn.route("setmeal_detail", auth = true) { call ->
            val rows = logs[call.me().uid] ?: emptyList()
            val page = call.params["page"]?.toIntOrNull() ?: 1
            val limit = call.params["limit"]?.toIntOrNull() ?: 10
            mapOf("list" to rows.drop((page - 1) * limit).take(limit), "total" to rows.size, "page" to page, "pageSize" to limit)
        }
        StandIn.route("buy_setmeal", auth = true) { call ->
            val me = call.me()
            if (me.utype != "1") throw Fail(400, "仅企业可购买套餐")
            val plan = plans.firstOrNull { it.id.toString() == call.need("setmeal_id") } ?: throw Fail(400, "套餐不存在")
            if (plan.info(plan(me.uid).id)["can_buy"] == "0") throw Fail(400, "该套餐不可购买")
            val payment = call.need("payment_name")
            val created = now()
            val order = mutableMapOf<String, Any?>(
                "oid" to "${created}${Store.newId().padStart(4, '0')}", "uid" to me.uid, "order_type" to "1", "setmeal_id" to plan.id,
                "service_name" to plan.name, "amount" to "${plan.price}", "pay_amount" to "${plan.price}", "is_paid" to "1",
                "addtime" to time(created), "sys_add_time" to "$created", "sys_cancel_time" to created + PAY_WINDOW
            )
            pay(order, payment).also { orders[order["oid"] as String] = order }
        }
        StandIn.route("order_list", auth = true) { call ->
            val paid = when (call.params["status"] ?: "0") { "0" -> null; "1" -> "1"; "2" -> "2"; "3" -> "3"; "4" -> "4"; else -> throw Fail(400, "状态错误") }
            val rows = myOrders(call).filter { paid == null || it["is_paid"] == paid }.map {
                val cancelAt = it["sys_cancel_time"] as Long
                it.filterKeys { k -> k != "uid" && k != "setmeal_id" } + mapOf("sys_time" to now(), "residue_time" to cancelAt - now())
            }
            val page = call.params["page"]?.toIntOrNull() ?: 1
            val limit = call.params["limit"]?.toIntOrNull() ?: 10
            mapOf("list" to rows.drop((page - 1) * limit).take(limit), "total" to rows.size, "page" to page, "pageSize" to limit)
        }
        StandIn.route("order_type_count", auth = true) { call ->
            val all = myOrders(call)
            fun count(paid: String) = all.count { it["is_paid"] == paid }.toString()
            mapOf("all" to all.size.toString(), "wait_pay" to count("1"), "paid" to count("2"), "cancel" to count("3"), "pay_confirm" to count("4"))
        }
        StandIn.route("order_detail", auth = true) { call ->
            val order = order(call, call.need("oid"))
            val plan = plans.firstOrNull { it.id == order["setmeal_id"] }
            mapOf("order_info" to order.filterKeys { it != "uid" } + mapOf(
                "setmeal" to plan?.name, "params" to emptyMap<String, Any>(),
                "meal" to plan?.let { it.info(0) + mapOf("orignal_price" to it.original) }))
        }
        StandIn.route("order_pay", auth = true) { call ->
            val order = order(call, call.need("oid"))
            if (order["is_paid"] != "1") throw Fail(400, "订单不是待支付状态")
            pay(order, call.need("payment_name"))
        }
        StandIn.route("cancel_order", auth = true) { call ->
            val order = order(call, call.need("oid"))
            if (order["is_paid"] != "1") throw Fail(400, "只能取消待支付的订单")
            order["is_paid"] = "3"; order["cancel_time"] = time(now()); null
        }
        StandIn.route("delete_order", auth = true) { call ->
            val order = order(call, call.need("oid"))
            if (order["is_paid"] != "3") throw Fail(400, "只能删除已取消的订单")
            orders.remove(order["oid"]); null
        }
        StandIn.route("confirm_pay", auth = true) { call ->
            val order = order(call, call.need("oid"))
            if (order["is_paid"] != "1") throw Fail(400, "订单不是待支付状态")
            order["is_paid"] = "2"; order["payment_time"] = time(now())
            plans.firstOrNull { it.id == order["setmeal_id"] }?.let { apply(call.me().uid, it) }; null
        }
    }
}
