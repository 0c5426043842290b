// Stand-in for Android-PickerView's TimePickerBuilder (the library isn't served here): the setters
// the app chains, then build().
package com.bigkoo.pickerview.builder

import android.content.Context
import com.bigkoo.pickerview.listener.OnTimeSelectListener
import com.bigkoo.pickerview.view.PickerStyle
import com.bigkoo.pickerview.view.TimePickerView
import java.util.Calendar

class TimePickerBuilder(private val context: Context, private val listener: OnTimeSelectListener) {
    private val style = PickerStyle()
    private var type = booleanArrayOf(true, true, true, false, false, false)
    private var start: Calendar? = null
    private var end: Calendar? = null

    fun setTitleText(text: String?): TimePickerBuilder = apply { style.title = text }

    fun setTitleColor(color: Int): TimePickerBuilder = apply { style.titleColor = color }

    fun setCancelColor(color: Int): TimePickerBuilder = apply { style.cancelColor = color }

    fun setSubmitColor(color: Int): TimePickerBuilder = apply { style.submitColor = color }

    /** Shown columns: year, month, day, hour, minute, second. */
    fun setType(type: BooleanArray): TimePickerBuilder = apply { this.type = type }

    /** Either end may be null for no bound. */
    fun setRangDate(startDate: Calendar?, endDate: Calendar?): TimePickerBuilder = apply {
        start = startDate
        end = endDate
    }

    fun build(): TimePickerView = TimePickerView(context, style.copy(), listener, type, start, end)
}
