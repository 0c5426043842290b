// Stand-in for Android-PickerView's picker base (the library isn't served here): a bottom dialog
// with a cancel / title / confirm bar above a row of wheels.
package com.bigkoo.pickerview.view

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.LinearLayout
import android.widget.TextView

internal data class PickerStyle(
    var title: String? = null,
    var titleColor: Int = Color.BLACK,
    var titleBgColor: Int = 0xFFF5F5F5.toInt(),
    var submitColor: Int = 0xFF057DFF.toInt(),
    var cancelColor: Int = 0xFF057DFF.toInt()
)

abstract class BasePickerView internal constructor(protected val context: Context, style: PickerStyle) {
    /**
     * The picker always shows in its own Dialog window, whereas the library, unless set to dialog
     * mode, adds it to the activity's decor view.
     */
    private val dialog = Dialog(context)
    private val wheelRow = LinearLayout(context)

    init {
        val bar = LinearLayout(context).apply {
            setBackgroundColor(style.titleBgColor)
            gravity = Gravity.CENTER_VERTICAL
            addView(button(CANCEL, TAG_CANCEL, style.cancelColor) { dismiss() })
            addView(TextView(context).apply {
                text = style.title
                setTextColor(style.titleColor)
                gravity = Gravity.CENTER
                setTextSize(TypedValue.COMPLEX_UNIT_SP, 18f)
            }, LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f))
            addView(button(SUBMIT, TAG_SUBMIT, style.submitColor) { onSubmit(it) })
        }
        val root = LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            setBackgroundColor(Color.WHITE)
            addView(bar)
            addView(wheelRow)
        }
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(root)
        dialog.window?.apply {
            setGravity(Gravity.BOTTOM)
            setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        }
    }

    private fun button(label: String, tag: String, color: Int, onClick: (View) -> Unit) =
        TextView(context).apply {
            text = label
            this.tag = tag
            setTextColor(color)
            setTextSize(TypedValue.COMPLEX_UNIT_SP, 16f)
            val pad = (16 * resources.displayMetrics.density).toInt()
            setPadding(pad, pad / 2, pad, pad / 2)
            setOnClickListener(onClick)
        }

    protected fun addWheel(wheel: View) {
        wheelRow.addView(wheel, LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f))
    }

    /** Called by the confirm button, with that button as the view. */
    protected abstract fun onSubmit(v: View)

    fun show() {
        dialog.show()
    }

    fun dismiss() {
        dialog.dismiss()
    }

    fun isShowing(): Boolean = dialog.isShowing

    companion object {
        /** Tags of the bar's buttons, for findViewWithTag. */
        const val TAG_SUBMIT = "submit"
        const val TAG_CANCEL = "cancel"
        private const val SUBMIT = "确定"
        private const val CANCEL = "取消"
    }
}
