/*
 * Loads paged invite records, submits promoter résumés and fetches a promoter QR code on the IO
 * dispatcher, posting each non-null result to its own LiveData. Record loads share the page
 * counter: a refresh resets it to 1, and each successful load advances it.
 */
package com.selrevio.talent.vm

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.selrevio.common.base.BaseViewModel
import com.selrevio.common.network.ApiFactory
import com.selrevio.talent.api.InviteApi
import com.selrevio.talent.entity.find.CreateQrCode
import com.selrevio.talent.entity.mine.InviteRecord
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

class InviteViewModel:BaseViewModel() {


    private val api: InviteApi by lazy { ApiFactory.create(InviteApi::class.java) }
    private var listJob: Job? = null

    val recordLiveData: MutableLiveData<InviteRecord> by lazy { MutableLiveData() }
    val promoterResumeLiveData: MutableLiveData<Int> by lazy { MutableLiveData() }
    val promoterQrLiveData: MutableLiveData<CreateQrCode> by lazy { MutableLiveData() }
    var page = 1

    //获取邀请记录
    fun getInviteRecord(refresh: Boolean, type: String) {
        // A refresh cancels an unfinished load so it cannot post an outdated page after the reset.
        if (listJob != null && !listJob!!.isCompleted && listJob!!.isActive && refresh)
            listJob?.cancel()
        if (refresh) page = 1
        // The page is copied into the params here, so a later change to page does not alter this
        // request.
        val params: HashMap<String, String> = hashMapOf(
            "type" to type,
            "page" to page.toString(),
            "limit" to 10.toString()
        )
        listJob = viewModelScope.launch(Dispatchers.IO) {
            fetchData {
                api.getInviteRecord(params)
            }?.let { record ->
                recordLiveData.postValue(record.apply { page = this@InviteViewModel.page })
                // A null result leaves page unchanged, so the next call asks for the same page
                // again.
                page++
            }
        }
    }

    //推广提交简历
    fun promoterResume(map: Map<String, String>) {
        viewModelScope.launch(Dispatchers.IO) {
            fetchEmptyData {
                api.promoterResume(map)
            }?.let {
                promoterResumeLiveData.postValue(it)
            }
        }

    }

    //二维码

    fun getPromoterQr() {
        viewModelScope.launch(Dispatchers.IO) {
            fetchData {
                api.getPromoterQr()
            }?.let {
                promoterQrLiveData.postValue(it)
            }
        }
    }

}
