/*
 * Backs the membership, add-on purchase and order screens. Each public method starts a coroutine
 * on Dispatchers.IO in viewModelScope, calls the API through fetchData or fetchEmptyData, and
 * posts any non-null result to the matching LiveData. postValue is used because the work runs off
 * the main thread. The paged lists share one page counter that a refresh resets. Buying and some
 * order actions hand their work to helper functions that take the map built here, or this
 * ViewModel.
 */
package com.selrevio.talent.vm

import android.app.Activity
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.selrevio.common.base.BaseViewModel
import com.selrevio.common.event.DisposableLiveData
import com.selrevio.common.event.LiveDataBus
import com.selrevio.common.event.PaySuccessEvent
import com.selrevio.common.network.ApiFactory
import com.selrevio.common.network.base.PageData
import com.selrevio.common.util.ThirdUtils
import com.selrevio.talent.R
import com.selrevio.talent.api.MemberApi
import com.selrevio.talent.entity.member.IncrementInfo
import com.selrevio.talent.entity.mine.MemberInfo
import com.selrevio.talent.entity.mine.MemberOption
import com.selrevio.talent.entity.mine.MemberOrder
import com.selrevio.talent.entity.mine.SetMealDetail
import com.selrevio.talent.entity.mine.SetMealInfo
import com.selrevio.talent.entity.order.OrderDetail
import com.selrevio.talent.entity.order.OrderTypeCount
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.launch

class MemberViewModel : BaseViewModel() {

    /**
     * Lazy, so each API instance is created only when a method first needs it and is then reused
     * by later calls.
     */
    internal val api by lazy { ApiFactory.create(MemberApi::class.java) }
    internal val orderApi by lazy { orderApiFactory() }

    /**
     * Shared by mySetMealDetail and both orderList overloads, so paging one list moves the page
     * for the others. These methods only reset it to 1 on refresh; they never advance it.
     */
    var page = 1

    val memberLiveData by lazy { MutableLiveData<MemberInfo>() }

    val setMealLiveData by lazy { MutableLiveData<PageData<SetMealDetail>>() }

    val orderLiveData by lazy { MutableLiveData<PageData<MemberOrder>>() }

    val incrementLiveData by lazy { MutableLiveData<MemberOption>() }

    val setMealListLiveData by lazy { MutableLiveData<List<SetMealInfo>>() }

    val incrementInfoLiveData by lazy { MutableLiveData<IncrementInfo>() }

    val pointsPayLiveData by lazy { MutableLiveData<Boolean>() }

    val oidLiveData by lazy { MutableLiveData<String>() }

    val orderTypeCountLiveData by lazy { MutableLiveData<OrderTypeCount>() }

    val cancelOrderLiveData by lazy { DisposableLiveData<Boolean>() }

    val deleteOrderLiveData by lazy { DisposableLiveData<Boolean>() }

    val orderDetailLiveData by lazy { MutableLiveData<OrderDetail>() }

    fun mySetMeal() {
        viewModelScope.launch(Dispatchers.IO) {
            // A null result posts nothing, so observers keep the last member info they saw.
            fetchData { api.mySetMeal() }?.let { memberLiveData.postValue(it) }
        }
    }

    fun mySetMealDetail(refresh: Boolean) {
        if (refresh) page = 1
        // The map is built before launch, so it holds the page as it was at call time. For
        // example, mySetMealDetail(true) sends page 1 and limit 10 as Int values.
        val map = hashMapOf("page" to page, "limit" to 10)
        viewModelScope.launch(Dispatchers.IO) { loadMySetMealDetail(map) }
    }

    fun orderList(refresh: Boolean) {
        if (refresh) page = 1
        val map = hashMapOf("page" to page, "limit" to 10)
        viewModelScope.launch(Dispatchers.IO) { loadOrderList(map) }
    }

    fun incrementList(type: String) {
        viewModelScope.launch(Dispatchers.IO) {
            fetchData { api.incrementList(type) }?.let { incrementLiveData.postValue(it) }
        }
    }

    fun getSetMealList() {
        viewModelScope.launch(Dispatchers.IO) {
            fetchData { api.getSetMealList() }?.let { setMealListLiveData.postValue(it) }
        }
    }

    fun incrementInfo(type: Int) {
        viewModelScope.launch(Dispatchers.IO) {
            fetchData { api.incrementInfo(type) }?.let { incrementInfoLiveData.postValue(it) }
        }
    }

    fun buyIncrement(activity: Activity, payType: String, map: Map<String, Any?>) {
        // Nulls are stripped and the other values turned to strings before the purchase helper
        // runs.
        viewModelScope.launch(Dispatchers.IO) { buyIncrement(fieldMap(map), payType, activity) }
    }

    fun comBuyIncrement(activity: Activity, payType: String, map: Map<String, Any?>) {
        viewModelScope.launch(Dispatchers.IO) { comBuyIncrement(fieldMap(map), payType, activity) }
    }

    // Form fields without a value are left out; Retrofit refuses null field values.
    private fun fieldMap(map: Map<String, Any?>) =
        hashMapOf<String, String>().apply { map.forEach { (k, v) -> if (v != null) put(k, v.toString()) } }

    fun buySetMeal(activity: Activity, payType: String, setmealId: String) {
        viewModelScope.launch(Dispatchers.IO) { buySetMeal(payType, setmealId, activity) }
    }

    fun buyFamous(activity: Activity, payType: String) {
        viewModelScope.launch(Dispatchers.IO) {
            // If the request yields nothing, the coroutine stops and neither the order id nor any
            // payment follows.
            val payEntity = fetchData { api.buyFamous(payType) } ?: return@launch
            // The order id is published before paying, so a screen can later pass it to confirmPay
            // or the order calls.
            oidLiveData.postValue(payEntity.oid)
            // payType decides how pay_param is read: "wxpay" needs a Map and "alipay" a String. A
            // mismatched type or any other payType ends the call with only the order id posted.
            when (payType) {
                "wxpay" -> (payEntity.pay_param as? Map<*, *>)?.let { payParam ->
                    if (!ThirdUtils.wxPay(payParam)) {
                        // wxPay returning false leads to the install-WeChat message.
                        messageLiveData.postValue(activity.getString(R.string.please_install_wx))
                    }
                }
                "alipay" -> (payEntity.pay_param as? String)?.let { payParam ->
                    ThirdUtils.aliPay(activity, payParam)?.apply {
                        // On success, payment completion goes out on the event bus rather than a
                        // field of this ViewModel. On failure, the memo text is shown.
                        if (success) LiveDataBus.post(PaySuccessEvent(true))
                        else messageLiveData.postValue(memo)
                    }
                }
            }
        }
    }

    fun confirmPay(oid: String) {
        // The paying screens finish right after calling this: the report of a paid order outlives them.
        viewModelScope.launch(Dispatchers.IO + NonCancellable) {
            // fetchEmptyData returning null leaves pointsPayLiveData unchanged, so observers see
            // true only after a confirmed payment.
            fetchEmptyData { api.confirmPay(oid) }?.let { pointsPayLiveData.postValue(true) }
        }
    }

    fun orderTypeCount() {
        viewModelScope.launch(Dispatchers.IO) {
            fetchData { orderApi.orderTypeCount() }?.let { orderTypeCountLiveData.postValue(it) }
        }
    }

    fun cancelOrder(oid: String) {
        viewModelScope.launch(Dispatchers.IO) {
            fetchEmptyData { orderApi.cancelOrder(oid) }?.let { cancelOrderLiveData.postValue(true) }
        }
    }

    fun deleteOrder(oid: String) {
        // The task gets this ViewModel along with the order id, and runs inside the IO coroutine.
        viewModelScope.launch(Dispatchers.IO) { DeleteOrderTask(this@MemberViewModel, oid).execute() }
    }

    fun orderDetail(oid: String) {
        viewModelScope.launch(Dispatchers.IO) {
            fetchData { orderApi.orderDetail(oid) }?.let { orderDetailLiveData.postValue(it) }
        }
    }

    fun orderList(refresh: Boolean, type: String, status: String) {
        if (refresh) page = 1
        // Unlike the two-argument overload, every value is sent as a string and type and status
        // are added. The map also goes to the loadOrderList overload that takes the ViewModel.
        val map = hashMapOf("page" to page.toString(), "limit" to 10.toString(), "type" to type, "status" to status)
        viewModelScope.launch(Dispatchers.IO) { loadOrderList(this@MemberViewModel, map) }
    }

    fun orderPay(activity: Activity,oid: String, payment_name: String) {
        // The activity is passed through so the payment helper can use it.
        viewModelScope.launch(Dispatchers.IO) { payOrder(this@MemberViewModel, oid, payment_name, activity) }
    }
}
