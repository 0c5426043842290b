/*
 * Loads paged interview lists, single interview details and status changes through InterviewApi on
 * the IO dispatcher, posting each non-null result to a LiveData. The page counter is shared
 * between list calls: a refresh resets it to 1, and each successful load advances it.
 */
package com.selrevio.talent.vm

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.selrevio.common.base.BaseViewModel
import com.selrevio.common.event.InterviewEvent
import com.selrevio.common.event.LiveDataBus
import com.selrevio.common.network.ApiFactory
import com.selrevio.common.network.base.PageData
import com.selrevio.talent.api.InterviewApi
import com.selrevio.talent.entity.mine.InterviewInfo
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class InterviewViewModel : BaseViewModel() {
    private val api: InterviewApi by lazy { ApiFactory.create(InterviewApi::class.java) }
    val listLiveData: MutableLiveData<PageData<InterviewInfo>> by lazy { MutableLiveData() }
    val infoLiveData: MutableLiveData<InterviewInfo> by lazy { MutableLiveData() }
    val modifyLiveData: MutableLiveData<Int> by lazy { MutableLiveData() }
    var page: Int = 1
    fun getInterviewList(refresh: Boolean, type: Int) {
        if (refresh) page = 1
        // The map captures page when the call is made, so a second call before the first one
        // finishes requests the same page.
        val map = hashMapOf("page" to page, "limit" to 10, "type" to type)
        viewModelScope.launch(Dispatchers.IO) {
            fetchData { api.getInterviewList(map) }?.apply {
                // Stamps the result with the page just requested before advancing; e.g. a refresh
                // posts page 1 and leaves the counter at 2.
                this.page = this@InterviewViewModel.page
                listLiveData.postValue(this)
                this@InterviewViewModel.page++
            }
        }
    }

    fun getInterviewInfo(id: String) {
        viewModelScope.launch(Dispatchers.IO) {
            fetchData { api.getInterviewInfo(id) }?.apply { infoLiveData.postValue(this) }
        }
    }

    fun setInterviewStatus(map: Map<String, String>) {
        viewModelScope.launch(Dispatchers.IO) {
            // Posts an InterviewEvent on LiveDataBus before updating modifyLiveData, and does
            // neither when the result is null.
            fetchEmptyData { api.setInterviewStatus(map) }?.toInt()?.let {
                LiveDataBus.post(InterviewEvent())
                modifyLiveData.postValue(it)
            }
        }
    }

}
