// Stand-in for Android-PickerView's ArrayWheelAdapter (the library isn't served here): a WheelView
// adapter over a list.
package com.bigkoo.pickerview.adapter

import com.contrarywind.adapter.WheelAdapter

class ArrayWheelAdapter<T>(private val items: List<T>) : WheelAdapter<T> {
    override fun getItemsCount(): Int = items.size

    /**
     * An index out of range gives null here; the library's adapter gives an empty string.
     */
    override fun getItem(index: Int): T? = items.getOrNull(index)
}
