package com.selrevio.talent.vm

import androidx.lifecycle.MutableLiveData
import com.selrevio.common.network.base.PageData
import com.selrevio.talent.entity.mine.FavoriteCompany

/**
 * Each invoke gives a new LiveData for one page of favorite companies, empty until the first post.
 */
internal object CompanyLiveDataFactory : () -> MutableLiveData<PageData<FavoriteCompany>> {
    override fun invoke(): MutableLiveData<PageData<FavoriteCompany>> {
        return MutableLiveData()
    }
}
