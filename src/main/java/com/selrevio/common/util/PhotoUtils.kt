/*
 * Opens a single-choice image gallery that also shows GIFs and loads thumbnails through Glide,
 * started from either a fragment or an activity. The chosen media reaches the caller only through
 * the given result listener.
 */
package com.selrevio.common.util

import android.app.Activity
import androidx.fragment.app.Fragment
import com.luck.picture.lib.PictureSelector
import com.luck.picture.lib.config.PictureConfig
import com.luck.picture.lib.config.PictureMimeType
import com.luck.picture.lib.entity.LocalMedia
import com.luck.picture.lib.listener.OnResultCallbackListener
import com.selrevio.common.widget.image.GlideEngine

object PhotoUtils {
    fun selectPicture(fragment: Fragment, listener: OnResultCallbackListener<LocalMedia>) {
        PictureSelector.create(fragment)
            .openGallery(PictureMimeType.ofImage())//只选图片
            .isGif(true)//是否显示gif类型
            .selectionMode(PictureConfig.SINGLE)//单选
            .isSingleDirectReturn(false)
            .imageEngine(GlideEngine.createGlideEngine())//图片加载引擎
            .forResult(listener)
    }

    /**
     * Same picker settings as the fragment overload, so a change to either should be copied to the
     * other.
     */
    fun selectPicture(activity: Activity, listener: OnResultCallbackListener<LocalMedia>) {
        PictureSelector.create(activity)
            .openGallery(PictureMimeType.ofImage())//只选图片
            .isGif(true)//是否显示gif类型
            .selectionMode(PictureConfig.SINGLE)//单选
            .isSingleDirectReturn(false)
            .imageEngine(GlideEngine.createGlideEngine())//图片加载引擎
            .forResult(listener)
    }
}
