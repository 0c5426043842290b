/*
 * Lets the user pick a language and a proficiency level for one resume entry and submit it.
 * initData asks the fragment-scoped SortViewModel for both picker lists and asks the
 * activity-shared ResumeViewModel for this entry's existing data. The languageLiveData observer
 * preloads the stored ids and labels. Later picker choices overwrite them through fillUI. submit
 * checks all three ids, sends a map and keeps the confirm button disabled until refreshLiveData
 * emits.
 */
package com.selrevio.talent.ui.mine.resume

import android.os.Bundle
import androidx.fragment.app.activityViewModels
import androidx.fragment.app.viewModels
import com.contrarywind.interfaces.IPickerViewData
import com.selrevio.common.base.ViewModelFragment
import com.selrevio.common.config.ConstantType
import com.selrevio.common.extension.toast
import com.selrevio.talent.R
import com.selrevio.talent.entity.home.SortInfo
import com.selrevio.talent.popup.PickerPopupWindow
import com.selrevio.talent.vm.ResumeViewModel
import com.selrevio.talent.vm.SortViewModel
import kotlinx.android.synthetic.main.fragment_resume_language.*
import razerdp.util.KeyboardUtils

class LanguageFragment : ViewModelFragment<ResumeViewModel>(R.layout.fragment_resume_language) {

    /**
     * Scoped to the host activity, so resumeLiveData, id and isUpdate are shared with other
     * fragments of that activity.
     */
    override val viewModel: ResumeViewModel by activityViewModels()
    private val sortViewModel: SortViewModel by viewModels()

    /**
     * Created on the first tap; the callback passes the list type back so fillUI knows which field
     * the chosen item belongs to.
     */
    private val pickerPopupWindow: PickerPopupWindow by lazy {
        PickerPopupWindow(requireContext()) { type, item -> fillUI(type, item) }
    }

    override fun initUI(savedInstanceState: Bundle?) {
        tvConfirm.setOnClickListener { submit() }
        setOnClick()
    }

    private fun setOnClick() {
        frameName.setOnClickListener {
            KeyboardUtils.close(requireActivity())
            // Reads only the cached value; while it is null the list is requested again and the
            // user must tap once more after it arrives.
            val list = sortViewModel.languageLiveData.value
            if (list != null) {
                pickerPopupWindow.setData(ConstantType.Sort.QS_language, list)
                pickerPopupWindow.showPopupWindow()
            } else {
                toast(R.string.load_data)
                sortViewModel.getSortList(ConstantType.Sort.QS_language)
            }
        }
        frameDegree.setOnClickListener {
            KeyboardUtils.close(requireActivity())
            val list = sortViewModel.languageDegreeLiveData.value
            if (list != null) {
                pickerPopupWindow.setData(ConstantType.Sort.QS_language_level, list)
                pickerPopupWindow.showPopupWindow()
            } else {
                toast(R.string.load_data)
                sortViewModel.getSortList(ConstantType.Sort.QS_language_level)
            }
        }
    }

    /**
     * Each id is set either by a picker choice or by languageLiveData, whichever comes last;
     * submit refuses to send while either is null or empty.
     */
    private var languageId: String? = null
    private var languageDegreeId: String? = null
    private fun fillUI(type: String, item: IPickerViewData) {
        // Items that are not SortInfo are ignored entirely and do not set isUpdate.
        val sortInfo = item as? SortInfo
        if (sortInfo != null) {
            if (type == ConstantType.Sort.QS_language) {
                languageId = sortInfo.id
                tvName.text = sortInfo.value
            } else if (type == ConstantType.Sort.QS_language_level) {
                languageDegreeId = sortInfo.id
                tvDegree.text = sortInfo.value
            }
            viewModel.isUpdate = true
        }
    }

    override fun initData() {
        sortViewModel.getSortList(ConstantType.Sort.QS_language) //语种
        sortViewModel.getSortList(ConstantType.Sort.QS_language_level) //熟悉程度
        getModifyData()
    }

    /**
     * 修改获取数据
     */
    private fun getModifyData() {
        viewModel.getGroupData(ConstantType.SortResume.resumeLanguage)
    }

    /**
     * 提交
     */
    private fun submit() {
        val resumeId = viewModel.resumeLiveData.value?.id
        if (resumeId.isNullOrEmpty()) {
            toast("简历获取失败,请刷新页面")
            return
        } else if (languageId.isNullOrEmpty()) {
            toast("请选择语种")
            return
        } else if (languageDegreeId.isNullOrEmpty()) {
            toast("请选择熟悉程度")
            return
        }
        val hashMap = hashMapOf(
            "pid" to resumeId,
            "language" to languageId.toString(),
            "level" to languageDegreeId.toString(),
        )
        // The id key is added only when the view model holds a non-empty id, otherwise the map
        // carries just pid, language and level.
        if (!viewModel.id.isNullOrEmpty()) {
            hashMap["id"] = viewModel.id!!
        }
        // Blocks repeat taps; only a refreshLiveData emission turns the button back on.
        tvConfirm.isEnabled = false
        viewModel.editLanguage(hashMap, 5) //修改
    }

    override fun initObserver() {
        viewModel.languageLiveData.observe(this) {
            // Loaded values overwrite any picker choices made before this emission.
            languageId = it.language
            languageDegreeId = it.level

            tvName.text = it.language_cn
            tvDegree.text = it.level_cn
        }
        viewModel.refreshLiveData.observe(this) {
            tvConfirm.isEnabled = true
        }
    }

}
