/*
 * Edits a company's contact details. Fields are refilled from the current company in the
 * activity-scoped CompanyViewModel and limited by emoji and length filters. A province/city/area
 * picker is fed by a fragment-scoped SortViewModel, and confirming sends a string map through
 * viewModel.companyContact. District data is requested in initData, and initObserver hands the
 * lists to the picker; a tap on the area row shows the picker, or, while the raw list is still
 * null, shows a toast and requests it again.
 */
package com.selrevio.talent.ui.mine.company

import android.os.Bundle
import android.text.InputFilter
import androidx.core.content.ContextCompat
import androidx.fragment.app.activityViewModels
import androidx.fragment.app.viewModels
import com.bigkoo.pickerview.builder.OptionsPickerBuilder
import com.contrarywind.interfaces.IPickerViewData
import com.selrevio.common.base.ViewModelFragment
import com.selrevio.common.extension.toast
import com.selrevio.common.util.ForbidEditText
import com.selrevio.talent.R
import com.selrevio.talent.vm.CompanyViewModel
import com.selrevio.talent.vm.SortViewModel
import kotlinx.android.synthetic.main.fragment_company_contact.view.*
import razerdp.util.KeyboardUtils

class CompanyContactFragment : ViewModelFragment<CompanyViewModel>(R.layout.fragment_company_contact) {

    /**
     * Shared with the hosting activity, so the company refilled here is the one already loaded
     * there.
     */
    override val viewModel: CompanyViewModel by activityViewModels()
    private val sortViewModel: SortViewModel by viewModels()

    //  所属地区
    private var areaId: String? = null

    /**
     * Lazy so requireContext runs only once the fragment is attached. The callback indexes the raw
     * areaListLiveData with the picker's positions, so its order and nesting must match the UI
     * lists given in initObserver; positions 0, 2, 1 pick province 0, that province's city 2 and
     * that city's area 1.
     */
    private val areaOption by lazy {
        OptionsPickerBuilder(requireContext()) { options1, options2, options3, _ ->
            sortViewModel.areaListLiveData.value?.let {
                //    获取选中的Province、area数据
                val province = it[options1]
                val city = province.areaList[options2]
                val area = city.areaList[options3]

                // Only the innermost area's id is kept, and submit sends it as province_city.
                areaId = area.id.toString()

                // The label joins the three names with spaces and ends with a trailing space.
                view?.tvArea?.text = "${province.categoryname} ${city.categoryname} ${area.categoryname} "

            }
        }.setTitleText(getString(R.string.company_area))
            .setTitleBgColor(ContextCompat.getColor(requireContext(), R.color.white))
            .setCancelColor(ContextCompat.getColor(requireContext(), R.color.BCB))
            .setSubmitColor(ContextCompat.getColor(requireContext(), R.color.R23))
            .build<IPickerViewData>()
    }


    override fun initUI(savedInstanceState: Bundle?) {
        view?.run {

            //  提交
            tvConfirm.setOnClickListener { submit() }

            //  回显
            viewModel.companyLiveData.value?.contact?.let {
                etName.setText(it.contact)
                etName.setSelection(etName.length())

                etMobile.setText(it.mobile)
                etMobile.setSelection(etMobile.length())

                etAreaCode.setText(it.landline_tel_first)
                etAreaCode.setSelection(etAreaCode.length())
                etPhone.setText(it.landline_tel_next)
                etPhone.setSelection(etPhone.length())

                etEmail.setText(it.email)
                etEmail.setSelection(etEmail.length())

                etQQ.setText(it.qq)
                etQQ.setSelection(etQQ.length())

                etWeChat.setText(it.wechat)
                etWeChat.setSelection(etWeChat.length())

                //  选择地区
                tvArea.text = it.province_city_cn
                // The stored value is a dot-separated path whose last segment is taken as the area
                // id, so "1.12.123" gives "123"; a null path leaves areaId null and province_city
                // is then not sent.
                areaId = it.province_city?.split(".")?.last()
                //  详细地址
                etAddress.setText(it.address)
                etAddress.setSelection(etAddress.length())
            }

            //  选择地址
            frameArea.setOnClickListener {
                // Closes the soft keyboard before the picker opens.
                KeyboardUtils.close(requireActivity())
                sortViewModel.areaListLiveData.value?.let {
                    areaOption.show()
                    return@setOnClickListener
                }

                // The data is not loaded yet, so it is requested again and the user must tap once
                // more after it arrives.
                toast(R.string.load_data)
                sortViewModel.getDistrict()
            }
        }

        setForbid()
    }

    private fun setForbid() {
        view?.run {
            // Caps are 15 characters for the name, 11 for the mobile, 5 for the area code and 12
            // for the landline; the later fields only block emoji.
            etName.filters = arrayOf(ForbidEditText.EmojiInputFilter(), InputFilter.LengthFilter(15))
            etMobile.filters = arrayOf(ForbidEditText.EmojiInputFilter(), InputFilter.LengthFilter(11))
            etAreaCode.filters = arrayOf(ForbidEditText.EmojiInputFilter(), InputFilter.LengthFilter(5))
            etPhone.filters = arrayOf(ForbidEditText.EmojiInputFilter(), InputFilter.LengthFilter(12))
            etEmail.filters = arrayOf(ForbidEditText.EmojiInputFilter())
            etQQ.filters = arrayOf(ForbidEditText.EmojiInputFilter())
            etWeChat.filters = arrayOf(ForbidEditText.EmojiInputFilter())
            etAddress.filters = arrayOf(ForbidEditText.EmojiInputFilter())
        }
    }

    override fun initData() {
        sortViewModel.getDistrict()
    }

    private fun submit() {
        view?.run {
            val contact = etName.text.toString().trim()
            // Only contact and mobile are required; a value that is empty after trimming stops the
            // submit with a toast.
            if (contact.isEmpty()) {
                toast("请输入${getString(R.string.contact_person)}")
                return
            }
            val mobile = etMobile.text.toString().trim()
            if (mobile.isEmpty()) {
                toast("请输入${getString(R.string.contact_mobile)}")
                return
            }

            val map = hashMapOf<String, String>()
            map["contact"] = contact
            map["telephone"] = mobile

            // Optional fields are added only when non-blank, so empty values never appear in the
            // map.
            if (etAreaCode.text.toString().trim().isNotEmpty()) map["landline_tel_first"] = etAreaCode.text.toString().trim()
            if (etPhone.text.toString().trim().isNotEmpty()) map["landline_tel_next"] = etPhone.text.toString().trim()
            if (etEmail.text.toString().trim().isNotEmpty()) map["email"] = etEmail.text.toString().trim()
            if (etQQ.text.toString().trim().isNotEmpty()) map["qq"] = etQQ.text.toString().trim()
            if (etWeChat.text.toString().trim().isNotEmpty()) map["wechat"] = etWeChat.text.toString().trim()
            // The elvis fallback is never used, since areaId was just checked to be non-empty.
            if (!areaId.isNullOrEmpty()) map["province_city"] = areaId ?: ""
            if (etAddress.text.toString().trim().isNotEmpty()) map["address"] = etAddress.text.toString().trim()

            viewModel.companyContact(map)
        }
    }

    override fun initObserver() {
        // Each emission replaces the picker's three option levels.
        sortViewModel.areaUIListLiveData.observe(this) {
            areaOption.setPicker(it.provinceUIList, it.cityUIList, it.areaUIList)
        }
    }
}
