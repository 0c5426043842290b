/*
 * Places an increment order from the given map through api.buyIncrement, posts its order id, then
 * pays by method. The server's pay_type of "points" ends the call early. Otherwise wxpay hands a
 * map of parameters to ThirdUtils.wxPay, and alipay runs ThirdUtils.aliPay and either posts
 * PaySuccessEvent on LiveDataBus or shows the returned memo.
 */
package com.selrevio.talent.vm

import android.app.Activity
import com.selrevio.common.event.LiveDataBus
import com.selrevio.common.event.PaySuccessEvent
import com.selrevio.common.util.ThirdUtils
import com.selrevio.talent.R
import java.util.HashMap

//下单后按支付方式发起支付，积分支付直接通知
internal suspend fun MemberViewModel.buyIncrement(map: HashMap<String, String>, payType: String, activity: Activity) {
    val entity = fetchData {
        api.buyIncrement(map)
    }

    // A null entity returns before any LiveData is posted, so no order id reaches observers.
    entity?:let { return }
    // The order id is posted before payment starts, so confirmPay has it after a paid result.
    oidLiveData.postValue(entity.oid)

    // The server's pay_type is checked before the caller's payType, so a points order never starts
    // WeChat or Alipay.
    if (entity.pay_type == "points"){
        pointsPayLiveData.postValue(true)
        return
    }

    when(payType){
        "wxpay"->{
            val pay_param = entity.pay_param
            // A pay_param that is not a Map skips payment with no message.
            if (pay_param is Map<*,*>) {
                if (!ThirdUtils.wxPay(pay_param)){
                    messageLiveData.postValue(activity.getString(R.string.please_install_wx))
                }
            }
        }
        "alipay"->{
            val pay_param = entity.pay_param
            if (pay_param !is String) return

            val aliPay = ThirdUtils.aliPay(activity, pay_param)
            // A null Alipay result posts neither success nor a message.
            aliPay?.let {
                if (it.success){
                    LiveDataBus.post(PaySuccessEvent(true))
                }else{
                    messageLiveData.postValue(it.memo)
                }
            }
        }
    }
}
