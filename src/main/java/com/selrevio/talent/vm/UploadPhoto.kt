/*
 * Runs uploadFile for the list and type through fetchData and posts any non-null result to
 * photoLiveData.
 */
package com.selrevio.talent.vm

import com.selrevio.talent.entity.UploadEntity

internal suspend fun CompanyViewModel.uploadPhotoTask(list: List<UploadEntity>, type: String) {
    fetchData({ uploadFile(list, type) }, { handleThrowable(it) })?.let {
        photoLiveData.postValue(it)
    }
}
