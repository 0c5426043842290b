/*
 * Uploads the list under "company_logo" and posts any non-null result.
 */
package com.selrevio.talent.vm

import com.selrevio.talent.entity.UploadEntity

internal suspend fun SortViewModel.uploadCompanyTask(list: List<UploadEntity>) {
    // 批量上传文件
    fetchData(
        { uploadFile(list, "company_logo") },
        { handleThrowable(it) },
    )?.run {
        // postValue delivers on the main thread from whichever coroutine thread runs this.
        companyLiveData.postValue(this)
    }
}
