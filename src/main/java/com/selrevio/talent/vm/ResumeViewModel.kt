package com.selrevio.talent.vm

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.selrevio.common.base.BaseViewModel
import com.selrevio.common.config.ConstantType
import com.selrevio.talent.entity.UploadEntity
import com.selrevio.talent.entity.home.ImageInfo
import com.selrevio.talent.entity.home.LanguageInfo
import com.selrevio.talent.entity.home.ProjectInfo
import kotlinx.coroutines.launch
import java.util.HashMap

class ResumeViewModel : BaseViewModel() {
    /**
     * Each LiveData is created lazily on first access, so a screen that never observes one never
     * allocates it.
     */
    val photoLiveData by lazy { MutableLiveData<UploadEntity>() }
    val modifyLiveData by lazy { MutableLiveData<Int>() }
    val languageLiveData by lazy { MutableLiveData<LanguageInfo>() }
    val projectLiveData by lazy { MutableLiveData<ProjectInfo>() }
    val photoAddLiveData by lazy { MutableLiveData<ImageInfo>() }
    val photoDeleteLiveData by lazy { MutableLiveData<Int>() }

    fun myResume() = viewModelScope.launch {
        val response = fetchData { api.myResume() }
        // A null response posts nothing, so observers keep their last value and get no failure
        // signal from here.
        if (response != null) {
            // postValue is used because the coroutine may not be on the main thread; several quick
            // posts can coalesce so observers see only the latest.
            resumeLiveData.postValue(response)
        }
    }

    /**
     * Dispatches on type to one endpoint and its LiveData; a type matching no branch makes no
     * request and posts nothing. The map is passed unchanged as the request parameters.
     */
    fun getGroupData(type: String, map: HashMap<String, Any?>) = viewModelScope.launch {
        when (type) {
            ConstantType.SortResume.resumeLanguage -> {
                val response = fetchData { api.getGroupDataLanguage(map) }
                if (response != null) {
                    languageLiveData.postValue(response)
                }
            }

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

            ConstantType.SortResume.resumeCredent -> {
                val response = fetchData { api.getGroupDataCredent(map) }
                if (response != null) {
                    credentLiveData.postValue(response)
                }
            }
        }
    }
}
