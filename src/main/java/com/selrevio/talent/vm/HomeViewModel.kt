/*
 * Holds the home screen's list state and loads job, resume, interview, district and popup data
 * from HomeApi, posting each result to its own LiveData from coroutines in viewModelScope.
 * getJobList and getResumeList build their query from shared fields: page, sort position, key,
 * city and filterSort. searchCity, searchFilterSort and searchType change that state and then post
 * true to searchCityLiveData. A list call made afterwards with refresh set starts again from page
 * 1 with the new query. Search keys are stored as a JSON list in Constant.searchHistory, most
 * recent first and capped at 8.
 */
package com.selrevio.talent.vm

import android.util.Log
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.selrevio.common.base.BaseViewModel
import com.selrevio.common.config.Constant
import com.selrevio.common.event.DisposableLiveData
import com.selrevio.common.network.ApiFactory
import com.selrevio.common.network.base.PageData
import com.selrevio.talent.api.HomeApi
import com.selrevio.talent.entity.home.DistrictDefault
import com.selrevio.talent.entity.home.FilterSortSlt
import com.selrevio.talent.entity.home.JobInfo
import com.selrevio.talent.entity.home.PopType
import com.selrevio.talent.entity.home.ProvinceInfo
import com.selrevio.talent.entity.home.ResumeInfo
import com.selrevio.talent.entity.mine.InterviewInfo
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

class HomeViewModel : BaseViewModel() {

    /**
     * Created on first use and then reused by every request in this ViewModel.
     */
    internal val api by lazy { ApiFactory.create(HomeApi::class.java) }
    val jobListLiveData by lazy { MutableLiveData<PageData<JobInfo>>() }
    /**
     * The latest job or resume list request. It is cancelled only when a refreshing call arrives
     * while it is still running.
     */
    private var listJob: Job? = null
    /**
     * The next page to request. Refresh resets it to 1, and each non-null list result advances it
     * by one.
     */
    private var page = 1
    /**
     * Sent to the server as "ordertype". searchType sets it.
     */
    private var position = 0
    private var key: String? = null
    /**
     * When false, getJobList and getResumeList return at once without touching page or listJob.
     */
    private var isLoad = true
    val resumeListLiveData by lazy { MutableLiveData<PageData<ResumeInfo>>() }
    val filterSortLiveData by lazy { MutableLiveData<FilterSortSlt>() }
    /**
     * A null field or the value "-888" leaves that filter out of the list query.
     */
    private var filterSort = FilterSortSlt()
    private var citycategory: String? = null
    val listLiveData by lazy { MutableLiveData<PageData<InterviewInfo>>() }
    val historyLiveData by lazy { MutableLiveData<List<String>>() }
    val districtLiveData by lazy { MutableLiveData<List<ProvinceInfo>>() }
    val districtDefaultLiveData by lazy { MutableLiveData<DistrictDefault>() }
    val checkOpenLiveData by lazy { MutableLiveData<DistrictDefault>() }
    val popTypeLiveData by lazy { MutableLiveData<PopType>() }
    /**
     * Receives 0 after setPopStatus gets a non-null result.
     */
    internal val setPopLiveData by lazy { MutableLiveData<Int>() }
    /**
     * Receives true after the city, filter or sort type changes.
     */
    val searchCityLiveData by lazy { DisposableLiveData<Boolean>() }

    fun getPosition(): Int {
        return position
    }

    fun setPosition(mPosition: Int) {
        position = mPosition
    }

    fun getPage(): Int {
        return page
    }

    /**
     * Overrides the counter that the next list call will request.
     */
    fun setPage(mPage: Int) {
        page = mPage
    }

    fun getKey(): String? {
        return key
    }

    fun setKey(mKey: String?) {
        key = mKey
    }

    fun isLoad(): Boolean {
        return isLoad
    }

    fun setLoad(mLoad: Boolean) {
        isLoad = mLoad
    }

    fun getFilterSort(): FilterSortSlt {
        return filterSort
    }

    fun setFilterSort(mFilterSort: FilterSortSlt) {
        filterSort = mFilterSort
    }

    fun getCitycategory(): String? {
        return citycategory
    }

    fun setCitycategory(mCitycategory: String?) {
        citycategory = mCitycategory
    }

    fun getListJob(): Job? {
        return listJob
    }

    fun setListJob(mListJob: Job?) {
        listJob = mListJob
    }


    /**
     * Builds the query from the current state and launches the request on IO. For example,
     * getJobList(true) requests page 1, posts the result with page 1 and leaves the counter at 2.
     * A following getJobList(false) then requests page 2.
     */
    fun getJobList(refresh: Boolean) {
        if (!isLoad) {
            return
        }
        if (listJob != null) {
            // A non-refreshing call leaves a running request alone and replaces listJob with the
            // new one.
            if (!listJob!!.isCompleted && listJob!!.isActive && refresh) {
                listJob!!.cancel()
            }
        }
        if (refresh) {
            page = 1
        }

        Log.e("page", "${page}条")
        // The page size is fixed at 10.
        val map = hashMapOf("page" to page.toString(), "pageSize" to 10.toString())
        map["ordertype"] = position.toString()
        citycategory?.let {
            map["citycategory"] = it
        }
        // A first-page request with a key set saves it to history, moving it to the front.
        key?.let {
            map["key"] = it
            if (refresh) saveSearchKey(it)
        }
        if (filterSort.QSWageId != null && filterSort.QSWageId != "-888") {
            map["wage"] = filterSort.QSWageId ?: ""
        }
        if (filterSort.QSTradeId != null && filterSort.QSTradeId != "-888") {
            map["trade"] = filterSort.QSTradeId ?: ""
        }
        if (filterSort.QSEducationId != null && filterSort.QSEducationId != "-888") {
            map["education"] = filterSort.QSEducationId ?: ""
        }
        if (filterSort.QSExperienceId != null && filterSort.QSExperienceId != "-888") {
            map["experience"] = filterSort.QSExperienceId ?: ""
        }
        if (filterSort.QSScaleId != null && filterSort.QSScaleId != "-888") {
            map["scale"] = filterSort.QSScaleId ?: ""
        }
        if (filterSort.QSRefreshtimeId != null && filterSort.QSRefreshtimeId != "-888") {
            map["settr"] = filterSort.QSRefreshtimeId ?: ""
        }
        // When fetchData yields null, nothing is posted and the page counter does not move.
        listJob = viewModelScope.launch(Dispatchers.IO) {
            fetchData { api.getJobList(map) }?.apply {
                // The current counter is copied into the result before it is incremented, so the
                // posted page number matches the page requested.
                this.page = this@HomeViewModel.page
                jobListLiveData.postValue(this)
                this@HomeViewModel.page++
            }
        }
    }

    /**
     * This shares listJob, page, position, key and the filters with getJobList. A refresh here
     * cancels a pending job request, and the two lists advance the same page counter.
     */
    fun getResumeList(refresh: Boolean) {
        if (!isLoad) {
            return
        }
        if (listJob != null) {
            if (!listJob!!.isCompleted && listJob!!.isActive && refresh) {
                listJob!!.cancel()
            }
        }
        if (refresh) {
            page = 1
        }
        val map = hashMapOf("page" to page.toString(), "pageSize" to 10.toString())
        map["ordertype"] = position.toString()
        citycategory?.let {
            map["citycategory"] = it
        }
        key?.let {
            map["key"] = it
            if (refresh) saveSearchKey(it)
        }
        // Unlike getJobList, this query never sends a "scale" filter.
        if (filterSort.QSWageId != null && filterSort.QSWageId != "-888") {
            map["wage"] = filterSort.QSWageId ?: ""
        }
        if (filterSort.QSTradeId != null && filterSort.QSTradeId != "-888") {
            map["trade"] = filterSort.QSTradeId ?: ""
        }
        if (filterSort.QSEducationId != null && filterSort.QSEducationId != "-888") {
            map["education"] = filterSort.QSEducationId ?: ""
        }
        if (filterSort.QSExperienceId != null && filterSort.QSExperienceId != "-888") {
            map["experience"] = filterSort.QSExperienceId ?: ""
        }
        if (filterSort.QSRefreshtimeId != null && filterSort.QSRefreshtimeId != "-888") {
            map["settr"] = filterSort.QSRefreshtimeId ?: ""
        }
        listJob = viewModelScope.launch(Dispatchers.IO) {
            fetchData { api.getResumeList(map) }?.apply {
                this.page = this@HomeViewModel.page
                resumeListLiveData.postValue(this)
                this@HomeViewModel.page++
            }
        }
    }

    /**
     * Takes no paging or filters; the query always sends all=1 and type=3.
     */
    fun interviewList() {
        val map = hashMapOf("all" to 1, "type" to 3)
        viewModelScope.launch(Dispatchers.IO) {
            fetchData { api.getInterviewList(map) }?.apply {
                listLiveData.postValue(this)
            }
        }
    }

    /**
     * Reads the stored JSON list on viewModelScope's default dispatcher. A null or empty store
     * posts an empty list.
     */
    fun searchHistory() {
        viewModelScope.launch {
            Constant.searchHistory.let {
                val list: ArrayList<String> = if (it.isNullOrEmpty()) arrayListOf() else {
                    Gson().fromJson(
                        Constant.searchHistory,
                        object : TypeToken<List<String>>() {}.type
                    )
                }
                historyLiveData.postValue(list)
            }
        }
    }

    /**
     * Removes any earlier copy of the key and inserts it at the front. For example, ["a","b"] plus
     * "b" gives ["b","a"]. It posts the new list and writes it back to Constant.searchHistory.
     */
    fun saveSearchKey(searchKey: String) {
        viewModelScope.launch {
            Constant.searchHistory.let {
                var list: MutableList<String> = if (it.isNullOrEmpty()) arrayListOf() else {
                    Gson().fromJson(
                        Constant.searchHistory,
                        object : TypeToken<List<String>>() {}.type
                    )
                }
                if (list.contains(searchKey)) {
                    list.remove(searchKey)
                }
                list.add(0, searchKey)
                // keep only the 8 most recent keys
                if (list.size > 8) {
                    // After inserting a ninth key, this keeps indices 0 to 7, so the oldest entry
                    // is dropped.
                    list = list.subList(0, 8)
                }
                historyLiveData.postValue(list)
                // Stored as JSON, the form searchHistory and this method read back with Gson.
                Constant.searchHistory = Gson().toJson(list)
            }
        }
    }


    /**
     * Posts the list of ProvinceInfo returned by districtOpen, or nothing when the fetch yields
     * null.
     */
    fun districtOpen() {
        viewModelScope.launch(Dispatchers.IO) {
            fetchData { api.districtOpen() }?.apply {
                districtLiveData.postValue(this)
            }
        }
    }

    fun districtDefault() {
        viewModelScope.launch(Dispatchers.IO) {
            fetchData { api.districtDefault() }?.apply {
                districtDefaultLiveData.postValue(this)
            }
        }
    }

    /**
     * Sends the given name to checkOpen and posts the result, or nothing when the fetch yields
     * null.
     */
    fun checkOpen(name: String) {
        viewModelScope.launch(Dispatchers.IO) {
            fetchData { api.checkOpen(name) }?.apply {
                checkOpenLiveData.postValue(this)
            }
        }
    }

    fun popType() {
        viewModelScope.launch(Dispatchers.IO) {
            fetchData { api.popType() }?.apply {
                popTypeLiveData.postValue(this)
            }
        }
    }

    /**
     * setPopLiveData gets 0 only when fetchEmptyData returns a value that converts to Int;
     * otherwise nothing is posted.
     */
    fun setPopStatus(type: String) {
        viewModelScope.launch(Dispatchers.IO) {
            fetchEmptyData { api.setPopStatus(type) }?.toInt()?.apply {
                setPopLiveData.postValue(0)
            }
        }
    }

    /**
     * Sets citycategory inside the IO coroutine, so a list call made right after this returns may
     * still see the old city.
     */
    fun searchCity(city: String?) {
        viewModelScope.launch(Dispatchers.IO) {
            // An empty city (the picker's "clear") means no city filter.
            citycategory = city?.ifEmpty { null }
            searchCityLiveData.postValue(true)
        }
    }

    /**
     * Replaces the whole filter set, so any field left null or "-888" in filter drops that
     * condition from the next query.
     */
    fun searchFilterSort(filter: FilterSortSlt) {
        viewModelScope.launch(Dispatchers.IO) {
            filterSort = filter
            searchCityLiveData.postValue(true)
        }
    }

    /**
     * The value becomes "ordertype" in the next job or resume query.
     */
    fun searchType(types: Int) {
        viewModelScope.launch(Dispatchers.IO) {
            position = types
            searchCityLiveData.postValue(true)
        }
    }

}
