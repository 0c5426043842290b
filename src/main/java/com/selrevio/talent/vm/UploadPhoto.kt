package com.selrevio.talent.vm

import java.io.File

internal suspend fun CompanyViewModel.uploadPhoto(list: MutableList<File>, type: String) {
    // Failures go to handleThrowable; photoLiveData is posted only when a result comes back.
    fetchData(block = { uploadFile(files = list, type = type) }, catchBlock = { handleThrowable(it) })?.let {
        photoLiveData.postValue(it)
    }
}
