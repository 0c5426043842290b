// Stand-in for Android-PickerView's OptionsPickerView (the library isn't served here): one to three
// linked wheels; confirm reports the chosen indices and closes the picker.
package com.bigkoo.pickerview.view

import android.content.Context
import android.view.View
import com.bigkoo.pickerview.adapter.ArrayWheelAdapter
import com.bigkoo.pickerview.listener.OnOptionsSelectListener
import com.contrarywind.view.WheelView

class OptionsPickerView<T> internal constructor(
    context: Context,
    style: PickerStyle,
    private val listener: OnOptionsSelectListener?
) : BasePickerView(context, style) {

    private val wheel1 = WheelView(context)
    private val wheel2 = WheelView(context)
    private val wheel3 = WheelView(context)
    private var items1: List<T> = emptyList()
    private var items2: List<List<T>>? = null
    private var items3: List<List<List<T>>>? = null

    init {
        addWheel(wheel1)
        addWheel(wheel2)
        addWheel(wheel3)
        wheel1.onItemSelected = { fillSecond() }
        wheel2.onItemSelected = { fillThird() }
        setPicker(null)
    }

    /** Rows of the second wheel depend on the first's choice, the third's on both. */
    fun setPicker(
        options1Items: List<T>?,
        options2Items: List<List<T>>? = null,
        options3Items: List<List<List<T>>>? = null
    ) {
        items1 = options1Items ?: emptyList()
        items2 = options2Items
        items3 = options3Items
        wheel1.adapter = ArrayWheelAdapter(items1)
        fillSecond()
    }

    private fun fillSecond() {
        wheel2.visibility = if (items2 == null) View.GONE else View.VISIBLE
        wheel2.adapter = ArrayWheelAdapter(items2?.getOrNull(wheel1.currentItem) ?: emptyList())
        fillThird()
    }

    private fun fillThird() {
        wheel3.visibility = if (items3 == null) View.GONE else View.VISIBLE
        wheel3.adapter = ArrayWheelAdapter(
            items3?.getOrNull(wheel1.currentItem)?.getOrNull(wheel2.currentItem) ?: emptyList()
        )
    }

    override fun onSubmit(v: View) {
        listener?.onOptionsSelect(wheel1.currentItem, wheel2.currentItem, wheel3.currentItem, v)
        dismiss()
    }
}
