/*
 * Serves option lists for picker and filter screens. Each public method starts a coroutine on
 * Dispatchers.IO in viewModelScope, so the work is cancelled when the ViewModel is cleared, and
 * calls a loader or task function with the request data. The lazily created LiveData fields are
 * the channels that screens observe. Because the launched work runs off the main thread, any write
 * to them from it must use postValue, since setValue there throws. Three internal helpers reshape
 * nested lists into the parallel column data that multi-level pickers need.
 */
package com.selrevio.talent.vm

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.selrevio.common.base.BaseViewModel
import com.selrevio.common.network.ApiFactory
import com.selrevio.talent.api.SortApi
import com.selrevio.talent.entity.UploadEntity
import com.selrevio.talent.entity.home.AreaInfo
import com.selrevio.talent.entity.home.CityInfo
import com.selrevio.talent.entity.home.FilterClassify
import com.selrevio.talent.entity.home.FilterSortSlt
import com.selrevio.talent.entity.home.PostInfo
import com.selrevio.talent.entity.home.PostUIData
import com.selrevio.talent.entity.home.ProvinceInfo
import com.selrevio.talent.entity.home.ProvinceUIData
import com.selrevio.talent.entity.home.SortInfo
import com.selrevio.talent.entity.home.SortTime
import com.selrevio.talent.entity.home.TimeUIData
import com.selrevio.talent.entity.mine.InterviewJobs
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class SortViewModel : BaseViewModel() {
    /**
     * Built once, on first use, from the SortApi interface. It is internal, so code in the same
     * module, such as the loaders given this ViewModel, can reach it.
     */
    internal val api by lazy {
        ApiFactory.create(SortApi::class.java)
    }
    /**
     * Holds the raw post tree, while postUILiveData below holds the PostUIData column form of the
     * kind getPostUIList returns.
     */
    val postListLiveData by lazy {
        MutableLiveData<List<PostInfo>>()
    }
    val postUILiveData by lazy {
        MutableLiveData<PostUIData>()
    }

    /**
     * Each of these SortInfo lists carries one option category. A field that is never read never
     * allocates its LiveData, and the default synchronized lazy gives the same instance even if
     * the IO thread and the main thread touch it first at once.
     */
    val wageLiveData by lazy {
        MutableLiveData<List<SortInfo>>()
    }
    val educationLiveData by lazy {
        MutableLiveData<List<SortInfo>>()
    }
    val experienceLiveData by lazy {
        MutableLiveData<List<SortInfo>>()
    }
    val statusLiveData by lazy {
        MutableLiveData<List<SortInfo>>()
    }
    val jobsNatureLiveData by lazy {
        MutableLiveData<List<SortInfo>>()
    }
    val natureLiveData by lazy {
        MutableLiveData<List<SortInfo>>()
    }
    val scaleLiveData by lazy {
        MutableLiveData<List<SortInfo>>()
    }
    val tradeLiveData by lazy {
        MutableLiveData<List<SortInfo>>()
    }

    val areaListLiveData by lazy {
        MutableLiveData<List<ProvinceInfo>>()
    }
    val areaUIListLiveData by lazy {
        MutableLiveData<ProvinceUIData>()
    }

    val displayNameLiveData by lazy {
        MutableLiveData<List<SortInfo>>()
    }

    val sexLiveData by lazy {
        MutableLiveData<List<SortInfo>>()
    }

    val birthLiveData by lazy {
        MutableLiveData<List<SortInfo>>()
    }

    val marriageLiveData by lazy {
        MutableLiveData<List<SortInfo>>()
    }

    val languageLiveData by lazy {
        MutableLiveData<List<SortInfo>>()
    }

    val languageDegreeLiveData by lazy {
        MutableLiveData<List<SortInfo>>()
    }
    /**
     * Start and end times come in pairs: a raw SortTime list plus a TimeUIData of the kind
     * getTimeUIList returns.
     */
    val timeLiveData by lazy {
        MutableLiveData<List<SortTime>>()
    }
    val endTimeLiveData by lazy {
        MutableLiveData<List<SortTime>>()
    }
    val timeUILiveData by lazy {
        MutableLiveData<TimeUIData>()
    }
    val endTimeUILiveData by lazy {
        MutableLiveData<TimeUIData>()
    }
    val reportLiveData by lazy {
        MutableLiveData<List<SortInfo>>()
    }
    val capitalLiveData by lazy {
        MutableLiveData<List<SortInfo>>()
    }
    val ageLiveData by lazy {
        MutableLiveData<List<SortInfo>>()
    }
    val interviewCancelLiveData by lazy {
        MutableLiveData<List<SortInfo>>()
    }
    val interviewNameLiveData by lazy {
        MutableLiveData<List<SortInfo>>()
    }
    val interviewJobsLiveData by lazy {
        MutableLiveData<List<InterviewJobs>>()
    }
    val tagLiveData by lazy {
        MutableLiveData<List<SortInfo>>()
    }
    val feedbackLiveData by lazy {
        MutableLiveData<List<SortInfo>>()
    }
    val autoMessageLiveData by lazy {
        MutableLiveData<List<SortInfo>>()
    }
    val deleteReasonLiveData by lazy {
        MutableLiveData<List<SortInfo>>()
    }
    val filterClassifyLiveData by lazy {
        MutableLiveData<FilterClassify>()
    }
    val filterSortLiveData by lazy {
        MutableLiveData<FilterSortSlt>()
    }
    val companyLiveData by lazy {
        MutableLiveData<UploadEntity>()
    }
    val licenseLiveData by lazy {
        MutableLiveData<UploadEntity>()
    }

    /**
     * Typed Any, so it carries no payload type an observer can rely on.
     */
    val approveLiveData by lazy {
        MutableLiveData<Any>()
    }

    /**
     * The type string is sent as the "cat" query value and is also passed on to SortListLoader.
     */
    fun getSortList(type: String) {
        // A one-entry map, so the request carries only the cat value and no other filter.
        val map = hashMapOf("cat" to type)
        viewModelScope.launch(Dispatchers.IO) {
            SortListLoader(this@SortViewModel, map, type).load()
        }
    }

    fun getPostList() {
        viewModelScope.launch(Dispatchers.IO) {
            postListTask()
        }
    }

    /**
     * Builds the three parallel picker columns: index i of jobUIList and jobSubList both belong to
     * postList[i]. For example, two entries with 3 and 1 children give jobUIList sizes [3, 1]
     * and jobSubList sizes [3, 1].
     */
    internal fun getPostUIList(postList: MutableList<PostInfo>): PostUIData {
        val jobUIList = mutableListOf<MutableList<PostInfo>>()
        val jobSubList = mutableListOf<MutableList<MutableList<PostInfo>>>()
        postList.forEach { job ->
            val subJobLists = mutableListOf<MutableList<PostInfo>>()
            // The !! throws if a top-level entry has a null jobList; after it, job.jobList is
            // treated as non-null on the next line.
            jobUIList.add(job.jobList!!)
            // Only the second level is checked here: a child with a null jobList throws, while the
            // third-level entries are added as they are without inspection.
            job.jobList.forEach { subJob ->
                subJobLists.add(subJob.jobList!!)
            }
            jobSubList.add(subJobLists)
        }
        return PostUIData(postList, jobUIList, jobSubList)
    }

    fun getWorkTime() {
        viewModelScope.launch(Dispatchers.IO) {
            WorkTimeLoader(this@SortViewModel).load()
        }

    }

    /**
     * Pairs each SortTime with its month list at the same index, so monthList.size always equals
     * timeList.size. Any entry with a null month throws.
     */
    internal fun getTimeUIList(timeList: MutableList<SortTime>): TimeUIData {
        // An empty timeList gives an empty monthList, so the two lists stay the same length in
        // every case that does not throw.
        val monthList = mutableListOf<List<String>>()
        timeList.forEach { time ->
            monthList.add(time.month!!)
        }
        return TimeUIData(timeList, monthList)
    }

    fun getDistrict() {
        viewModelScope.launch(Dispatchers.IO) {
            districtTask()
        }
    }

    /**
     * Builds province, city and area columns: area[i] is provinceList[i].areaList, and
     * areaList[i][j] is the area list of city j in province i. For example, two provinces with
     * cities holding 4 and 3 areas, then 5 areas, give area sizes [2, 1] and areaList sizes [[4,
     * 3], [5]]. No null checks are made here.
     */
    internal fun getProvinceUIList(provinceList: MutableList<ProvinceInfo>): ProvinceUIData {
        val area = mutableListOf<MutableList<CityInfo>>()
        val areaList = mutableListOf<MutableList<List<AreaInfo>>>()
        provinceList.forEach { province ->
            val city = mutableListOf<List<AreaInfo>>()
            // Adds the province's own city list rather than a copy, so any later change to that
            // list shows in the column data.
            area.add(province.areaList)
            province.areaList.forEach { cityProvince ->
                city.add(cityProvince.areaList)
            }
            areaList.add(city)
        }
        return ProvinceUIData(provinceList, area, areaList)
    }

    fun getTagList() {
        viewModelScope.launch(Dispatchers.IO) {
            TagListLoader(this@SortViewModel).load()
        }
    }

    /**
     * The list object itself is handed to the background coroutine, not a copy.
     */
    fun uploadCompany(list: MutableList<UploadEntity>) {
        viewModelScope.launch(Dispatchers.IO) {
            uploadCompanyTask(list)
        }
    }

    /**
     * Same pattern as uploadCompany, with the list passed on as it is.
     */
    fun uploadLicense(list: MutableList<UploadEntity>) {
        viewModelScope.launch(Dispatchers.IO) {
            uploadLicenseTask(list)
        }
    }

    /**
     * The map is forwarded unchanged to createCompanyTask on the IO dispatcher.
     */
    fun createCompany(map: Map<String, String>) {
        viewModelScope.launch(Dispatchers.IO) {
            createCompanyTask(map)
        }
    }

    /**
     * The id goes straight to the loader together with this ViewModel, which gives the loader
     * access to api and the LiveData fields.
     */
    fun interviewJobs(id: String) {
        viewModelScope.launch(Dispatchers.IO) {
            InterviewJobsLoader(this@SortViewModel, id).load()
        }
    }

    fun getClassify(cat: String) {
        // Builds the same one-key cat map that getSortList uses, but hands it to classifyTask
        // instead of a SortListLoader.
        val map: HashMap<String, String> = hashMapOf()
        map["cat"] = cat
        viewModelScope.launch(Dispatchers.IO) {
            classifyTask(map)
        }
    }
}
