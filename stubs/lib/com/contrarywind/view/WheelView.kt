// Stand-in for Android-PickerView's WheelView (the library isn't served here): a working single
// column picker built on the platform NumberPicker. Rows show IPickerViewData text or toString().
package com.contrarywind.view

import android.content.Context
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.NumberPicker
import com.contrarywind.adapter.WheelAdapter
import com.contrarywind.interfaces.IPickerViewData

class WheelView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    FrameLayout(context, attrs) {

    private val picker = NumberPicker(context).apply {
        descendantFocusability = ViewGroup.FOCUS_BLOCK_DESCENDANTS
    }

    /** Called with the new index when the wheel turns (by the user or through currentItem). */
    internal var onItemSelected: ((Int) -> Unit)? = null

    var adapter: WheelAdapter<*>? = null
        set(value) {
            field = value
            // A new adapter puts the wheel back on its first row (refresh sets value 0); the
            // library's WheelView keeps its selected index.
            refresh()
        }

    var currentItem: Int
        get() = picker.value
        set(value) {
            val old = picker.value
            picker.value = value.coerceIn(picker.minValue, picker.maxValue)
            // The library's setCurrentItem only redraws; here a change also calls onItemSelected.
            if (picker.value != old) onItemSelected?.invoke(picker.value)
        }

    var isCyclic = false
        set(value) {
            field = value
            picker.wrapSelectorWheel = value
        }

    init {
        addView(picker, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER))
        picker.setOnValueChangedListener { _, _, newVal -> onItemSelected?.invoke(newVal) }
        refresh()
    }

    fun setTextColorCenter(color: Int) {
        picker.setTextColor(color)
    }

    /** Size in sp. */
    fun setTextSize(size: Float) {
        picker.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, size, resources.displayMetrics))
    }

    private fun refresh() {
        val rows = adapter
        val texts = (0 until (rows?.getItemsCount() ?: 0)).map { text(rows?.getItem(it)) }.ifEmpty { listOf("") }
        picker.displayedValues = null
        picker.minValue = 0
        picker.maxValue = texts.size - 1
        picker.displayedValues = texts.toTypedArray()
        picker.value = 0
        picker.wrapSelectorWheel = isCyclic
    }

    private fun text(item: Any?): String = (item as? IPickerViewData)?.getPickerViewText() ?: item?.toString() ?: ""
}
