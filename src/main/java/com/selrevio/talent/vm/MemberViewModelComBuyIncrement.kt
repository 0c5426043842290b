/*
 * Places an order built from a parameter map through api.comBuyIncrement, posts its order id, and
 * then starts WeChat or Alipay payment by the caller's payType. Unlike buyIncrement, it never
 * reads entity.pay_type, so the caller's payType alone picks the branch.
 */
package com.selrevio.talent.vm

import android.app.Activity
import com.selrevio.common.event.LiveDataBus
import com.selrevio.common.event.PaySuccessEvent
import com.selrevio.common.util.ThirdUtils
import com.selrevio.talent.R
import java.util.HashMap

//下单后记录订单号并按支付方式发起支付
internal suspend fun MemberViewModel.comBuyIncrement(map: HashMap<String, String>, payType: String, activity: Activity) {
    val entity = fetchData {
        api.comBuyIncrement(map)
    }

    // A null entity ends the call with nothing posted.
    entity?:let { return }
    oidLiveData.postValue(entity.oid)

    when(payType){
        "wxpay"->{
            val pay_param = entity.pay_param
            if (pay_param is Map<*,*>) {
                // The map is passed unchecked, and only a false return produces a message.
                if (!ThirdUtils.wxPay(pay_param)){
                    messageLiveData.postValue(activity.getString(R.string.please_install_wx))
                }
            }
        }
        "alipay"->{
            val pay_param = entity.pay_param
            if (pay_param !is String) return

            val aliPay = ThirdUtils.aliPay(activity, pay_param)
            // A null Alipay result ends silently, while a failed one shows its memo.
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
