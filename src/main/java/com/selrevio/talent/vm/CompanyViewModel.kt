/*
 * Wraps company-related CompanyApi calls for a screen. Each public method builds its request
 * parameters on the caller's thread, then launches a coroutine on Dispatchers.IO that runs a
 * suspend task or fetchEmptyData. Results reach the UI only through the lazily created LiveData
 * fields, posted with postValue because the work runs off the main thread. The page counter is
 * shared by pendingResume and companyJobs, so a refresh in one resets the page the other sends.
 * Work launched in viewModelScope is cancelled when the ViewModel is cleared.
 */
package com.selrevio.talent.vm

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.selrevio.common.base.BaseViewModel
import com.selrevio.common.network.ApiFactory
import com.selrevio.common.network.base.PageData
import com.selrevio.talent.api.CompanyApi
import com.selrevio.talent.entity.UploadEntity
import com.selrevio.talent.entity.home.Company
import com.selrevio.talent.entity.home.CompanyInfo
import com.selrevio.talent.entity.home.ImageInfo
import com.selrevio.talent.entity.home.JobInfo
import com.selrevio.talent.entity.mine.PendingTalent
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class CompanyViewModel : BaseViewModel() {

    /**
     * Built on first use and then reused for every request this ViewModel makes.
     */
    internal val api by lazy {
        ApiFactory.create(CompanyApi::class.java)
    }

    /**
     * Each holder is created on first access, so an observer and a later post reach the same
     * instance.
     */
    val companyLiveData by lazy { MutableLiveData<Company>() }
    val modifyLiveData by lazy { MutableLiveData<Int>() }
    val photoLiveData by lazy { MutableLiveData<UploadEntity>() }
    val cancelLiveData by lazy { MutableLiveData<String>() }
    val photoDeleteLiveData by lazy { MutableLiveData<Int>() }
    val photoAddLiveData by lazy { MutableLiveData<ImageInfo>() }
    val pendingLiveData by lazy { MutableLiveData<PageData<PendingTalent>>() }
    val deletePendingLiveData by lazy { MutableLiveData<Int>() }
    val companyDetailLiveData by lazy { MutableLiveData<CompanyInfo>() }
    val companyJobsLiveData by lazy { MutableLiveData<PageData<JobInfo>>() }

    fun companyDetail(id: String) {
        viewModelScope.launch(Dispatchers.IO) {
            companyDetailTask(id)
        }
    }
    fun companyInfo() {
        viewModelScope.launch(Dispatchers.IO) {
            companyInfoTask()
        }
    }
    fun companyBase(map:Map<String,String>) {
        viewModelScope.launch(Dispatchers.IO) {
            // The modify count is posted only when fetchEmptyData returns a non-null result, and
            // otherwise observers hear nothing.
            fetchEmptyData({ api.companyBase(map) })?.let { modifyLiveData.postValue(it) }
        }
    }
    fun companyInfo(map:Map<String,String>) {
        viewModelScope.launch(Dispatchers.IO) {
            companyInfoTask(map)
        }
    }
    fun companyIntroduce(map:Map<String,String>) {
        viewModelScope.launch(Dispatchers.IO) {
            companyIntroduceTask(map)
        }
    }

    /**
     * Read while parameters are built, before the launch, so each request uses the value at call
     * time.
     */
    var page = 1
    fun pendingResume(refresh: Boolean) {
        // a refresh starts again from the first page
        if (refresh) page = 1
        // With refresh true this yields page 1 and limit 10 as Int values, unlike companyJobs,
        // which sends them as strings.
        val map = hashMapOf("page" to page, "limit" to 10)
        viewModelScope.launch(Dispatchers.IO) {
            pendingResumeTask(map)
        }
    }
    fun deletePending(id:String) {
        viewModelScope.launch(Dispatchers.IO) {
            deletePendingTask(id)
        }
    }

    fun companyContact(map:Map<String,String>) {
        viewModelScope.launch(Dispatchers.IO) {
            companyContactTask(map)
        }
    }

    fun saveCompanyImage(item:UploadEntity) {
        // A null path skips the launch, so no request is made and nothing is posted.
        item.path?.let { path ->
            viewModelScope.launch(Dispatchers.IO) {
                saveCompanyImage(path, item)
            }
        }
    }

    fun deleteCompanyImage(id:String,position:Int) {
        viewModelScope.launch(Dispatchers.IO) {
            deleteCompanyImageTask(id, position)
        }
    }

    fun uploadPhoto(list: List<UploadEntity>,type:String) {
        viewModelScope.launch(Dispatchers.IO) {
            // Uploads run one after another in a single coroutine. Each success posts its upload
            // result and a failed item posts nothing. postValue can merge quick successive posts, so
            // observers may see only the last item.
            list.forEach { item ->
                uploadPhotoTask(listOf(item), type)
            }
        }
    }

    fun companyJobs(refresh:Boolean,id:String) {
        if (refresh) page = 1
        // For refresh true and id "abc", the map is page "1", limit "10" and id "abc".
        val map = hashMapOf("page" to page.toString(), "limit" to 10.toString(),"id" to id)
        viewModelScope.launch(Dispatchers.IO) {
            companyJobsTask(map)
        }
    }

    fun companyFocus(id:String) {
        val map = hashMapOf("id" to id)
        viewModelScope.launch(Dispatchers.IO) {
            companyFocusTask(map)
        }
    }

    fun cancelFavoriteCompany(id:String) {
        val map = hashMapOf("id" to id)
        viewModelScope.launch(Dispatchers.IO) {
            fetchEmptyData({ api.cancelFavoriteCompany(map) }) ?.let {
                // The fixed string "0" is posted whenever the call returns non-null, whatever the
                // response holds.
                cancelLiveData.postValue("0")
            }
        }
    }

}
