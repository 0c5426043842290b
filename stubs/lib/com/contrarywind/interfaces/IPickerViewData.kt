// Stand-in for Android-PickerView's IPickerViewData (the library isn't served here): the text a
// picker row shows.
package com.contrarywind.interfaces

interface IPickerViewData {
    fun getPickerViewText(): String
}
