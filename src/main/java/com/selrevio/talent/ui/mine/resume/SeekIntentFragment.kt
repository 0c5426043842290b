/*
 * Edits the job-seeking intention part of a resume. initData asks the fragment-scoped
 * SortViewModel for six option lists. Tapping a row opens a picker if its list has loaded;
 * otherwise it shows a toast and asks for the list again. Chosen ids are written into the
 * EditIntention held by the activity-scoped ResumeViewModel and then checked and sent by submit.
 * The loaded resume is copied into a new EditIntention, and its observer fills the text views.
 * Picker choices change that same object in place without sending it out again, so their handlers
 * set the text views themselves.
 */
package com.selrevio.talent.ui.mine.resume

import android.os.Bundle
import androidx.core.content.ContextCompat
import androidx.fragment.app.activityViewModels
import androidx.fragment.app.viewModels
import com.bigkoo.pickerview.builder.OptionsPickerBuilder
import com.bigkoo.pickerview.listener.OnOptionsSelectListener
import com.bigkoo.pickerview.view.OptionsPickerView
import com.contrarywind.interfaces.IPickerViewData
import com.selrevio.common.base.ViewModelFragment
import com.selrevio.common.config.ConstantType
import com.selrevio.common.extension.toast
import com.selrevio.talent.R
import com.selrevio.talent.entity.home.PostUIData
import com.selrevio.talent.entity.home.ProvinceUIData
import com.selrevio.talent.entity.home.ResumeInfo
import com.selrevio.talent.entity.home.SortInfo
import com.selrevio.talent.entity.resume.EditIntention
import com.selrevio.talent.popup.PickerPopupWindow
import com.selrevio.talent.vm.ResumeViewModel
import com.selrevio.talent.vm.SortViewModel
import kotlinx.android.synthetic.main.fragment_seek_intent.*
import razerdp.util.KeyboardUtils

/**
 * Description:意向求职
 */
class SeekIntentFragment : ViewModelFragment<ResumeViewModel>(R.layout.fragment_seek_intent) {

    /**
     * Scoped to the host activity, so the resume and the intention being edited are shared with
     * that activity. The option lists in sortViewModel belong to this fragment only.
     */
    override val viewModel: ResumeViewModel by activityViewModels()
    internal val sortViewModel: SortViewModel by viewModels()

    /**
     * One lazily built popup serves the four single-level lists. Its callback passes back the type
     * given to setData, which fillUI uses to pick the field.
     */
    private val pickerPopupWindow: PickerPopupWindow by lazy {
        PickerPopupWindow(requireContext()) { type, item ->
            fillUI(type, item)
        }
    }

    override fun initUI(savedInstanceState: Bundle?) {
        tvConfirm.setOnClickListener {
            submit()
        }
        setOnClick()
        // Inside ResumeModifyActivity the button reads as save. In other hosts it keeps the label
        // from the layout.
        if (requireActivity() is ResumeModifyActivity) {
            tvConfirm.text = getString(R.string.save)
        }
    }

    /**
     * Every row follows the same pattern: close the keyboard, then either open the picker or toast
     * and request the missing list. After a load, nothing opens by itself; the user has to tap
     * again.
     */
    private fun setOnClick() {
        frameStatus.setOnClickListener {
            KeyboardUtils.close(requireActivity())
            val list = sortViewModel.statusLiveData.value
            if (list != null) {
                pickerPopupWindow.setData(ConstantType.Sort.QS_current,list)
                pickerPopupWindow.showPopupWindow()
            } else {
                toast(R.string.load_data)
                sortViewModel.getSortList(ConstantType.Sort.QS_current)
            }
        }
        frameNature.setOnClickListener {
            KeyboardUtils.close(requireActivity())
            val list = sortViewModel.jobsNatureLiveData.value
            if (list != null) {
                pickerPopupWindow.setData(ConstantType.Sort.QS_jobs_nature,list)
                pickerPopupWindow.showPopupWindow()
            } else {
                toast(R.string.load_data)
                sortViewModel.getSortList(ConstantType.Sort.QS_jobs_nature)
            }
        }
        framePost.setOnClickListener {
            KeyboardUtils.close(requireActivity())
            // Post and area use their own three-level pickers. Their columns are filled by the
            // postUILiveData and areaUIListLiveData observers, so here only the raw list is
            // checked for presence.
            if (sortViewModel.postListLiveData.value != null) {
                postOption.show()
            } else {
                toast(R.string.load_data)
                sortViewModel.getPostList()
            }
        }
        frameTrade.setOnClickListener {
            KeyboardUtils.close(requireActivity())
            val list = sortViewModel.tradeLiveData.value
            if (list != null) {
                pickerPopupWindow.setData(ConstantType.Sort.QS_trade,list)
                pickerPopupWindow.showPopupWindow()
            } else {
                toast(R.string.load_data)
                sortViewModel.getSortList(ConstantType.Sort.QS_trade)
            }
        }
        frameArea.setOnClickListener {
            KeyboardUtils.close(requireActivity())
            @Suppress("LocalVariableName") val provinceUIList = sortViewModel.areaListLiveData.value
            if (provinceUIList != null) {
                areaOption.show()
            } else {
                toast(R.string.load_data)
                sortViewModel.getDistrict()
            }
        }
        frameWage.setOnClickListener {
            KeyboardUtils.close(requireActivity())
            val list = sortViewModel.wageLiveData.value
            if (list != null) {
                pickerPopupWindow.setData(ConstantType.Sort.QS_wage,list)
                pickerPopupWindow.showPopupWindow()
            } else {
                toast(R.string.load_data)
                sortViewModel.getSortList(ConstantType.Sort.QS_wage)
            }
        }
    }

    /**
     * 填充UI,Dialog使用
     * @param type String
     * @param item IPickerViewData
     */
    internal fun fillUI(type: String, item: IPickerViewData) {
        // Returns without changes if no intention exists yet, which happens before the resume
        // arrives, or if the item is not a SortInfo. The intention is changed in place, so
        // editIntentionLiveData observers are not notified.
        val intention = viewModel.editIntentionLiveData.value ?: return
        val sortInfo = item as? SortInfo ?: return
        when (type) {
            ConstantType.Sort.QS_current -> {
                intention.current = sortInfo.id
                tvStatus.text = sortInfo.value
            }
            ConstantType.Sort.QS_jobs_nature -> {
                intention.nature = sortInfo.id
                tvNature.text = sortInfo.value
            }
            ConstantType.Sort.QS_trade -> {
                intention.trade = sortInfo.id
                tvTrade.text = sortInfo.value
            }
            ConstantType.Sort.QS_wage -> {
                intention.wage = sortInfo.id
                tvWage.text = sortInfo.value
            }
        }
        // Set after any choice that gets past the early returns, including a type that matches no
        // branch.
        viewModel.isUpdate = true
    }

    /**
     * 填充UI,Server使用
     * @param intention EditIntention
     */
    private fun fillUI(intention: EditIntention) {
        // Shows only the server's display names (the *_cn fields and intention_jobs), never the
        // ids. Runs on every emission of editIntentionLiveData.
        tvStatus.text = intention.current_cn
        tvNature.text = intention.nature_cn
        tvPost.text = intention.intention_jobs
        tvTrade.text = intention.trade_cn
        tvArea.text = intention.district_cn
        tvWage.text = intention.wage_cn
    }

    /**
     * All six lists are requested up front, so most first taps find their list already loaded.
     * Results arrive through the LiveData fields.
     */
    override fun initData() {
        sortViewModel.getSortList(ConstantType.Sort.QS_current)
        sortViewModel.getSortList(ConstantType.Sort.QS_jobs_nature)
        sortViewModel.getPostList()
        sortViewModel.getSortList(ConstantType.Sort.QS_trade)
        sortViewModel.getDistrict()
        sortViewModel.getSortList(ConstantType.Sort.QS_wage)
    }

    /**
     * 提交信息
     */
    private fun submit() {
        // Null when no resume has loaded, in which case "pid" is sent as null.
        val id = viewModel.resumeLiveData.value?.id
        val intention = viewModel.editIntentionLiveData.value ?: return
        // Checks the fields in this fixed order and toasts only the first empty one. Trade is
        // optional and is added to the map only when it is non-empty.
        when {
            intention.current.isNullOrEmpty() -> {
                toast("请选择当前状态")
            }
            intention.nature.isNullOrEmpty() -> {
                toast("请选择工作性质")
            }
            intention.intention_jobs_id.isNullOrEmpty() -> {
                toast("请选择职位")
            }
            intention.district.isNullOrEmpty() -> {
                toast("请选择地区")
            }
            intention.wage.isNullOrEmpty() -> {
                toast("请选择薪资")
            }
            else -> {
                val map = hashMapOf(
                    "pid" to id,
                    "district" to intention.district,
                    "intention_jobs_id" to intention.intention_jobs_id,
                    "nature" to intention.nature,
                    "current" to intention.current,
                    "wage" to intention.wage,
                )
                if (!intention.trade.isNullOrEmpty()) {
                    map["trade"] = intention.trade
                }
                // Stays disabled until refreshLiveData emits, so repeated taps do not send another
                // request while this one is running.
                tvConfirm.isEnabled = false
                viewModel.editIntention(map, STEP_SELF)
            }
        }
    }

    override fun initObserver() {
        // Both observers hand the UI lists to their lazily built pickers. The first emission is
        // therefore what creates postOption and areaOption.
        sortViewModel.postUILiveData.observe(this, { entity: PostUIData ->
            postOption.setPicker(entity.firstUIList, entity.secondUIList, entity.thirdUIList)
        })
        sortViewModel.areaUIListLiveData.observe(this, { entity: ProvinceUIData ->
            areaOption.setPicker(
                entity.provinceUIList, entity.cityUIList, entity.areaUIList
            )
        })
        // A server district may be a dotted path. Only its last part is kept, so "3.45.678"
        // becomes "678", the same single id that areaOption stores. A value with no dot is kept
        // whole.
        viewModel.resumeLiveData.observe(this, { entity: ResumeInfo ->
            viewModel.editIntentionLiveData.value = EditIntention(
                pid = entity.id,
                district = entity.district?.split(".")?.last(),
                district_cn = entity.district_cn,
                intention_jobs_id = entity.intention_jobs_id,
                intention_jobs = entity.intention_jobs,
                trade = entity.trade,
                trade_cn = entity.trade_cn,
                nature = entity.nature,
                nature_cn = entity.nature_cn,
                current = entity.current,
                current_cn = entity.current_cn,
                wage = entity.wage,
                wage_cn = entity.wage_cn
            )
        })
        // Each new intention object redraws all six text views from its display names.
        viewModel.editIntentionLiveData.observe(this, { entity: EditIntention ->
            fillUI(entity)
        })
        // Any emission re-enables the confirm button that submit disabled.
        viewModel.refreshLiveData.observe(this, {
            tvConfirm.isEnabled = true
        })
    }

    @Suppress("LocalVariableName")
    private val postOption: OptionsPickerView<IPickerViewData> by lazy {
        // The three indexes are applied to the raw postListLiveData tree, which relies on it
        // having the same order as the UI lists given to setPicker. The stored id is the full
        // path: ids 1, 12 and 130 become "1.12.130". Only the third level's name is shown.
        OptionsPickerBuilder(requireContext(), OnOptionsSelectListener { options1, options2, options3, v ->
            val postList = sortViewModel.postListLiveData.value
            if (postList != null) {
                val first = postList[options1]
                val second = first.jobList[options2]
                val third = second.jobList[options3]
                viewModel.editIntentionLiveData.value?.intention_jobs_id = "${first.id}.${second.id}.${third.id}"
                tvPost.text = "${third.categoryname}"
            }
        }).setTitleText(getString(R.string.expect_post))
            .setTitleBgColor(ContextCompat.getColor(requireContext(), R.color.white))
            .setCancelColor(ContextCompat.getColor(requireContext(), R.color.BCB))
            .setSubmitColor(ContextCompat.getColor(requireContext(), R.color.R23)).build<IPickerViewData>()
    }

    private val areaOption: OptionsPickerView<IPickerViewData> by lazy {
        // Only the last-level area id is stored. The text joins province, city and area names with
        // spaces and ends with a trailing space.
        OptionsPickerBuilder(requireContext(), OnOptionsSelectListener { options1, options2, options3, v ->
            val areaList = sortViewModel.areaListLiveData.value
            if (areaList != null) {
                val province = areaList[options1]
                val city = province.areaList[options2]
                val area = city.areaList[options3]
                viewModel.editIntentionLiveData.value?.district = "${area.id}"
                tvArea.text = "${province.categoryname} ${city.categoryname} ${area.categoryname} "
            }
        }).setTitleText(getString(R.string.company_area))
            .setTitleBgColor(ContextCompat.getColor(requireContext(), R.color.white))
            .setCancelColor(ContextCompat.getColor(requireContext(), R.color.BCB))
            .setSubmitColor(ContextCompat.getColor(requireContext(), R.color.R23)).build<IPickerViewData>()
    }
}
