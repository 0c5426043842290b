/*
 * Fetches the increment list for a type given as a String. A non-null result is posted to
 * incrementLiveData, and null posts nothing.
 */
package com.selrevio.talent.vm

class IncrementListTask internal constructor(private val model: MemberViewModel, private val type: String) {
    suspend fun execute() {
        model.fetchData(
            {
                model.api.incrementList(type)
            }
        )?.let {
            model.incrementLiveData.postValue(it)
        }
    }
}
