package com.selrevio.talent.vm

import java.io.File

private suspend fun uploadResumeTask(model: ResumeViewModel, list: List<File>, type: String) {

    val data = model.fetchData({
        model.uploadFileResume(list, type)
    }, {
        model.handleThrowable(it)
    })

    data?.let {
        // Sets update only on success, before posting, so observers see it already true.
        model.update = true
        model.photoLiveData.postValue(it)
    }

}
