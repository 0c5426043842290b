/*
 * Shows a bottom picker that can serve many selection fields: the caller passes a category key and
 * a list, and confirm returns that same key with the chosen item, so one callback can tell the
 * fields apart. setData stores the key, maps it to a header string, fills the wheel and moves it
 * to the first row; it depends on onViewCreated having already set wheelView. The popup slides in
 * from the bottom and out the same way.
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
import com.selrevio.common.config.ConstantType
import com.selrevio.talent.R
import razerdp.basepopup.BasePopupWindow
import razerdp.util.animation.AnimationHelper
import razerdp.util.animation.TranslationConfig

class PickerPopupWindow(context: Context, private val onSelected: (String, IPickerViewData) -> Unit) : BasePopupWindow(context) {

    private lateinit var wheelView: WheelView
    /**
     * Stays null until setData runs; while it is null, confirm closes the popup without calling
     * onSelected.
     */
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

        // No text size is set here, so the wheel keeps its layout or default size, unlike the 13f
        // in JobsPickerPopupWindow.
        wheelView = findViewById<WheelView>(R.id.wvPayment).apply {
            //设置选中项文字颜色
            setTextColorCenter(ContextCompat.getColor(context, R.color.R23))
            //循环滚动
            isCyclic = false
        }

        findViewById<TextView>(R.id.tvConfirm).setOnClickListener {
            (wheelView.adapter?.getItem(wheelView.currentItem) as? IPickerViewData)?.let {
                // onSelected runs only when both the key and a centered IPickerViewData exist; in
                // all cases the popup is dismissed afterwards.
                type?.let { it1 -> onSelected(it1, it) }
            }
            dismiss()
        }
        findViewById<TextView>(R.id.tvCancel).setOnClickListener {
            dismiss()
        }

    }

    fun setData(type: String, list: List<IPickerViewData>): PickerPopupWindow {
        this.type = type
        // Keys that match no branch get an empty header; for example QS_scale shows the
        // company_scale string and any unlisted key shows nothing.
        findViewById<TextView>(R.id.tvTitle).text = when (type) {
            ConstantType.Sort.QS_company_type -> context.getString(R.string.company_nature)
            ConstantType.Sort.QS_scale -> context.getString(R.string.company_scale)
            ConstantType.Sort.QS_trade -> context.getString(R.string.company_trade)
            ConstantType.Sort.QS_wage -> context.getString(R.string.expect_wage)
            ConstantType.Sort.QS_education -> context.getString(R.string.highest_education)
            ConstantType.Sort.QS_experience -> context.getString(R.string.work_experience)
            ConstantType.Sort.QS_current -> context.getString(R.string.work_status)
            ConstantType.Sort.QS_jobs_nature -> context.getString(R.string.work_nature)

            ConstantType.Sort.QS_display_name -> context.getString(R.string.is_public)
            ConstantType.Sort.QS_sex -> context.getString(R.string.sex)
            ConstantType.Sort.QS_birth_year -> context.getString(R.string.birth_year)
            ConstantType.Sort.QS_marriage_status -> context.getString(R.string.marital_status)

            // Both report-type keys share one header, but the key given back through onSelected
            // still tells them apart.
            ConstantType.Sort.QS_resume_reporttype, ConstantType.Sort.QS_jobs_reporttype -> context.getString(R.string.report_type)
            ConstantType.Sort.QS_registered_capital -> context.getString(R.string.register_money_unit)
            ConstantType.Sort.QS_age -> context.getString(R.string.age_require)

            ConstantType.Sort.QS_interview_name -> context.getString(R.string.interview_name)

            ConstantType.Sort.QS_evaluation_type -> context.getString(R.string.evaluation_type)

            else -> ""
        }
        wheelView.adapter = ArrayWheelAdapter<IPickerViewData>(list)

        // Always starts at the first row, so a reused popup does not keep an index that could be
        // out of range for a shorter list.
        wheelView.currentItem = 0
        return this
    }
}
