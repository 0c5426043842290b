/*
 * The lazy delegate is held at top level, so every CompanyViewModel shares one detail LiveData.
 */
package com.selrevio.talent.vm

import androidx.lifecycle.MutableLiveData

import com.selrevio.talent.entity.home.CompanyInfo

val CompanyViewModel.companyDetailLiveData: MutableLiveData<CompanyInfo> by lazy {
    MutableLiveData<CompanyInfo>()
}
