/*
 * Uploads resume files through uploadFileResume and fetchData, and posts a non-null result to
 * photoLiveData after flagging the model.
 */
package com.selrevio.talent.vm

import com.selrevio.talent.entity.UploadEntity

internal suspend fun uploadResumeTask(model: ResumeViewModel, list: List<UploadEntity>, type: String) {

    val data = model.fetchData({
        model.uploadFileResume(list, type)
    }, {
        model.handleThrowable(it)
    })

    data?.let {
        // Set before postValue so observers, notified later on the main thread, already see
        // isUpdate as true.
        model.isUpdate = true
        model.photoLiveData.postValue(it)
    }

}
