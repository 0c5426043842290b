package com.selrevio.talent.vm

import com.selrevio.talent.entity.home.ImageInfo

internal suspend fun saveResumeImageTask(
    model: ResumeViewModel,
    map: Map<String, Any?>,
    fileURL: String
) {
    // The posted image takes its id from the response but its img from fileURL.
    model.fetchData { model.api.saveResumeImage(map.toFields()) }?.let {
        model.photoAddLiveData.postValue(
            ImageInfo(
                it.id,
                img = fileURL
            )
        )
    }
}
