/*
 * Fetches the set-meal list through the model's fetchData and publishes it to setMealListLiveData.
 */
package com.selrevio.talent.vm

class GetSetMealListTask internal constructor(private val model: MemberViewModel) {
    suspend fun execute() {
        model.fetchData(
                {
            model.api.getSetMealList()
        }
        )?.let {
            // postValue may be called from any thread. A null fetch result skips this post, so
            // observers keep the previous list.
            model.setMealListLiveData.postValue(it)
        }
    }
}
