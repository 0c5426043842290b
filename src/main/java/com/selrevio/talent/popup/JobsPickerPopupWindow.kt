/*
 * Shows a popup that slides up from the bottom with one non-cyclic wheel of InterviewJobs, whose
 * header shows the type string it is given. Confirm passes the item under the wheel's center to
 * onSelected and then dismisses; cancel only dismisses. wheelView is assigned in onViewCreated, so
 * setData, which sets the title and adapter, relies on that having run.
 */
package com.selrevio.talent.popup

import android.content.Context
import android.view.View
import android.view.animation.Animation
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.bigkoo.pickerview.adapter.ArrayWheelAdapter
import com.contrarywind.interfaces.IPickerViewData
import com.contrarywind.view.WheelView
import com.selrevio.talent.R
import com.selrevio.talent.entity.mine.InterviewJobs
import razerdp.basepopup.BasePopupWindow
import razerdp.util.animation.AnimationHelper
import razerdp.util.animation.TranslationConfig

class JobsPickerPopupWindow(context: Context, private val onSelected: (IPickerViewData) -> Unit) : BasePopupWindow(context) {

    private lateinit var wheelView: WheelView
    private var type: String? = null

    init {
        setContentView(createPopupById(R.layout.popup_wheel_single))
    }

    override fun onCreateShowAnimation(): Animation {
        return AnimationHelper.asAnimation()
            .withTranslation(TranslationConfig.FROM_BOTTOM)
            .toShow()
    }

    override fun onCreateDismissAnimation(): Animation {
        return AnimationHelper.asAnimation()
            .withTranslation(TranslationConfig.TO_BOTTOM)
            .toDismiss()
    }

    override fun onViewCreated(contentView: View) {
        wheelView = findViewById<WheelView>(R.id.wvPayment).apply {
            //设置选中项文字颜色
            setTextColorCenter(ContextCompat.getColor(context, R.color.R23))
            //设置文字大小
            setTextSize(13f)
            //循环滚动
            isCyclic = false
        }

        findViewById<TextView>(R.id.tvConfirm).setOnClickListener {
            (wheelView.adapter?.getItem(wheelView.currentItem) as? IPickerViewData)?.let {
                onSelected(it)
            }
            dismiss()
        }
        findViewById<TextView>(R.id.tvCancel).setOnClickListener {
            dismiss()
        }

    }

    fun setData(type: String, list: List<InterviewJobs>): JobsPickerPopupWindow {
        // The type argument is shown as the header text as it is, with no lookup.
        findViewById<TextView>(R.id.tvTitle).text = type
        wheelView.adapter = ArrayWheelAdapter(list)
        // Resetting to the first row keeps an index left from an earlier, longer list from
        // pointing past the end of a new one.
        wheelView.currentItem = 0
        return this
    }
}
