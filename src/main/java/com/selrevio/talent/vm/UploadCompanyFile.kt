package com.selrevio.talent.vm

import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.launch

fun SortViewModel.uploadCompany(list: List<*>) {
    viewModelScope.launch {
        // 批量上传文件
        fetchData(
            { uploadFile(list, "company_logo") },
            { handleThrowable(it) },
        )?.run {
            // postValue allows delivery from any thread; a null result posts nothing.
            companyLiveData.postValue(this)
        }
    }
}
