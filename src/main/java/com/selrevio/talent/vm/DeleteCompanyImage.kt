/*
 * Deletes a company image by id and, on a non-null result, posts the given list position.
 */
package com.selrevio.talent.vm

internal suspend fun CompanyViewModel.deleteCompanyImageTask(id: String, position: Int) {
    fetchEmptyData {
        api.deleteCompanyImage(id)
    }?.run {
        photoDeleteLiveData.postValue(position)
    }
}
