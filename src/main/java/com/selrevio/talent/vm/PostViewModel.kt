/*
 * Manages an employer's job posts and the actions on one job: adding and changing posts, a paged
 * list, counts, details, saving, applying, marking as not interested, and the member's package
 * from MemberApi. Each method launches on the IO dispatcher, wraps the API call in fetchData or
 * fetchEmptyData, and posts only when that result is non-null. Adding or changing a post also
 * sends a PostModifyEvent on LiveDataBus before posting a POST_* code to modifyLiveData, so bus
 * listeners and this screen both learn of the change.
 */
package com.selrevio.talent.vm

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.selrevio.common.base.BaseViewModel
import com.selrevio.common.event.LiveDataBus
import com.selrevio.common.event.PostModifyEvent
import com.selrevio.common.network.ApiFactory
import com.selrevio.common.network.base.PageData
import com.selrevio.talent.api.MemberApi
import com.selrevio.talent.api.PostApi
import com.selrevio.talent.entity.home.JobInfo
import com.selrevio.talent.entity.mine.JobNumber
import com.selrevio.talent.entity.mine.ManagePost
import com.selrevio.talent.entity.mine.MemberInfo
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * The POST_* codes are the values modifyLiveData carries; setJobs posts 0 for a type it does not
 * know, which matches none of them.
 */
const val POST_ADD = 1

const val POST_DELETE = -1

const val POST_OPEN = 2

const val POST_CLOSE = 3

class PostViewModel : BaseViewModel() {

    private val api: PostApi by lazy {
        ApiFactory.create(PostApi::class.java)
    }
    private val memberApi: MemberApi by lazy {
        ApiFactory.create(MemberApi::class.java)
    }
    val memberLiveData: MutableLiveData<MemberInfo> by lazy { MutableLiveData() }
    val listLiveData: MutableLiveData<PageData<ManagePost>> by lazy { MutableLiveData() }
    val numberLiveData: MutableLiveData<JobNumber> by lazy { MutableLiveData() }
    val jobLiveData: MutableLiveData<JobInfo> by lazy { MutableLiveData() }
    val modifyLiveData: MutableLiveData<Int> by lazy { MutableLiveData() }
    val collectLiveData: MutableLiveData<Int> by lazy { MutableLiveData() }
    val applyLiveData: MutableLiveData<Int> by lazy { MutableLiveData() }
    val interestLiveData: MutableLiveData<Int> by lazy { MutableLiveData() }
    private var page = 1

    fun addJob(map: MutableMap<String, String>) {
        viewModelScope.launch(Dispatchers.IO) {
            // Only this call passes handleThrowable as the error handler; the other calls give
            // fetchEmptyData just the request.
            fetchEmptyData({
                api.addJob(map)
            }, { handleThrowable(it) })?.let {
                LiveDataBus.post(PostModifyEvent())
                modifyLiveData.postValue(POST_ADD)
            }
        }
    }

    fun setJobs(id: String, performType: String) {
        val map = hashMapOf(
                "yid" to id,
                "perform_type" to performType
        )
        viewModelScope.launch(Dispatchers.IO) {
            fetchEmptyData({
                api.setJobs(map)
            })?.let {
                LiveDataBus.post(PostModifyEvent())
                // For example, performType "display" posts POST_OPEN, which is 2, and "delete"
                // posts -1.
                val value = when (performType) {
                    "delete" -> POST_DELETE
                    "display" -> POST_OPEN
                    "close" -> POST_CLOSE
                    else -> 0
                }
                modifyLiveData.postValue(value)
            }
        }
    }

    fun jobInfo(id: String) {
        viewModelScope.launch(Dispatchers.IO) {
            fetchData {
                api.jobInfo(id)
            }?.let {
                jobLiveData.postValue(it)
            }
        }
    }

    fun jobList(refresh: Boolean, type: String) {
        // Example: with refresh, page becomes 1 and "1" is sent; on success the result is stamped
        // 1 and page becomes 2, so the next non-refresh call asks for "2". A failed request leaves
        // page unchanged, so the same page is asked for again.
        if (refresh) page = 1
        // The server gets page and limit as strings here, while the list loaders in MineViewModel
        // send them as numbers.
        val map = hashMapOf(
                "page" to "$page",
                "limit" to "10",
                "type" to type
        )
        viewModelScope.launch(Dispatchers.IO) {
            fetchData {
                api.jobList(map)
            }?.let {
                // This stamps page as it stands when the response arrives, not the value sent in
                // the map.
                it.page = page
                listLiveData.postValue(it)
                page++
            }
        }
    }

    fun jobNumber() {
        viewModelScope.launch(Dispatchers.IO) {
            fetchData {
                api.jobNumber()
            }?.let {
                numberLiveData.postValue(it)
            }
        }
    }

    fun jobShow(id: String) {
        viewModelScope.launch(Dispatchers.IO) {
            // jobInfo and jobShow post to the same jobLiveData, so an observer cannot tell which
            // call produced a value.
            fetchData {
                api.jobShow(id)
            }?.let {
                jobLiveData.postValue(it)
            }
        }
    }

    fun collect(id: String) {
        viewModelScope.launch(Dispatchers.IO) {
            fetchEmptyData({
                api.collect(id)
            })?.let {
                // collectLiveData holds the saved state: 1 after saving here, 0 after
                // cancelCollect.
                collectLiveData.postValue(1)
            }
        }
    }

    fun cancelCollect(id: String) {
        viewModelScope.launch(Dispatchers.IO) {
            fetchEmptyData({
                api.cancelCollect(id)
            })?.let {
                collectLiveData.postValue(0)
            }
        }
    }

    fun resumeApply(id: String) {
        viewModelScope.launch(Dispatchers.IO) {
            fetchEmptyData({
                api.resumeApply(id)
            })?.let {
                // The value posted is whatever fetchEmptyData returns, not a fixed code.
                applyLiveData.postValue(it)
            }
        }
    }

    fun uninterested(id: String) {
        viewModelScope.launch(Dispatchers.IO) {
            fetchEmptyData({
                api.uninterested(id)
            })?.let {
                // uninterested posts a fixed 1, while cancelUninterested posts whatever
                // fetchEmptyData returns.
                interestLiveData.postValue(1)
            }
        }
    }

    fun cancelUninterested(id: String) {
        viewModelScope.launch(Dispatchers.IO) {
            fetchEmptyData({
                api.cancelUninterested(id)
            })?.let {
                interestLiveData.postValue(it)
            }
        }
    }

    fun mySetMeal() {
        viewModelScope.launch(Dispatchers.IO) {
            fetchData {
                // This is the only call that goes through memberApi instead of the post API.
                memberApi.mySetMeal()
            }?.let {
                memberLiveData.postValue(it)
            }
        }
    }

}
