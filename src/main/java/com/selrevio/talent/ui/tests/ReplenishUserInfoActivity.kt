/*
 * Screen that collects a name, a sex and a birth year, submits them through
 * TestsViewModel.psyResume, and then opens the URL it was started with in WebViewActivity. The sex
 * and birth-year choice lists come from SortViewModel. They are requested in initData and read
 * from its LiveData when the user taps a field. One shared PickerPopupWindow reports each pick
 * back through fillUI, which keeps the pick's id in sex or birthDate. The web page opens, and the
 * screen finishes, only after psyResumeLiveData emits.
 */
package com.selrevio.talent.ui.tests

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.InputFilter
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
import com.selrevio.talent.ui.main.WebViewActivity
import com.selrevio.talent.vm.SortViewModel
import com.selrevio.talent.vm.TestsViewModel
import kotlinx.android.synthetic.main.activity_replenish_userinfo.*
import razerdp.util.KeyboardUtils

class ReplenishUserInfoActivity: ViewModelActivity<TestsViewModel>(R.layout.activity_replenish_userinfo) {
    companion object {
        private const val EXTRA_KEY = "EXTRA_KEY"

        /**
         * Starts this screen with the URL of the web page to open once the details are submitted.
         */
        fun startActivity(context: Context, url: String) {
            context.startActivity(
                Intent(context, ReplenishUserInfoActivity::class.java)
                    .singleTop()
                    .putExtra(EXTRA_KEY, url)
            )
        }
    }

    override fun initUI(savedInstanceState: android.os.Bundle?) {
        super.initUI(savedInstanceState)
        // Rejects emoji and caps the name at 100 characters.
        etName.filters = arrayOf(ForbidEditText.EmojiInputFilter(), InputFilter.LengthFilter(100))

        frameSex.setOnClickListener {
            KeyboardUtils.close(this)
            // If the list has not arrived yet, the tap only shows a toast and requests the list
            // again, so the user must tap a second time to see the picker.
            val sortList = sortViewModel.sexLiveData.value
            if (sortList != null) {
                pickerPopupWindow.setData(ConstantType.Sort.QS_sex, sortList)
                pickerPopupWindow.showPopupWindow()
            } else {
                toast(R.string.load_data)
                sortViewModel.getSortList(ConstantType.Sort.QS_sex)
            }
        }

        frameBirth.setOnClickListener {
            KeyboardUtils.close(this)
            val sortList = sortViewModel.birthLiveData.value
            if (sortList != null) {
                pickerPopupWindow.setData(ConstantType.Sort.QS_birth_year, sortList)
                pickerPopupWindow.showPopupWindow()
            } else {
                toast(R.string.load_data)
                sortViewModel.getSortList(ConstantType.Sort.QS_birth_year)
            }
        }

        tvConfirm.setOnClickListener {
            val name = etName.text.toString().trim()
            // The name is trimmed before checking, so it needs at least two characters that are
            // not surrounding whitespace; the field's hint text is reused as the error message.
            if (name.isEmpty() || name.length<2) {
                toast(etName.hint.toString())
                return@setOnClickListener
            }
            if (sex.isNullOrEmpty()) {
                toast("请选择性别")
                return@setOnClickListener
            }
            if (birthDate.isNullOrEmpty()) {
                toast("请选择出生年份")
                return@setOnClickListener
            }
            // Both values were checked as non-empty above, so the empty-string fallbacks are never
            // used here.
            viewModel.psyResume(etName.text.toString(), sex ?: "", birthDate ?: "")
        }
    }

    /**
     * Lazy, so a single popup serves both fields; the item type given to setData is passed back to
     * fillUI to pick the field.
     */
    private val pickerPopupWindow: PickerPopupWindow by lazy {
        PickerPopupWindow(this) { itemType, data -> fillUI(itemType, data) }
    }

    var sex: String? = null
    var birthDate: String? = null
    /**
     * Ignores data that is not a SortInfo and any other item type; the id is kept for submission,
     * while value is what the user sees.
     */
    private fun fillUI(itemType: String?, data: IPickerViewData) {
        (data as? SortInfo)?.let {
            if (itemType == ConstantType.Sort.QS_sex) {
                sex = it.id
                tvSex.text = it.value
            } else if (itemType == ConstantType.Sort.QS_birth_year) {
                birthDate = it.id
                tvBirth.text = it.value
            }
        }
    }

    private val sortViewModel: SortViewModel by viewModels()

    override fun initData() {
        super.initData()
        // Both lists are requested up front so that a tap usually finds them loaded.
        sortViewModel.getSortList(ConstantType.Sort.QS_sex)
        sortViewModel.getSortList(ConstantType.Sort.QS_birth_year)
    }

    override fun initObserver() {
        super.initObserver()
        viewModel.psyResumeLiveData.observe(this) {
            // Uses the start intent's URL, or an empty string when none was given, then finishes
            // so that going back skips this screen.
            WebViewActivity.load(this, intent.getStringExtra(EXTRA_KEY) ?: "", "心理测评")
            finish()
        }
    }

    override val viewModel: TestsViewModel by viewModels()
}
