/*
 * Holds one selectable entry with nullable text fields and gives its title as the picker's display
 * text.
 */
package com.selrevio.talent.entity.find

import com.contrarywind.interfaces.IPickerViewData

data class Psychological(
    var id: String? = null,
    var title: String? = null,
    var image: String? = null,
    var utype: String? = null,
    var h5_url: String? = null,
    var brief: String? = null
) : IPickerViewData {
    override fun getPickerViewText(): String {
        // A null title shows as an empty string, so the picker never gets null.
        return title?:""
    }
}
