// Stand-in for Android-PickerView's OptionsPickerBuilder (the library isn't served here): the
// setters the app chains, then build().
package com.bigkoo.pickerview.builder

import android.content.Context
import com.bigkoo.pickerview.listener.OnOptionsSelectListener
import com.bigkoo.pickerview.view.OptionsPickerView
import com.bigkoo.pickerview.view.PickerStyle

class OptionsPickerBuilder(private val context: Context, private val listener: OnOptionsSelectListener) {
    private val style = PickerStyle()

    fun setTitleText(text: String?): OptionsPickerBuilder = apply { style.title = text }

    fun setTitleBgColor(color: Int): OptionsPickerBuilder = apply { style.titleBgColor = color }

    fun setCancelColor(color: Int): OptionsPickerBuilder = apply { style.cancelColor = color }

    fun setSubmitColor(color: Int): OptionsPickerBuilder = apply { style.submitColor = color }

    fun <T> build(): OptionsPickerView<T> = OptionsPickerView(context, style.copy(), listener)
}
