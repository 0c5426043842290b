package com.selrevio.talent.vm

suspend inline fun CompanyViewModel.companyJobs(map: HashMap<String, Any>) {
    // Stamps the current page on the result, then advances it: page 1 is posted and the next call
    // uses 2.
    fetchData { api.companyJobs(map) }?.apply {
        companyJobsLiveData.postValue(this.also {
            it.page = this@companyJobs.page
        })
        this@companyJobs.page = this@companyJobs.page + 1
    }
}
