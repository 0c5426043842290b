package com.selrevio.talent.vm

import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.launch

fun SortViewModel.uploadLicense(list: List<*>) {
    viewModelScope.launch {
        // 批量上传文件
        fetchData(
            { uploadFile(list, "certificate_img") },
            { handleThrowable(it) },
        )?.run {
            // Runs only for a non-null result, so failures leave the previous value unchanged.
            licenseLiveData.postValue(this)
        }
    }
}
