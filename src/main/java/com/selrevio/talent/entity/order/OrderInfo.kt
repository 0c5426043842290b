/*
 * Holds one order's record, with money and points kept as nullable strings, plus a nested Params
 * and meal.
 */
package com.selrevio.talent.entity.order

import com.selrevio.talent.entity.mine.SetMealInfo

/**
 * Java serialization of an instance succeeds only if the Params and SetMealInfo it holds are
 * serializable too.
 */
data class OrderInfo(
        var oid: String? = null,
        var order_type: String? = null,
        var is_paid: String? = null,    //是否支付
        var amount: String? = null,
        var pay_amount: String? = null,
        var pay_points: String? = null,  // 积分支付
        var payment: String? = null,    //支付方式
        var addtime: String? = null,
        var service_name: String? = null,
        var setmeal: String? = null,    // 套餐名称
        var params: Params? = null,
        var meal: SetMealInfo? = null,
        var sys_cancel_time: Long = 0,
) : java.io.Serializable
