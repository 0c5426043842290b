package com.selrevio.talent.vm

import com.selrevio.talent.entity.UploadEntity
import com.selrevio.talent.entity.home.ImageInfo

internal suspend fun CompanyViewModel.saveCompanyImage(imagePath: String, item: UploadEntity) {
    fetchData { api.saveCompanyImage(imagePath) }?.let {
        // The id comes from the save response, but the image url comes from the upload entity.
        photoAddLiveData.postValue(ImageInfo(id = it.id, img = item.url))
    }
}
