/*
 * Uploads the files with the given type through fetchData, whose second lambda hands its argument
 * to handleThrowable, and posts only a non-null result to photoLiveData.
 */
package com.selrevio.talent.vm

import com.selrevio.talent.entity.UploadEntity

internal suspend fun uploadPhotoTask(model: ResumeViewModel, list: List<UploadEntity>, type: String) {

    val data = model.fetchData({
        model.uploadFile(list, type)
    }, {
        model.handleThrowable(it)
    })

    data?.let {
        model.photoLiveData.postValue(it)
    }
}
