/*
 * Posts one fetched page of company jobs, stamped with the current page number, then advances the
 * page.
 */
package com.selrevio.talent.vm

internal suspend fun CompanyViewModel.companyJobsTask(map: HashMap<String, String>) {
    // A null result posts nothing and leaves page unchanged.
    fetchData { api.companyJobs(map) }?.apply {
        companyJobsLiveData.postValue(this.also {
            it.page = this@companyJobsTask.page
        })
        this@companyJobsTask.page = this@companyJobsTask.page + 1
    }
}
