/*
 * Two singleton function objects each return a new empty MutableLiveData on every call: one for a
 * single Company, one for paged FavoriteCompany results.
 */
package com.selrevio.talent.vm

import androidx.lifecycle.MutableLiveData
import com.selrevio.common.network.base.PageData
import com.selrevio.talent.entity.home.Company
import com.selrevio.talent.entity.mine.FavoriteCompany

object CompanyLiveDataFactory : () -> MutableLiveData<Company> {
    override fun invoke(): MutableLiveData<Company> {
        return MutableLiveData()
    }
}

/**
 * Marked internal, so it is visible only within this module, unlike the public factory above.
 */
internal object FavoriteCompanyLiveDataFactory : () -> MutableLiveData<PageData<FavoriteCompany>> {
    override fun invoke(): MutableLiveData<PageData<FavoriteCompany>> {
        return MutableLiveData()
    }
}
