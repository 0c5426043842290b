// Part of the server stand-in: membership plans, the company's current plan and its usage log,
// value-added packages (company) and services with points deduction (person), orders (unpaid until
// a payment answered paid is confirmed; cancelled by the system after a day) and payment. What an
// order buys is applied when its payment is confirmed.
package com.selrevio.standin

import com.alipay.sdk.app.PayTask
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

    /** A value-added package option: an amount of the unit (count or days) for a price. */
    class Option(val id: String, val value: Int, val unit: String, val price: Int) {
        val name get() = "$value$unit"
        fun info() = mapOf("id" to id, "name" to name, "value" to "$value", "price" to "$price", "unit" to unit,
            "my_price" to "$price", "my_unit_price" to "%.2f".format(price.toDouble() / value))
    }

    class Package(val cat: String, val name: String, val tip: String, val orderType: String, val options: List<Option>)

    /** The company's value-added packages, by the service_type the app sends. */
    val packages = listOf(
        Package("download_resume", "简历下载包", "购买后可下载更多人才简历", "6", listOf(Option("1", 50, "份", 100), Option("2", 100, "份", 180))),
        Package("sms", "短信包", "用于面试邀请等短信通知", "7", listOf(Option("3", 100, "条", 20), Option("4", 500, "条", 90))),
        Package("stick", "职位置顶", "置顶期间职位排在列表前面", "8", listOf(Option("5", 3, "天", 50), Option("6", 7, "天", 100))),
        Package("emergency", "职位紧急", "紧急期间职位带急招标志", "9", listOf(Option("7", 3, "天", 30), Option("8", 7, "天", 60))),
        Package("refresh", "职位智能刷新", "每天自动刷新职位", "12", listOf(Option("9", 3, "天", 20), Option("10", 7, "天", 40))),
        Package("active_communication", "主动沟通包", "增加每日可主动沟通的人才数", "15", listOf(Option("11", 20, "次", 30), Option("12", 50, "次", 60))),
        Package("famous", "名企推荐", "企业在首页名企推荐中展示", "5", listOf(Option("13", 30, "天", 300)))
    )

    /** The options list asks for refresh by this name. */
    private fun pack(cat: String) = packages.firstOrNull { it.cat == if (cat == "auto_refresh_jobs") "refresh" else cat } ?: throw Fail(400, "服务不存在")

    /** A person's service: days for a price, or for the lower price_points using up to its points of the held ones (100 points = 1 yuan). */
    class Choice(val id: String, val days: Int, val price: Int, val points: Int) {
        fun info(held: Int) = mapOf("id" to id, "days" to "$days", "price" to price, "points" to points, "price_points" to price - minOf(points, held) / 100.0)
    }

    /** type 1 top resume, type 2 smart tag. */
    val choices = mapOf(
        "1" to listOf(Choice("1", 3, 30, 500), Choice("2", 7, 60, 1000), Choice("3", 15, 100, 2000)),
        "2" to listOf(Choice("4", 7, 20, 500), Choice("5", 15, 35, 1000))
    )
    val tags = listOf("1" to "急寻工作", "2" to "可立即到岗", "3" to "接受出差")

    /** Points held by each person. */
    val points = ConcurrentHashMap<String, Int>()

    /** What each company holds: plan id, start/end (epoch seconds) and quotas left. */
    private val meals = ConcurrentHashMap<String, MutableMap<String, Any>>()
    private val logs = ConcurrentHashMap<String, MutableList<Map<String, Any?>>>()
    /** Orders by oid. */
    val orders = ConcurrentHashMap<String, MutableMap<String, Any?>>()

    /** An unpaid order is cancelled this long after it was placed. */
    const val PAY_WINDOW = 24 * 3600L

    /** Prepay ids that a test answered paid for as WeChat. */
    val weChatPaid: MutableSet<String> = ConcurrentHashMap.newKeySet()

    /** Whether the order's payment answered paid: Alipay's stand-in for its order string, or WeChat for its prepay id. */
    private fun paid(order: Map<String, Any?>) =
        PayTask.paid.any { it.startsWith("out_trade_no=${order["oid"]}&") } || "wx${order["oid"]}" in weChatPaid

    fun reset() {
        meals.clear(); logs.clear(); orders.clear(); points.clear(); weChatPaid.clear(); PayTask.paid.clear()
    }

    fun plan(uid: String): Plan = plans.first { it.id == meal(uid)["setmeal_id"] }

    fun meal(uid: String) = meals.getOrPut(uid) {
        plans[0].let { mutableMapOf("setmeal_id" to it.id, "starttime" to now(), "endtime" to 0L, "download_resume_num" to it.downloads, "sms_num" to it.sms, "chats" to it.chats) }
    }

    private fun apply(uid: String, plan: Plan) {
        val start = now()
        meals[uid] = mutableMapOf("setmeal_id" to plan.id, "starttime" to start, "endtime" to start + plan.days * 86400L,
            "download_resume_num" to plan.downloads, "sms_num" to plan.sms, "chats" to plan.chats)
        logs.getOrPut(uid) { ArrayList() }.add(0, mapOf("log_value" to "开通套餐【${plan.name}】", "log_addtime" to dateTime(start)))
    }

    /** The order, with an unpaid one past its window turned cancelled. */
    private fun order(call: Call, oid: String): MutableMap<String, Any?> {
        val order = orders[oid]?.takeIf { it["uid"] == call.me().uid } ?: throw Fail(400, "订单不存在")
        if (order["is_paid"] == "1" && now() >= order["sys_cancel_time"] as Long) {
            order["is_paid"] = "3"; order["cancel_time"] = dateTime(order["sys_cancel_time"] as Long)
        }
        return order
    }

    private fun myOrders(call: Call) = orders.values.filter { it["uid"] == call.me().uid }
        .map { order(call, it["oid"] as String) }.sortedByDescending { (it["oid"] as String).toLong() }

    /** A new unpaid order of the caller's. */
    private fun newOrder(call: Call, type: String, name: String, amount: Double, fields: Map<String, Any?>): MutableMap<String, Any?> {
        val created = now()
        return (mutableMapOf<String, Any?>(
            "oid" to "${created}${Store.newId().padStart(4, '0')}", "uid" to call.me().uid, "order_type" to type,
            "service_name" to name, "amount" to "$amount", "pay_amount" to "$amount", "is_paid" to "1",
            "addtime" to dateTime(created), "sys_add_time" to "$created", "sys_cancel_time" to created + PAY_WINDOW
        ) + fields).toMutableMap()
    }

    /** What a paid order buys, given to its owner. */
    private fun deliver(uid: String, order: MutableMap<String, Any?>) {
        plans.firstOrNull { it.id == order["setmeal_id"] }?.let { apply(uid, it); return }
        @Suppress("UNCHECKED_CAST") val params = order["params"] as Map<String, String?>
        val days = params["days"]?.toInt() ?: 0
        when (val type = order["service_type"]) {
            "top", "tag" -> {
                val used = order["pay_points"].toString().toInt()
                if ((points[uid] ?: 0) < used) throw Fail(400, "积分不足")
                points[uid] = (points[uid] ?: 0) - used
                val resume = Store.resumes[uid] ?: throw Fail(400, "简历不存在")
                if (type == "top") { resume["stick"] = 1; resume["stick_endtime"] = now() + days * 86400L }
                else { resume["strong_tag"] = tags.first { it.first == params["tag_id"] }.second; resume["tag_endtime"] = now() + days * 86400L }
            }
            else -> {
                val value = order["service_value"] as Int
                when (type) {
                    "download_resume", "sms" -> meal(uid).merge("${type}_num", value) { a, b -> a as Int + b as Int }
                    "active_communication" -> meal(uid).merge("chats", value) { a, b -> a as Int + b as Int }
                    "stick", "emergency" -> Store.jobs[params["jobs_id"]]?.set(type as String, 1)
                    "refresh" -> Store.jobs[params["jobs_id"]]?.set("refreshtime", now())
                    "famous" -> Store.companies[uid]?.set("famous", "1")
                }
                logs.getOrPut(uid) { ArrayList() }.add(0, mapOf("log_value" to "购买增值包【${order["service_name"]}】", "log_addtime" to dateTime(now())))
            }
        }
    }

    private fun buyPackage(call: Call, pack: Package, option: Option, jobId: String?): Map<String, Any?> {
        val order = newOrder(call, pack.orderType, "${pack.name}${option.name}", option.price.toDouble(), mapOf(
            "service_type" to pack.cat, "service_id" to option.id, "service_value" to option.value, "params" to mapOf("jobs_id" to jobId)))
        return pay(order, call.need("payment_name")).also { orders[order["oid"] as String] = order }
    }

    /** A new unpaid order and the data the chosen payment needs. */
    private fun pay(order: MutableMap<String, Any?>, payment: String): Map<String, Any?> {
        order["payment"] = payment
        order["payment_cn"] = when (payment) { "wxpay" -> "微信支付"; "alipay" -> "支付宝"; else -> throw Fail(400, "支付方式错误") }
        // The Alipay string here is plain and unsigned, and holds only out_trade_no, total_amount
        // and subject. Alipay's app payment takes a signed order string that carries app_id,
        // method and biz_content. The WeChat map has a fixed appid and partnerid, and its sign
        // comes from StandIn.sign over the oid alone. WeChat's app payment signs appid, partnerid,
        // prepayid, package, noncestr and timestamp with the merchant key.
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
                    "starttime" to dateTime(meal["starttime"] as Long).take(10),
                    "endtime" to (meal["endtime"] as Long).let { if (it == 0L) "永久" else dateTime(it).take(10) })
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
            val order = newOrder(call, "1", plan.name, plan.price, mapOf("setmeal_id" to plan.id))
            pay(order, payment).also { orders[order["oid"] as String] = order }
        }
        StandIn.route("setmeal_increment_list", auth = true) { call ->
            val pack = pack(call.need("cat"))
            mapOf("catname" to pack.name, "cattip" to pack.tip, "list" to pack.options.map { it.info() })
        }
        StandIn.route("com_buy_increment", auth = true) { call ->
            if (call.me().utype != "1") throw Fail(400, "仅企业可购买增值包")
            val pack = pack(call.need("service_type"))
            val option = pack.options.firstOrNull { it.id == call.need("service_id") } ?: throw Fail(400, "服务不存在")
            val jobId = if (pack.cat in listOf("stick", "emergency", "refresh")) call.need("jobs_id").also {
                if (Store.jobs[it]?.get("uid") != call.me().uid) throw Fail(400, "职位不存在")
            } else null
            buyPackage(call, pack, option, jobId)
        }
        StandIn.route("buy_famous", auth = true) { call ->
            if (call.me().utype != "1") throw Fail(400, "仅企业可购买增值包")
            val pack = pack("famous")
            buyPackage(call, pack, pack.options.first(), null)
        }
        StandIn.route("increment_info", auth = true) { call ->
            val list = choices[call.need("type")] ?: throw Fail(400, "服务不存在")
            val held = points[call.me().uid] ?: 0
            mapOf("choose_arr" to list.map { it.info(held) }, "mypoints" to held,
                "tag" to if (call.need("type") == "2") tags.map { mapOf("id" to it.first, "name" to it.second) } else emptyList())
        }
        StandIn.route("buy_increment", auth = true) { call ->
            val me = call.me()
            if (me.utype != "2") throw Fail(400, "仅个人可购买该服务")
            val type = call.need("type")
            val choice = choices[type]?.firstOrNull { it.days.toString() == call.need("days") } ?: throw Fail(400, "服务不存在")
            if (Store.resumes[me.uid]?.get("id") != call.need("resume_id")) throw Fail(400, "简历不存在")
            val tag = if (type == "2") call.need("tag_id").also { id -> if (tags.none { it.first == id }) throw Fail(400, "标签不存在") } else null
            val used = if (call.params["is_deductible"] == "1") minOf(choice.points, points[me.uid] ?: 0) else 0
            val order = newOrder(call, if (type == "1") "3" else "4", (if (type == "1") "简历置顶" else "醒目标签") + "${choice.days}天",
                choice.price - used / 100.0, mapOf("service_type" to if (type == "1") "top" else "tag", "choice_id" to choice.id, "pay_points" to "$used",
                    "is_deductible" to if (used > 0) 1 else 0,
                    "params" to mapOf("resume_id" to call.need("resume_id"), "days" to "${choice.days}", "points" to "$used", "tag_id" to tag)))
            pay(order, call.need("payment_name")).also { orders[order["oid"] as String] = order }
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
            @Suppress("UNCHECKED_CAST") val params = order["params"] as Map<String, String?>? ?: emptyMap()
            val pack = packages.firstOrNull { it.cat == order["service_type"] }
            val choice = choices.values.flatten().firstOrNull { order["service_type"] in listOf("top", "tag") && it.id == order["choice_id"] }
            mapOf("order_info" to order.filterKeys { it != "uid" } + mapOf(
                "setmeal" to plan?.name, "params" to params,
                "meal" to plan?.let { it.info(0) + mapOf("orignal_price" to it.original) }),
                "catname" to pack?.name, "cattip" to pack?.tip, "list" to pack?.options?.filter { it.id == order["service_id"] }?.map { it.info() }.orEmpty(),
                "choose_arr" to listOfNotNull(choice?.info(order["pay_points"].toString().toInt())), "mypoints" to (points[call.me().uid] ?: 0), "is_deductible" to (order["is_deductible"] ?: 0),
                "tag" to tags.filter { it.first == params["tag_id"] }.map { mapOf("id" to it.first, "name" to it.second) })
        }
        StandIn.route("order_pay", auth = true) { call ->
            val order = order(call, call.need("oid"))
            if (order["is_paid"] != "1") throw Fail(400, "订单不是待支付状态")
            pay(order, call.need("payment_name"))
        }
        StandIn.route("cancel_order", auth = true) { call ->
            val order = order(call, call.need("oid"))
            if (order["is_paid"] != "1") throw Fail(400, "只能取消待支付的订单")
            order["is_paid"] = "3"; order["cancel_time"] = dateTime(now()); null
        }
        StandIn.route("delete_order", auth = true) { call ->
            val order = order(call, call.need("oid"))
            if (order["is_paid"] != "3") throw Fail(400, "只能删除已取消的订单")
            orders.remove(order["oid"]); null
        }
        StandIn.route("confirm_pay", auth = true) { call ->
            val order = order(call, call.need("oid"))
            if (order["is_paid"] != "1") throw Fail(400, "订单不是待支付状态")
            // An order counts as paid when paid() finds its out_trade_no prefix in PayTask.paid or
            // its "wx" prepay id in weChatPaid. Real Alipay and WeChat payments are confirmed by
            // the payment service's notification to the server or by a trade query.
            if (!paid(order)) throw Fail(400, "订单未支付")
            deliver(call.me().uid, order)
            order["is_paid"] = "2"; order["payment_time"] = dateTime(now()); null
        }
    }
}
