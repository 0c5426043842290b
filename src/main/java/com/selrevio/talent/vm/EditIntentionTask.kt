/*
 * Calls api.editIntention with the map's fields through fetchEmptyData, and posts nextStep to
 * modifyLiveData only when the result is non-null.
 */
package com.selrevio.talent.vm

internal class EditIntentionTask(val model: ResumeViewModel, val map: Map<*, *>, private val nextStep: Int) {
    suspend fun run() {
        model.fetchEmptyData({ model.api.editIntention(map.toFields()) })?.let {
            model.modifyLiveData.postValue(nextStep)
        }
    }
}
