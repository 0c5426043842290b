/*
 * Orders a set meal by payType and setmealId, posts the order id, then starts WeChat or Alipay
 * payment as buyIncrement does, without a points branch. Any payType other than "wxpay" or
 * "alipay" only posts the order id.
 */
package com.selrevio.talent.vm

import android.app.Activity
import com.selrevio.common.event.LiveDataBus
import com.selrevio.common.event.PaySuccessEvent
import com.selrevio.common.util.ThirdUtils
import com.selrevio.talent.R

//购买套餐
internal suspend fun MemberViewModel.buySetMeal(payType: String, setmealId: String, activity: Activity) {
    val entity = fetchData {
        api.buySetmeal(payType, setmealId)
    }

    // A null entity stops here, so oidLiveData keeps its earlier value.
    entity?:let { return }
    oidLiveData.postValue(entity.oid)

    when(payType){
        "wxpay"->{
            val pay_param = entity.pay_param
            if (pay_param is Map<*,*>) {
                // A false from wxPay is reported as the install-WeChat message.
                if (!ThirdUtils.wxPay(pay_param)){
                    messageLiveData.postValue(activity.getString(R.string.please_install_wx))
                }
            }
        }
        "alipay"->{
            val pay_param = entity.pay_param
            if (pay_param !is String) return

            val aliPay = ThirdUtils.aliPay(activity, pay_param)
            // Success goes out on the global bus, while failure stays in this view model's
            // messageLiveData.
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
