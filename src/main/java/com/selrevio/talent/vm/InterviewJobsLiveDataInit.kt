package com.selrevio.talent.vm

import androidx.lifecycle.MutableLiveData
import com.selrevio.talent.entity.mine.InterviewJobs

/**
 * 职位
 */
val interviewJobsLiveData = { MutableLiveData<List<InterviewJobs>>() }
