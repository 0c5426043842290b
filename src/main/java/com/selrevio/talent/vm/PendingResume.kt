package com.selrevio.talent.vm

/**
 * The page counter only advances when fetchData returns non-null, so a failed request retries the
 * same page.
 */
internal suspend fun CompanyViewModel.pendingResumeTask(map: Map<String, Int>) {
    fetchData { api.pendingResume(map) }?.let {
        // Tag the result with the page it was loaded for, then move on to the next page
        pendingLiveData.postValue(it.apply {
            page = this@pendingResumeTask.page
        })
        page++
    }
}
