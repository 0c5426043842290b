/*
 * Submits the map's fields through api.editLanguage via fetchEmptyData, and a non-null result
 * posts nextStep to modifyLiveData.
 */
package com.selrevio.talent.vm

internal class EditLanguageTask(
    val model: ResumeViewModel,
    val map: Map<*, *>,
    private val nextStep: Int
) {
    suspend fun run() {
        model.fetchEmptyData({ model.api.editLanguage(map.toFields()) })?.let {
            model.modifyLiveData.postValue(nextStep)
        }
    }
}
