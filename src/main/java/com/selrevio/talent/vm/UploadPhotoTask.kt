package com.selrevio.talent.vm

import java.io.File

private suspend fun uploadPhotoTask(model: ResumeViewModel, list: List<File>, type: String) {

    // Failures go to handleThrowable; a null result posts nothing to photoLiveData.
    val data = model.fetchData({
        model.uploadFile(list, type)
    }, {
        model.handleThrowable(it)
    })

    data?.let {
        model.photoLiveData.postValue(it)
    }
}
