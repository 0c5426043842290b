/*
 * Deletes a pending entry by id, posting the call's result unless it is null.
 */
package com.selrevio.talent.vm

internal suspend fun CompanyViewModel.deletePendingTask(id: String) {
    fetchEmptyData {api.deletePending(id)  }?.run{deletePendingLiveData.postValue(this)}
}
