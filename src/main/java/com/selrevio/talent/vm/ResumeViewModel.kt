/*
 * Loads and edits a job seeker's resume through ResumeApi and reports results to the UI through
 * one MutableLiveData per result kind. Each public method launches a coroutine on Dispatchers.IO
 * in viewModelScope and either calls the api through fetchData or fetchEmptyData, or hands this
 * view model to a job or task that does the work. Results are posted with postValue because they
 * arrive off the main thread. getGroupData and delGroupData depend on shared state: the resume
 * that myResume posted to resumeLiveData supplies pid, and the caller must set id beforehand to
 * choose the entry.
 */
package com.selrevio.talent.vm

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.selrevio.common.base.BaseViewModel
import com.selrevio.common.config.ConstantType
import com.selrevio.common.extension.toast
import com.selrevio.common.network.ApiFactory
import com.selrevio.talent.api.ResumeApi
import com.selrevio.talent.entity.UploadEntity
import com.selrevio.talent.entity.home.CertificateInfo
import com.selrevio.talent.entity.home.EducationInfo
import com.selrevio.talent.entity.home.ExperienceInfo
import com.selrevio.talent.entity.home.ImageInfo
import com.selrevio.talent.entity.home.LanguageInfo
import com.selrevio.talent.entity.home.ProjectInfo
import com.selrevio.talent.entity.home.ResumeInfo
import com.selrevio.talent.entity.home.TrainingInfo
import com.selrevio.talent.entity.resume.EditBasicInfo
import com.selrevio.talent.entity.resume.EditIntention
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class ResumeViewModel : BaseViewModel() {
    /**
     * Built on first access; lazy's default synchronized mode means coroutines that touch it at
     * the same time share one instance, and internal visibility keeps it reachable from code in
     * this module.
     */
    internal val api by lazy { ApiFactory.create(ResumeApi::class.java) }

    // 简历数据
    val resumeLiveData by lazy { MutableLiveData<ResumeInfo>() }

    // 新增简历
    val addResumeLiveData by lazy { MutableLiveData<Any>() }

    // 修改简历
    val modifyLiveData by lazy { MutableLiveData<Int>() }

    // 工作经验
    val experienceLiveData by lazy { MutableLiveData<ExperienceInfo>() }

    // 语言掌握程度
    val languageLiveData by lazy { MutableLiveData<LanguageInfo>() }

    // 照片
    val photoLiveData by lazy { MutableLiveData<UploadEntity>() }

    // 照片删除
    val photoDeleteLiveData by lazy { MutableLiveData<Int>() }

    // 作品
    val photoAddLiveData by lazy { MutableLiveData<ImageInfo>() }

    // 编辑简历基本信息
    val editResumeInfoLiveData by lazy { MutableLiveData<EditBasicInfo>() }

    // 编辑求职意向
    val editIntentionLiveData by lazy { MutableLiveData<EditIntention>() }

    // 编辑工作经历
    val editExperienceLiveData by lazy { MutableLiveData<ExperienceInfo>() }

    // 编辑项目经验
    val projectLiveData by lazy { MutableLiveData<ProjectInfo>() }

    // 编辑教育经历
    val educationLiveData by lazy { MutableLiveData<EducationInfo>() }

    // 编辑培训经历
    val trainingLiveData by lazy { MutableLiveData<TrainingInfo>() }

    // 编辑证书
    val credentLiveData by lazy { MutableLiveData<CertificateInfo>() }

    // 删除各种类型数据
    val delGroupDataDeleteLiveData by lazy { MutableLiveData<Int>() }

    // 删除导入的简历文件
    val delWordResumeLiveData by lazy { MutableLiveData<Int>() }

    /**
     * 新增一份简历
     */
    fun addResume(map: Map<String, String>) {
        // The api call runs on the IO dispatcher, and the job is cancelled with viewModelScope
        // when the view model is cleared.
        viewModelScope.launch(Dispatchers.IO) {
            val result = fetchEmptyData {
                api.addResume(map)
            }
            // Only a non-null result is posted, so when fetchEmptyData yields null, observers of
            // addResumeLiveData receive nothing.
            result?.let {
                addResumeLiveData.postValue(it)
            }
        }
    }

    /**
     * 第一次编辑
     */
    fun firstEdit(pid:String) {
        // The result of firstEdit is discarded and no LiveData is updated, so the caller gets no
        // completion signal.
        viewModelScope.launch(Dispatchers.IO) {
            api.firstEdit(pid)
        }
    }

    /**
     * 编辑简历基本信息
     */
    fun editBasicInfo(map: Map<String, Any?>, nextStep: Int) {
        // The map and nextStep pass through to the job unchanged, and the job runs inside this IO
        // coroutine, so it shares the scope's cancellation.
        viewModelScope.launch(Dispatchers.IO) {
            EditBasicInfoJob(this@ResumeViewModel, map, nextStep).run()
        }
    }

    /**
     * 编辑工作意向
     */
    fun editIntention(map: Map<String, Any?>, nextStep: Int) {
        viewModelScope.launch(Dispatchers.IO) {
            EditIntentionTask(this@ResumeViewModel, map, nextStep).run()
        }
    }

    /**
     * 编辑自我评价
     */
    fun editSpecialty(map: Map<String, Any?>, nextStep: Int) {
        viewModelScope.launch(Dispatchers.IO) {
            // Unlike most edit methods, this one calls a suspend function with the map and step
            // directly rather than building a job object around this view model.
            editSpecialtyTask(map, nextStep)
        }
    }

    /**
     * 编辑工作经验
     */
    fun editWork(map: Map<String, Any?>, nextStep: Int) {
        viewModelScope.launch(Dispatchers.IO) {
            editWorkTask(map, nextStep)
        }
    }

    /**
     * 编辑项目经验
     */
    fun editProject(map: Map<String, Any?>, nextStep: Int) {
        viewModelScope.launch(Dispatchers.IO) {
            EditProjectTask(this@ResumeViewModel, map, nextStep).run()
        }
    }

    /**
     * 编辑教育经历
     */
    fun editEducation(map: Map<String, Any?>, nextStep: Int) {
        viewModelScope.launch(Dispatchers.IO) {
            EditEducationTask(this@ResumeViewModel, map, nextStep).run()
        }
    }

    /**
     * 编辑培训经历
     */
    fun editTraining(map: Map<String, Any?>, nextStep: Int) {
        viewModelScope.launch(Dispatchers.IO) {
            editTrainingTask(map, nextStep)
        }
    }

    /**
     * 编辑职业资格证书
     */
    fun editCertificate(map: Map<String, Any?>, nextStep: Int) {
        viewModelScope.launch(Dispatchers.IO) {
            EditCertificateTask(this@ResumeViewModel, map, nextStep).run()
        }
    }

    /**
     * 编辑语言能力
     */
    fun editLanguage(map: Map<String, Any?>, nextStep: Int) {
        viewModelScope.launch(Dispatchers.IO) {
            EditLanguageTask(this@ResumeViewModel, map, nextStep).run()
        }
    }

    /**
     * 编辑标签
     */
    fun editTag(map: Map<String, Any?>, nextStep: Int) {
        viewModelScope.launch(Dispatchers.IO) {
            editTagTask(map, nextStep)
        }
    }

    /**
     * 上传照片
     */
    fun uploadPhoto(list: List<UploadEntity>, type: String) {
        viewModelScope.launch(Dispatchers.IO) {
            // The whole list and the type go to the task in one call, inside a single coroutine.
            uploadPhotoTask(this@ResumeViewModel, list, type)
        }
    }

    /**
     * 上传多份简历
     */
    fun uploadResume(list: List<UploadEntity>, type: String) {
        viewModelScope.launch(Dispatchers.IO) {
            uploadResumeTask(this@ResumeViewModel, list, type)
        }
    }

    /**
     * 保存照片
     */
    fun saveResumeImage(map: Map<String, Any?>, url: String) {
        viewModelScope.launch(Dispatchers.IO) {
            saveResumeImageTask(this@ResumeViewModel, map, url)
        }
    }

    /**
     * 删除照片
     */
    fun deleteResumeImage(map: Map<String, Any?>, position: Int) {
        viewModelScope.launch(Dispatchers.IO) {
            DeleteResumeImageJob(this@ResumeViewModel, map, position).run()
        }
    }

    /**
     * 保存附件
     */
    fun saveAnnex(map: Map<String, Any?>) {
        viewModelScope.launch(Dispatchers.IO) {
            saveAnnexTask(this@ResumeViewModel, map)
        }
    }

    /**
     * 获取我的简历
     */
    fun myResume() {
        viewModelScope.launch(Dispatchers.IO) {
            myResumeTask()
        }
    }

    /**
     * Caller-set flag; nothing in this class reads or writes it.
     */
    var isUpdate = false
    /**
     * Id of the single experience, language or other entry to load or delete; when it is null or
     * empty, getGroupData and delGroupData return at once.
     */
    var id: String? = null

    /**
     * 获取经验,语言,作品
     */
    fun getGroupData(type: String) {
        // A missing id ends the call silently, whereas a missing pid below shows a toast.
        if (id.isNullOrEmpty()) return
        // The pid comes from the last posted resume, so myResume has to have finished at least
        // once before this call can go through.
        val pid = resumeLiveData.value?.id
        if (pid.isNullOrEmpty()) {
            toast("简历获取失败,请刷新页面")
            return
        }
        // The request map is built on the calling thread before launch, so later changes to id do
        // not affect a request that is already under way.
        val map = hashMapOf<String, String>()
        map["pid"] = pid
        map["id"] = id!!
        map["type"] = type
        viewModelScope.launch(Dispatchers.IO) {
            // The same type string is both sent as the "type" field and used to pick the endpoint
            // and target LiveData in getGroupDataTask.
            getGroupDataTask(type, map)
        }
    }

    /**
     * delGroupData checks id the same way as getGroupData and hands pid and type to the delete
     * job, which reads the chosen id from the view model when it runs.
     */
    fun delGroupData(type: String) {
        // This uses the same two guards as getGroupData: a silent return when id is missing, and a
        // toast when no resume has been loaded.
        if (id.isNullOrEmpty()) return
        val pid=resumeLiveData.value?.id
        if(pid.isNullOrEmpty()){
            toast("简历获取失败,请刷新页面")
            return
        }

        viewModelScope.launch(Dispatchers.IO) {
            DelGroupDataJob(this@ResumeViewModel, pid, type).run()
        }
    }

    /**
     * Here pid is taken from the caller as is, with no check against resumeLiveData or id.
     */
    fun delWordResume(pid: String) {
        viewModelScope.launch(Dispatchers.IO) {
            DelWordResumeJob(this@ResumeViewModel, pid).run()
        }
    }

    private suspend fun myResumeTask() {
        // When the response is null, the previous resume stays in resumeLiveData, and observers
        // are not notified.
        val response = fetchData { api.myResume() }
        if (response != null) {
            resumeLiveData.postValue(response)
        }
    }

    private suspend fun getGroupDataTask(type: String, map: Map<String, String>) {
        // A type that matches none of the six constants makes no request and posts nothing.
        when (type) {
            ConstantType.SortResume.resumeLanguage -> {
                val response = fetchData { api.getGroupDataLanguage(map) }
                if (response != null) {
                    languageLiveData.postValue(response)
                }
            }

            // Work entries are posted to editExperienceLiveData rather than experienceLiveData;
            // for example, type resumeWork with pid "p1" and id "e1" ends in
            // editExperienceLiveData.
            ConstantType.SortResume.resumeWork -> {
                val response = fetchData { api.getGroupDataExperience(map) }
                if (response != null) {
                    editExperienceLiveData.postValue(response)
                }
            }

            ConstantType.SortResume.resumeProject -> {
                val response = fetchData { api.getGroupDataProject(map) }
                if (response != null) {
                    projectLiveData.postValue(response)
                }
            }

            ConstantType.SortResume.resumeEducation -> {
                val response = fetchData { api.getGroupDataEducation(map) }
                if (response != null) {
                    educationLiveData.postValue(response)
                }
            }

            ConstantType.SortResume.resumeTraining -> {
                val response = fetchData { api.getGroupDataTraining(map) }
                if (response != null) {
                    trainingLiveData.postValue(response)
                }
            }

            // Certificates land in credentLiveData, the last branch, and as in every other branch
            // a null response is dropped.
            ConstantType.SortResume.resumeCredent -> {
                val response = fetchData { api.getGroupDataCertificate(map) }
                if (response != null) {
                    credentLiveData.postValue(response)
                }
            }
        }
    }
}

/**
 * The api's field maps hold text only: entries with a null value are left out.
 */
internal fun Map<*, *>.toFields(): Map<String, String> =
    entries.filter { it.value != null }.associate { it.key.toString() to it.value.toString() }
