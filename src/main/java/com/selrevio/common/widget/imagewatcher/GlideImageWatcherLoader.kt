package com.selrevio.common.widget.imagewatcher

import android.net.Uri
import android.widget.ImageView
import com.bumptech.glide.Glide

/**
 * Loads the viewer's images with Glide, fitted into the screen.
 */
class GlideImageWatcherLoader : ImageWatcherHelper.Loader {
    override fun load(imageView: ImageView, uri: Uri) {
        // fitCenter matches the viewer's FIT_CENTER scale type, so the whole image stays visible.
        Glide.with(imageView).load(uri).fitCenter().into(imageView)
    }
}
