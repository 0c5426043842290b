/*
 * Sends the map, converted by toFields, to saveAnnex and posts any non-null result to
 * modifyLiveData.
 */
package com.selrevio.talent.vm

internal suspend fun saveAnnexTask(model: ResumeViewModel, map: Map<String, Any?>) {
    model.fetchEmptyData {
        model.api.saveAnnex(map.toFields())
    }?.let { model.modifyLiveData.postValue(it) }
}
