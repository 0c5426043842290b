// Stand-in for Android-PickerView's TimePickerView (the library isn't served here): wheels for the
// year, month, day, hour, minute and second columns the type shows, starting at now (kept within
// the range). Confirm reports the date; closing is left to the listener, as the app does.
package com.bigkoo.pickerview.view

import android.content.Context
import android.view.View
import com.bigkoo.pickerview.adapter.ArrayWheelAdapter
import com.bigkoo.pickerview.listener.OnTimeSelectListener
import com.contrarywind.view.WheelView
import java.util.Calendar

class TimePickerView internal constructor(
    context: Context,
    style: PickerStyle,
    private val listener: OnTimeSelectListener?,
    type: BooleanArray,
    start: Calendar?,
    end: Calendar?
) : BasePickerView(context, style) {

    private val firstYear = start?.get(Calendar.YEAR) ?: 1900
    private val lastYear = maxOf(firstYear, end?.get(Calendar.YEAR) ?: 2100)
    private val columns = listOf(
        Calendar.YEAR to "年", Calendar.MONTH to "月", Calendar.DAY_OF_MONTH to "日",
        Calendar.HOUR_OF_DAY to "时", Calendar.MINUTE to "分", Calendar.SECOND to "秒"
    )
    private val wheels = columns.map { WheelView(context) }

    init {
        val now = Calendar.getInstance()
        if (start != null && now.before(start)) now.timeInMillis = start.timeInMillis
        if (end != null && now.after(end)) now.timeInMillis = end.timeInMillis
        columns.forEachIndexed { i, (field, _) ->
            val wheel = wheels[i]
            wheel.visibility = if (type.getOrElse(i) { true }) View.VISIBLE else View.GONE
            addWheel(wheel)
            fill(i)
            wheel.currentItem = now.get(field) - first(field)
        }
        // The day column follows the month's length.
        wheels[0].onItemSelected = { keepDay() }
        wheels[1].onItemSelected = { keepDay() }
    }

    private fun first(field: Int) = when (field) {
        Calendar.YEAR -> firstYear
        Calendar.DAY_OF_MONTH -> 1
        else -> 0
    }

    /**
     * Only the year column is bounded by start and end; the months and days of the first and last
     * years stay complete, whereas the library narrows those columns at the ends of the range.
     */
    private fun last(field: Int) = when (field) {
        Calendar.YEAR -> lastYear
        Calendar.MONTH -> 11
        Calendar.DAY_OF_MONTH -> Calendar.getInstance().apply {
            clear()
            set(value(Calendar.YEAR), value(Calendar.MONTH), 1)
        }.getActualMaximum(Calendar.DAY_OF_MONTH)
        Calendar.HOUR_OF_DAY -> 23
        else -> 59
    }

    private fun value(field: Int): Int {
        val i = columns.indexOfFirst { it.first == field }
        return first(field) + wheels[i].currentItem
    }

    private fun fill(i: Int) {
        val (field, label) = columns[i]
        val shown = if (field == Calendar.MONTH) 1 else 0
        wheels[i].adapter = ArrayWheelAdapter((first(field)..last(field)).map { "${it + shown}$label" })
    }

    private fun keepDay() {
        val day = wheels[2].currentItem
        fill(2)
        wheels[2].currentItem = day
    }

    override fun onSubmit(v: View) {
        val date = Calendar.getInstance().apply {
            clear()
            columns.forEach { (field, _) -> set(field, value(field)) }
        }.time
        listener?.onTimeSelect(date, v)
    }
}
