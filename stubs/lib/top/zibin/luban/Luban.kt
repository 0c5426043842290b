// Stand-in for Luban (not served here): image compression with android.graphics.Bitmap. Files up to
// ignoreBy KB come back as they are; larger ones are decoded with a sample size and written as JPEG
// into the target folder.
package top.zibin.luban

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException

class Luban private constructor() {

    class Builder internal constructor(private val context: Context) {
        private var ignoreByKb = 100
        private var targetDir: String? = null
        private val paths = ArrayList<String>()

        fun ignoreBy(size: Int): Builder = apply { ignoreByKb = size }

        fun setTargetDir(targetDir: String?): Builder = apply { this.targetDir = targetDir }

        fun load(list: List<String>): Builder = apply { paths.addAll(list) }

        @Throws(IOException::class)
        fun get(): List<File> {
            val dir = File(targetDir ?: File(context.cacheDir, "luban_disk_cache").path)
            if (!dir.exists() && !dir.mkdirs()) throw IOException("cannot create $dir")
            return paths.mapIndexed { i, path -> compress(File(path), dir, i) }
        }

        private fun compress(source: File, dir: File, index: Int): File {
            if (source.length() <= ignoreByKb * 1024L) return source
            val bounds = BitmapFactory.Options().apply { inJustDecodeBounds = true }
            decode(source, bounds)
            if (bounds.outWidth <= 0 || bounds.outHeight <= 0) return source
            var sample = 1
            // Halves the size until the longer side is under MAX_SIDE, a simpler rule than Luban's
            // own sample calculation.
            while (maxOf(bounds.outWidth, bounds.outHeight) / (sample * 2) >= MAX_SIDE) sample *= 2
            val options = BitmapFactory.Options().apply { inSampleSize = sample }
            val bitmap = decode(source, options) ?: return source
            val target = File(dir, "${System.currentTimeMillis()}_$index.jpg")
            try {
                // The bitmap is written without turning it by its EXIF orientation, which Luban
                // does for JPEG sources.
                FileOutputStream(target).use { bitmap.compress(Bitmap.CompressFormat.JPEG, QUALITY, it) }
            } finally {
                bitmap.recycle()
            }
            return target
        }

        private fun decode(file: File, options: BitmapFactory.Options): Bitmap? =
            FileInputStream(file).buffered().use { BitmapFactory.decodeStream(it, null, options) }
    }

    companion object {
        private const val MAX_SIDE = 1280
        private const val QUALITY = 60

        @JvmStatic
        fun with(context: Context): Builder = Builder(context)
    }
}
