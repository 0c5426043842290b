package com.selrevio.talent.vm

import com.selrevio.talent.entity.home.ImageInfo

private suspend fun saveResumeImageTask(
    model: ResumeViewModel,
    map: MutableMap<String, Any>,
    fileURL: String
) {
    // The posted image takes its id from the response but its url from fileURL.
    model.fetchData { model.api.saveResumeImage(map) }?.let {
        model.photoAddLiveData.postValue(
            ImageInfo(
                it.id,
                url = fileURL
            )
        )
    }
}
