package com.selrevio.talent.vm

//企业简介
internal suspend fun CompanyViewModel.companyIntroduce(map: Map<*,*>) = fetchEmptyData {
    // Nothing is posted here; the fetchEmptyData result is returned to the caller.
    api.companyIntroduce(map)
}
