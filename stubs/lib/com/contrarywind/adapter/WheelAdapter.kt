// Stand-in for Android-PickerView's WheelAdapter (the library isn't served here): the rows of a
// WheelView.
package com.contrarywind.adapter

interface WheelAdapter<T> {
    fun getItemsCount(): Int

    /** The row at index, or null when there is none. */
    fun getItem(index: Int): T?
}
