/*
 * Wraps the candidate profile and job requests of PersonApi in coroutines and publishes their
 * outcomes as LiveData for the UI to observe. Each public method launches in viewModelScope, so
 * pending requests end when the ViewModel is cleared. Each runs its API call inside fetchData or
 * fetchEmptyData, and only a non-null result leads to a post. A null result posts nothing. Several
 * methods share one LiveData, so an observer cannot tell which call produced a given value.
 */
package com.selrevio.talent.vm

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.selrevio.common.base.BaseViewModel
import com.selrevio.common.network.ApiFactory
import com.selrevio.talent.api.PersonApi
import com.selrevio.talent.entity.home.ResumeInfo
import com.selrevio.talent.entity.interview.InterviewSave
import com.selrevio.talent.entity.mine.InterviewJobs
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class PersonViewModel : BaseViewModel() {

    /**
     * Created on first use, so the API proxy is only built when a request is actually made.
     */
    private val api by lazy { ApiFactory.create(PersonApi::class.java) }
    val resumeLiveData by lazy { MutableLiveData<ResumeInfo>() }

    //收藏
    val collectLiveData by lazy { MutableLiveData<Int>() }

    //简历举报
    val reportLiveData by lazy { MutableLiveData<Int>() }

    //获取简历
    val getResumeLiveData by lazy { MutableLiveData<Int>() }

    //聊一聊
    val talkLiveData by lazy { MutableLiveData<Int>() }

    //邀请面试
    val interviewSaveLiveData by lazy { MutableLiveData<Int>() }

    //修改面试时间
    val saveInterviewLiveData by lazy { MutableLiveData<InterviewSave>() }

    //选择id变化
    val selectJidLiveData by lazy { MutableLiveData<String>() }

    //岗位名称
    val postNameLiveData by lazy { MutableLiveData<InterviewJobs>() }

    /**
     * 获取详情信息
     */
    fun personDetail(id: String) {
        // The work runs on the IO dispatcher, off the main thread, which is why the result is
        // delivered with postValue rather than setValue.
        viewModelScope.launch(Dispatchers.IO) {
            fetchData {
                api.personDetail(id)
            }?.let {
                // Nothing is posted when fetchData yields null, so observers keep the previously
                // shown resume.
                resumeLiveData.postValue(it)
            }

        }
    }

    /**
     * 候选人收藏
     */
    fun collect(id: String) {
        viewModelScope.launch(Dispatchers.IO) {
            fetchEmptyData {
                api.collect(id)
            }?.let {
                // The value reflects the new collected state: 1 here, and 0 from cancelCollect on
                // the same LiveData.
                collectLiveData.postValue(1)
            }
        }
    }

    /**
     * 取消候选人收藏
     */
    fun cancelCollect(id: String) {
        viewModelScope.launch(Dispatchers.IO) {
            fetchEmptyData {
                api.cancelCollect(id)
            }?.let {
                collectLiveData.postValue(0)
            }
        }
    }

    /**
     * 简历举报
     */
    fun resumeReport(map: Map<String, String>) {
        viewModelScope.launch(Dispatchers.IO) {
            fetchEmptyData {
                api.resumeReport(map)
            }?.let {
                // The resume report and the job report both post 0 to reportLiveData, so one
                // observer handles either report.
                reportLiveData.postValue(0)
            }
        }
    }

    /**
     * 岗位举报
     */
    fun jobsReport(map: Map<String, String>) {
        viewModelScope.launch(Dispatchers.IO) {
            fetchEmptyData {
                api.jobsReport(map)
            }?.let {
                reportLiveData.postValue(0)
            }
        }
    }

    /**
     * 候选人简历获取
     */
    fun getResume(id: String) {
        viewModelScope.launch(Dispatchers.IO) {
            fetchEmptyData {
                api.getResume(id)
            }?.let {
                getResumeLiveData.postValue(0)
            }
        }
    }

    fun personalChat(map: Map<String, String>) {
        viewModelScope.launch(Dispatchers.IO) {
            fetchEmptyData {
                api.personalChat(map)
            }?.let {
                // personalChat, companyChat and chatUpdate all post 1 to talkLiveData.
                talkLiveData.postValue(1)
            }
        }
    }

    fun companyChat(map: Map<String, String>) {
        viewModelScope.launch(Dispatchers.IO) {
            fetchEmptyData {
                api.companyChat(map)
            }?.let {
                talkLiveData.postValue(1)
            }
        }
    }

    /**
     * 邀请面试
     */
    fun interviewSave(map: Map<String, String>) {
        // No dispatcher is given, so the coroutine runs on viewModelScope's default Main
        // dispatcher instead of IO.
        viewModelScope.launch {
            fetchEmptyData {
                api.interviewSave(map)
            }?.let {
                interviewSaveLiveData.postValue(1)
            }
        }
    }

    /**
     * 修改聊一聊时间
     */
    fun chatUpdate(map: Map<String, String>) {
        viewModelScope.launch {
            fetchEmptyData {
                api.chatUpdate(map)
            }?.let {
                talkLiveData.postValue(1)
            }
        }
    }
}
