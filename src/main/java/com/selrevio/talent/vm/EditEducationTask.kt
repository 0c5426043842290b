/*
 * Submits the map's fields through api.editEducation via fetchEmptyData, and a non-null result
 * posts nextStep to modifyLiveData.
 */
package com.selrevio.talent.vm

internal class EditEducationTask(
    val model: ResumeViewModel,
    val map: Map<*, *>,
    private val nextStep: Int
) {
    suspend fun run() {
        model.fetchEmptyData({ model.api.editEducation(map.toFields()) })?.let {
            model.modifyLiveData.postValue(nextStep)
        }
    }
}
