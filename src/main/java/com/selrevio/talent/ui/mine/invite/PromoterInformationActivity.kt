/*
 * Collects a promoter's name and sex and submits them through InviteViewModel.promoterResume. Sex
 * options are requested from SortViewModel when the screen loads. Tapping the sex row opens a
 * picker only once those options have arrived; the picker reports the choice back through fillUI,
 * which stores its id. Any emission of promoterResumeLiveData opens TalentPromotionActivity and
 * closes this screen.
 */
package com.selrevio.talent.ui.mine.invite

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.InputFilter
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import androidx.activity.viewModels
import com.contrarywind.interfaces.IPickerViewData
import com.selrevio.common.base.ViewModelActivity
import com.selrevio.common.config.ConstantType
import com.selrevio.common.extension.singleTop
import com.selrevio.common.extension.toast
import com.selrevio.common.util.ForbidEditText
import com.selrevio.talent.R
import com.selrevio.talent.entity.home.SortInfo
import com.selrevio.talent.popup.PickerPopupWindow
import com.selrevio.talent.vm.InviteViewModel
import com.selrevio.talent.vm.SortViewModel
import razerdp.util.KeyboardUtils

/**
 * 推广人信息填写
 */
class PromoterInformationActivity : ViewModelActivity<InviteViewModel>(R.layout.activity_promoter_information) {

    /**
     * This holds the id of the chosen SortInfo and stays null until a sex is picked; submission is
     * blocked while it is null or empty.
     */
    var sex: String? = null

    /**
     * The popup is created on first use, which happens only after the sex options have loaded.
     */
    private val pickerPopupWindow by lazy {
        PickerPopupWindow(this) { type, item ->
            fillUI(type, item)
        }
    }

    private val sortViewModel by viewModels<SortViewModel>()

    override val viewModel: InviteViewModel by viewModels()

    override fun initUI(savedInstanceState: Bundle?) {
        super.initUI(savedInstanceState)
        // Emoji input is filtered out and the name is capped at 100 characters.
        findViewById<EditText>(R.id.etName).filters =
            arrayOf(ForbidEditText.EmojiInputFilter(), InputFilter.LengthFilter(100))
        findViewById<LinearLayout>(R.id.frameSex).setOnClickListener {
            KeyboardUtils.close(this)
            // If the options have not arrived yet, this tap only shows a notice and requests them
            // again; the user must tap again to open the picker.
            if (sortViewModel.sexLiveData.value != null) {
                pickerPopupWindow.setData(ConstantType.Sort.QS_sex, sortViewModel.sexLiveData.value!!)
                pickerPopupWindow.showPopupWindow()
            } else {
                toast(R.string.load_data)
                sortViewModel.getSortList(ConstantType.Sort.QS_sex)
            }
        }
        findViewById<TextView>(R.id.tvConfirm).setOnClickListener {
            val name = findViewById<EditText>(R.id.etName).text.toString().trim()
            // Names shorter than two characters after trimming, such as "A", are rejected, using
            // the field's hint as the message.
            if (name.isEmpty() || name.length < 2) {
                toast(findViewById<EditText>(R.id.etName).hint.toString())
                return@setOnClickListener
            }
            if (sex.isNullOrEmpty()) {
                toast("请选择性别")
                return@setOnClickListener
            }
            // The request map holds exactly two keys: the trimmed name and the sex id.
            val map = hashMapOf<String, String>().also {
                it["fullname"] = name
                it["sex"] = "$sex"
            }
            viewModel.promoterResume(map)
        }
    }

    override fun initData() {
        super.initData()
        sortViewModel.getSortList(ConstantType.Sort.QS_sex)
    }

    fun fillUI(type: String, item: IPickerViewData) {
        val info = item as? SortInfo
        // Selections of other types, or items that are not SortInfo, are ignored.
        if (info != null && type == ConstantType.Sort.QS_sex) {
            sex = info.id
            findViewById<TextView>(R.id.tvSex).text = info.value
        }
    }

    override fun initObserver() {
        super.initObserver()
        viewModel.promoterResumeLiveData
            .observe(this) {
                TalentPromotionActivity.startActivity(this)
                finish()
            }
    }

    companion object {
        fun startActivity(context: Context) {
            context.startActivity(
                Intent(context, PromoterInformationActivity::class.java).singleTop()
            )
        }
    }

}
