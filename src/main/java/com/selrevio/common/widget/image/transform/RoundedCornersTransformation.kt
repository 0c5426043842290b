/*
 * Glide transformation that centre-crops to the output size, then paints the crop through a
 * BitmapShader into a pooled ARGB_8888 bitmap as a rounded rectangle. For TOP, a plain rectangle
 * is painted over the bottom strip one radius high, squaring the lower corners. equals, hashCode
 * and the disk cache key all depend on radius and corner type, so differing settings are cached
 * separately.
 */
package com.selrevio.common.widget.image.transform

import android.graphics.Bitmap
import android.graphics.BitmapShader
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import android.graphics.Shader
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation
import com.bumptech.glide.load.resource.bitmap.TransformationUtils
import java.security.MessageDigest

/**
 * Center-crops and rounds the corners that cornerType names (radius in px).
 */
class RoundedCornersTransformation(private val radius: Int, private val cornerType: CornerType = CornerType.ALL) :
    BitmapTransformation() {

    enum class CornerType { ALL, TOP }

    override fun transform(pool: BitmapPool, toTransform: Bitmap, outWidth: Int, outHeight: Int): Bitmap {
        val source = TransformationUtils.centerCrop(pool, toTransform, outWidth, outHeight)
        // Glide's pool returns a cleared bitmap, so the areas outside the rounded rectangle stay
        // transparent.
        val result = pool.get(source.width, source.height, Bitmap.Config.ARGB_8888)
        val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            shader = BitmapShader(source, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP)
        }
        val canvas = Canvas(result)
        val r = radius.toFloat()
        canvas.drawRoundRect(RectF(0f, 0f, source.width.toFloat(), source.height.toFloat()), r, r, paint)
        if (cornerType == CornerType.TOP) {
            // For a 200x100 crop with radius 16, this repaints y from 84 to 100 across the full
            // width, covering both lower rounded corners with the image.
            canvas.drawRect(0f, source.height - r, source.width.toFloat(), source.height.toFloat(), paint)
        }
        return result
    }

    override fun updateDiskCacheKey(messageDigest: MessageDigest) {
        // The key joins the class name, radius and enum name; for example, radius 8 with TOP ends
        // in "8TOP".
        messageDigest.update("RoundedCornersTransformation$radius$cornerType".toByteArray())
    }

    override fun equals(other: Any?) =
        other is RoundedCornersTransformation && other.radius == radius && other.cornerType == cornerType

    override fun hashCode() = radius * 31 + cornerType.hashCode()
}
