/*
 * Requests payment for an order, publishes its oid, then hands the returned pay_param to WeChat or
 * Alipay according to paymentName. For WeChat, pay_param must be a map, and a false launch result
 * posts an install prompt. For Alipay, pay_param must be a string, and the result either
 * broadcasts a PaySuccessEvent or posts the returned memo. Any other payment name only posts the
 * oid.
 */
package com.selrevio.talent.vm

import android.app.Activity
import com.selrevio.common.event.LiveDataBus
import com.selrevio.common.event.PaySuccessEvent
import com.selrevio.common.util.ThirdUtils
import com.selrevio.talent.R

internal suspend fun payOrder(viewModel: MemberViewModel, oid: String, paymentName: String, activity: Activity) {
    viewModel.fetchData { viewModel.orderApi.orderPay(oid, paymentName) }?.let {
        viewModel.oidLiveData.postValue(it.oid)
        when (paymentName) {
            "wxpay" -> {
                // A pay_param of the wrong type skips the SDK call without any message.
                if (it.pay_param is Map<*, *>) {
                    val payResult = ThirdUtils.wxPay(it.pay_param as Map<*, *>)
                    if (!payResult) {
                        viewModel.messageLiveData.postValue(activity.getString(R.string.please_install_wx))
                    }
                }
            }
            "alipay" -> {
                if (it.pay_param is String) {
                    ThirdUtils.aliPay(activity, it.pay_param as String)?.let { result ->
                        if (result.success) {
                            LiveDataBus.post(PaySuccessEvent(true))
                        } else {
                            viewModel.messageLiveData.postValue(result.memo)
                        }
                    }
                }
            }
            else -> {
            }
        }
    }
}
