// The picture picker as the tests drive it: a picture written to the device's gallery, then checked
// and confirmed in the picker screen.
package com.selrevio.talent

import android.graphics.Bitmap
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.luck.picture.lib.PictureSelectorActivity
import com.luck.picture.lib.R as PictureR
import com.luck.picture.lib.adapter.PictureImageGridAdapter
import com.selrevio.host.Host
import java.io.File

/** A picture written to the device, in its gallery. */
fun picture(): File = Host.picture(File.createTempFile("img", ".png").also { file ->
    file.outputStream().use { Bitmap.createBitmap(IntArray(32 * 32) { it * -1640531535 }, 32, 32, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
})

/** Checks [picture] in the picture picker on screen and confirms the choice. */
fun choose(picture: File) {
    lateinit var grid: RecyclerView
    Host.waitFor {
        // Looked up on each try, as the picker screen may not have started yet.
        grid = Host.find(PictureR.id.picture_recycler)
        // Waits until the gallery lists the written file.
        Host.top is PictureSelectorActivity && (grid.adapter as PictureImageGridAdapter).data.any { it.realPath == picture.path }
    }
    // the camera tile comes first
    val at = (grid.adapter as PictureImageGridAdapter).data.indexOfFirst { it.realPath == picture.path } + 1
    // The adapter position is the data index + 1: the first picture sits at position 1.
    grid.findViewHolderForAdapterPosition(at)!!.itemView.findViewById<View>(PictureR.id.btnCheck).performClick()
    Host.find<View>(PictureR.id.picture_tv_ok).performClick()
    Host.settle()
}
