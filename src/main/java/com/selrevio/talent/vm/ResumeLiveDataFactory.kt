/*
 * A private singleton function object; each call returns a new, empty MutableLiveData for
 * ResumeInfo.
 */
package com.selrevio.talent.vm

import androidx.lifecycle.MutableLiveData
import com.selrevio.talent.entity.home.ResumeInfo

private object ResumeLiveDataFactory : () -> MutableLiveData<ResumeInfo> {
    override fun invoke(): MutableLiveData<ResumeInfo> = MutableLiveData()
}
