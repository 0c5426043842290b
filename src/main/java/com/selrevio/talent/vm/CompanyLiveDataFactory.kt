package com.selrevio.talent.vm

import androidx.lifecycle.MutableLiveData
import com.selrevio.talent.entity.home.Company

/**
 * Each call yields a new, empty LiveData holding no Company until something posts a value.
 */
object CompanyLiveDataFactory : () -> MutableLiveData<Company> {
    override fun invoke(): MutableLiveData<Company> {
        return MutableLiveData()
    }
}
