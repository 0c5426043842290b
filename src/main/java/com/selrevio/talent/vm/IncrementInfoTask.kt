/*
 * Fetches increment info for an integer type code. A non-null result is posted to
 * incrementInfoLiveData, and null posts nothing.
 */
package com.selrevio.talent.vm

class IncrementInfoTask internal constructor(private val model: MemberViewModel, private val type: Int) {
    suspend fun execute() {
        model.fetchData(
                {
            model.api.incrementInfo(type)
        }
        )?.let {
            model.incrementInfoLiveData.postValue(it)
        }
    }
}
