/*
 * Each invocation returns a new, empty MutableLiveData for paged job results, with no initial
 * value set.
 */
package com.selrevio.talent.vm

import androidx.lifecycle.MutableLiveData
import com.selrevio.common.network.base.PageData
import com.selrevio.talent.entity.home.JobInfo

object CompanyJobsLiveDataFactory :
    () -> MutableLiveData<PageData<JobInfo>> {
    override fun invoke(): MutableLiveData<PageData<JobInfo>> {
        return MutableLiveData()
    }
}
