/*
 * Submits the map's fields through api.editProject via fetchEmptyData, and a non-null result posts
 * nextStep to modifyLiveData.
 */
package com.selrevio.talent.vm

internal class EditProjectTask(
    val model: ResumeViewModel,
    val map: Map<*, *>,
    private val nextStep: Int
) {
    suspend fun run() {
        model.fetchEmptyData({ model.api.editProject(map.toFields()) })?.let {
            model.modifyLiveData.postValue(nextStep)
        }
    }
}
