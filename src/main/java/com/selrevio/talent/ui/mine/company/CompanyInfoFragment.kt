/*
 * Edits a company's area, registered capital with its currency unit, and website, then sends the
 * changes to the activity-shared CompanyViewModel. initData requests the capital options and the
 * district tree from a fragment-scoped SortViewModel, and initObserver loads the three-level area
 * lists into the area picker. initUI prefills the fields from the cached company. The two pickers
 * write their picks into areaId and currencyId, and submit reads those two fields together with
 * the edit texts.
 */
package com.selrevio.talent.ui.mine.company

import android.os.Bundle
import android.text.InputFilter
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.fragment.app.activityViewModels
import androidx.fragment.app.viewModels
import com.bigkoo.pickerview.builder.OptionsPickerBuilder
import com.bigkoo.pickerview.listener.OnOptionsSelectListener
import com.bigkoo.pickerview.view.OptionsPickerView
import com.contrarywind.interfaces.IPickerViewData
import com.selrevio.common.base.ViewModelFragment
import com.selrevio.common.config.ConstantType.Sort
import com.selrevio.common.extension.toast
import com.selrevio.common.util.ForbidEditText
import com.selrevio.talent.R
import com.selrevio.talent.entity.home.SortInfo
import com.selrevio.talent.popup.PickerPopupWindow
import com.selrevio.talent.vm.CompanyViewModel
import com.selrevio.talent.vm.SortViewModel
import razerdp.util.KeyboardUtils

class CompanyInfoFragment : ViewModelFragment<CompanyViewModel>(R.layout.fragment_company_info){
    /**
     * Scoped to the activity, so company data loaded by the host or by sibling fragments is
     * already present when initUI runs.
     */
    override val viewModel by activityViewModels<CompanyViewModel>()
    private val sortViewModel by viewModels<SortViewModel>()
    //选择器
    private val pickerPopupWindow by lazy {
        PickerPopupWindow(requireContext()){ type, item ->
            fillUI(type,item)
        }
    }

    /**
     * The selection listener indexes the raw areaListLiveData by the three picker positions. It
     * relies on that list having the same order as the UI lists given to setPicker in
     * initObserver.
     */
    private val areaOption: OptionsPickerView<IPickerViewData> by lazy {
        OptionsPickerBuilder(requireContext(), OnOptionsSelectListener { options1, options2, options3, v ->
            sortViewModel.areaListLiveData.value?.run {
                val provinceInfo = get(options1)
                val cityInfo = provinceInfo.areaList[options2]
                val areaInfo = cityInfo.areaList[options3]
                // Only the id of the third level is kept, and this is the value submit sends as
                // district.
                areaId = areaInfo.id.toString()
                requireView().findViewById<TextView>(R.id.tvArea).text = "${provinceInfo.categoryname} ${cityInfo.categoryname} ${areaInfo.categoryname} "
            }
        }).run {
            setTitleText(getString(R.string.company_area))
            setTitleBgColor(ContextCompat.getColor(requireContext(),R.color.white))
            setCancelColor(ContextCompat.getColor(requireContext(),R.color.BCB))
            setSubmitColor(ContextCompat.getColor(requireContext(),R.color.R23))
            build<IPickerViewData>()
        }
    }

    override fun initUI(savedInstanceState: Bundle?) {
        //提交公司信息
        requireView().findViewById<TextView>(R.id.tvConfirm).setOnClickListener {
           submit()
        }

        //获取公司信息
        viewModel.companyLiveData.value?.company?.run {
            // district is a dot-separated path whose last segment is the area id, so "1.20.305"
            // yields "305". A null district leaves areaId null.
            areaId = district?.split(".")?.last()
            requireView().findViewById<TextView>(R.id.tvArea).text = district_cn
            requireView().findViewById<EditText>(R.id.etMoney).run {
                setText(registered)
                setSelection(length())
            }
            requireView().findViewById<TextView>(R.id.tvRegister).text = currency
            // Keeps the existing unit, so submitting without reopening the capital picker still
            // sends the currency.
            currencyId = currency
            requireView().findViewById<EditText>(R.id.etWebSite).run {
                setText(website)
                setSelection(length())
            }
        }

        //点击事件
        setOnClick()

        //禁止emoji
        setForbid()
    }

    private fun setForbid(){
        requireView().findViewById<EditText>(R.id.etWebSite).run {
            filters = arrayOf<InputFilter>(ForbidEditText.EmojiInputFilter())
        }
    }

    private fun setOnClick(){
        //地区
        requireView().findViewById<LinearLayout>(R.id.frameArea).setOnClickListener {
            KeyboardUtils.close(requireActivity())
            // If the districts have not arrived yet, the tap only requests them again, and the
            // user must tap once more after they load.
            if (sortViewModel.areaListLiveData.value == null){
               toast(R.string.load_data)
                sortViewModel.getDistrict()
            }else{
                areaOption.show()
            }
        }

        //注册资本
        requireView().findViewById<LinearLayout>(R.id.frameRegister).setOnClickListener {
            KeyboardUtils.close(requireActivity())
            sortViewModel.capitalLiveData.value?.let {
                pickerPopupWindow.run {
                    setData(Sort.QS_registered_capital, it)
                    showPopupWindow()
                }
            }?: also {
                toast(R.string.load_data)
                sortViewModel.getSortList(Sort.QS_registered_capital)
            }
        }
    }

    internal fun fillUI(type:String,item:IPickerViewData){
        // Items that are not SortInfo, or types other than registered capital, are ignored.
        val sortInfo = item as? SortInfo
        sortInfo?.let {
            if (type == Sort.QS_registered_capital){
                currencyId = it.value
                requireView().findViewById<TextView>(R.id.tvRegister).text = it.value
            }
        }
    }
    override fun initData() {
        sortViewModel.getSortList(Sort.QS_registered_capital)

        sortViewModel.getDistrict()
    }

    /**
     * An area is required. A capital amount is sent only if typed, and a typed amount needs a
     * unit. The unit is sent whenever one is set, even without an amount, and the website is sent
     * only if not blank.
     */
    private fun submit(){
        val map: HashMap<String, String> = hashMapOf()
        val dis = areaId
        val money = requireView().findViewById<EditText>(R.id.etMoney).text.toString().trim()
        val website = requireView().findViewById<EditText>(R.id.etWebSite).text.toString().trim()
        val regUnit = currencyId
        if (dis.isNullOrEmpty()){
            toast("请选择地区")
            return
        }
        map["district"] = dis
        if (money.isNotEmpty()){
            map["registered"] = money
        }
        if (money.isNotEmpty() && regUnit.isNullOrEmpty()){
            toast("请选择${getString(R.string.register_money_unit)}")
            return
        }
        if (regUnit.isNullOrEmpty().not()){
            map["currency"] = regUnit!!
        }
        if (website.isNotEmpty()){
            map["website"] = website
        }
        viewModel.companyInfo(map)
    }

    /**
     * Internal rather than private, so code outside this class can set or read the picked area id.
     */
    internal var areaId: String? = null
    private var currencyId: String? = null

    override fun initObserver() {
        // Observed with the fragment as owner, so the picker is refilled each time the district UI
        // lists are emitted.
        sortViewModel.areaUIListLiveData.observe(this){
            areaOption.setPicker(it.provinceUIList,it.cityUIList, it.areaUIList)
        }
    }
}
