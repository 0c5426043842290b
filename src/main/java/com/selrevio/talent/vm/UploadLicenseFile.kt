/*
 * Uploads the list under "certificate_img" and posts any non-null result.
 */
package com.selrevio.talent.vm

import com.selrevio.talent.entity.UploadEntity

internal suspend fun SortViewModel.uploadLicenseTask(list: List<UploadEntity>) {
    // 批量上传文件
    fetchData(
        { uploadFile(list, "certificate_img") },
        { handleThrowable(it) },
    )?.run {
        // postValue delivers on the main thread from whichever coroutine thread runs this.
        licenseLiveData.postValue(this)
    }
}
