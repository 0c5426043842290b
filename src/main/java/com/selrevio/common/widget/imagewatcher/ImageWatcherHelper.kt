/*
 * Shows a list of image URIs full screen in a Dialog whose views are built in code: a ViewPager2
 * of ImageViews filled by the injected Loader, with an "n/total" counter above it. Each call to
 * show builds a new view tree and a new dialog, after closing any dialog still held in the shared
 * dialog field. A tap on a page and handleBackPressed both close the viewer through that field, so
 * the host Activity must pass Back presses to handleBackPressed. Instances are made by
 * with(activity, loader).
 */
package com.selrevio.common.widget.imagewatcher

import android.app.Activity
import android.app.Dialog
import android.graphics.Color
import android.net.Uri
import android.util.SparseArray
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2

/**
 * Full-screen image viewer: pages through the given images, starting at the one tapped; a tap on
 * an image or Back closes it.
 */
class ImageWatcherHelper private constructor(
    private val activity: Activity,
    private val loader: Loader
) {

    /**
     * Loads one image into the viewer's ImageView.
     */
    interface Loader {
        fun load(imageView: ImageView, uri: Uri)
    }

    /**
     * The viewer that is open, or null. Only the dismiss listener of the dialog stored here sets
     * it back to null.
     */
    private var dialog: Dialog? = null

    /**
     * @param imageView the tapped thumbnail
     * @param imageGroupList thumbnails by position in [urlList]; the key of [imageView] is the
     * first page shown (0 when it is absent)
     */
    fun show(imageView: ImageView, imageGroupList: SparseArray<out View>, urlList: List<Uri>) {
        // With an empty list the coerceIn range below would be 0..-1, which is invalid, so nothing
        // is shown.
        if (urlList.isEmpty() || activity.isFinishing) return
        // Finds the tapped thumbnail by identity among the values; -1 when it is not there.
        val index = (0 until imageGroupList.size()).firstOrNull { imageGroupList.valueAt(it) === imageView } ?: -1
        // The thumbnail's key is its position in urlList, clamped to the list. For example, key 7
        // with 3 URIs opens page 2, and a missing thumbnail opens page 0.
        val start = (if (index >= 0) imageGroupList.keyAt(index) else 0).coerceIn(0, urlList.size - 1)

        val tvIndex = TextView(activity).apply {
            setTextColor(Color.WHITE)
            textSize = 15f
        }
        val pager = ViewPager2(activity).apply {
            adapter = PageAdapter(urlList)
            registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
                override fun onPageSelected(position: Int) {
                    // Shows the page 1-based: position 0 of 3 reads "1/3".
                    tvIndex.text = "${position + 1}/${urlList.size}"
                }
            })
            setCurrentItem(start, false)
        }
        // Set here as well, so the start page's counter does not depend on the page callback
        // having fired.
        tvIndex.text = "${start + 1}/${urlList.size}"
        val root = FrameLayout(activity).apply {
            setBackgroundColor(Color.BLACK)
            addView(pager, FrameLayout.LayoutParams(MATCH, MATCH))
            addView(tvIndex, FrameLayout.LayoutParams(WRAP, WRAP, Gravity.TOP or Gravity.CENTER_HORIZONTAL).apply {
                // Converts 30dp to pixels.
                topMargin = (30 * activity.resources.displayMetrics.density).toInt()
            })
        }
        // Closes a viewer left open by an earlier show before its replacement is stored.
        dialog?.dismiss()
        dialog = Dialog(activity, android.R.style.Theme_Black_NoTitleBar_Fullscreen).apply {
            setContentView(root)
            // Clears the field only while it still points to this dialog. Without this, the late
            // dismiss of a replaced dialog would null out the newer one.
            setOnDismissListener { if (dialog === this) dialog = null }
            show()
        }
    }

    /**
     * Closes the viewer; true when it was open.
     */
    fun handleBackPressed(): Boolean {
        // Read before dismissing, so the result tells the caller whether Back was used up.
        val open = dialog?.isShowing == true
        dialog?.dismiss()
        return open
    }

    private inner class PageAdapter(private val urlList: List<Uri>) :
        RecyclerView.Adapter<RecyclerView.ViewHolder>() {

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            val image = ImageView(parent.context).apply {
                layoutParams = ViewGroup.LayoutParams(MATCH, MATCH)
                scaleType = ImageView.ScaleType.FIT_CENTER
                // A tap anywhere on an image closes the viewer.
                setOnClickListener { dialog?.dismiss() }
            }
            return object : RecyclerView.ViewHolder(image) {}
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            // The cast holds because onCreateViewHolder uses a bare ImageView as the item view.
            loader.load(holder.itemView as ImageView, urlList[position])
        }

        override fun getItemCount() = urlList.size
    }

    companion object {
        private const val MATCH = ViewGroup.LayoutParams.MATCH_PARENT
        private const val WRAP = ViewGroup.LayoutParams.WRAP_CONTENT

        @JvmStatic
        fun with(activity: Activity, loader: Loader) = ImageWatcherHelper(activity, loader)
    }
}
