/*
 * Edits a company's basic profile (logo, short name, nature, scale and trade) and sends it with
 * `companyBase`. The form is prefilled from the company data held in the activity-scoped view
 * model. The three category lists are requested up front and picked through one shared picker
 * popup. A chosen image is uploaded, and the returned path is kept for submission. The fields
 * `path`, `natureId`, `scaleId` and `tradeId` are written by the prefill, the picker callback and
 * the upload observer, and `submit` reads them.
 */
package com.selrevio.talent.ui.mine.company

import android.Manifest
import android.os.Bundle
import android.text.InputFilter
import androidx.fragment.app.activityViewModels
import androidx.fragment.app.viewModels
import androidx.lifecycle.Observer
import com.contrarywind.interfaces.IPickerViewData
import com.luck.picture.lib.entity.LocalMedia
import com.luck.picture.lib.listener.OnResultCallbackListener
import com.selrevio.common.base.ViewModelFragment
import com.selrevio.common.config.ConstantType.Sort
import com.selrevio.common.extension.loadCircleImage
import com.selrevio.common.extension.toast
import com.selrevio.common.kit.request.RequestLauncherWrapper
import com.selrevio.common.util.ForbidEditText
import com.selrevio.common.util.PhotoUtils
import com.selrevio.talent.R
import com.selrevio.talent.entity.UploadEntity
import com.selrevio.talent.entity.home.SortInfo
import com.selrevio.talent.popup.PickerPopupWindow
import com.selrevio.talent.vm.CompanyViewModel
import com.selrevio.talent.vm.SortViewModel
import kotlinx.android.synthetic.main.fragment_company_base.*
import razerdp.util.KeyboardUtils

class CompanyBaseFragment:ViewModelFragment<CompanyViewModel>(R.layout.fragment_company_base) {

    /**
     * Built lazily so `requireContext` runs only on first use; every selection comes back to
     * `fillUI` with the type key that was passed to `setData`.
     */
    private val pickerPopupWindow by lazy { PickerPopupWindow(requireContext()) {type,item->fillUI(type,item) } }

    /**
     * Scoped to the activity, so the company data and the upload result are shared with the host
     * activity; `sortViewModel` below is scoped to this fragment.
     */
    override val viewModel: CompanyViewModel by activityViewModels()
    private val sortViewModel by viewModels<SortViewModel>()
    private lateinit var takePictureLauncher: RequestLauncherWrapper

    /**
     * Holds the server-side logo path, not the display URL; `submit` sends it as "logo".
     */
    private var path:String? = null
    private var natureId:String? = null
    private var scaleId:String? = null
    private var tradeId:String? = null

    override fun initUI(savedInstanceState: Bundle?) {
        tvConfirm.setOnClickListener { submit() }

        // If company data has not loaded yet, the fields stay blank and the ids stay null, so
        // `submit` will ask for each one.
        viewModel.companyLiveData.value?.base?.run {
            //logo
            tvCompanyName.text = companyname
            logo?.takeIf{ it.isNotEmpty()}?.let { ivCompany.loadCircleImage(it) }
            // The image is shown from `logo`, but `logo_path` is what gets submitted.
            path = logo_path
            //简称
            etName.setText(short_name)
            // Moves the cursor to the end of the prefilled name.
            etName.setSelection(etName.length())
            //性质，规模，行业
            tvNature.text = nature_cn
            tvScale.text = scale_cn
            tvTrade.text = trade_cn

            natureId = nature
            scaleId = scale
            tradeId = trade
        }

        setOnClick()
        setForbid()
    }

    /**
     * Replaces any existing filters on the field, blocking emoji and capping the name at 15
     * characters.
     */
    private fun setForbid() {
        //设置禁止输入表情
        etName.filters = arrayOf(ForbidEditText.EmojiInputFilter(),InputFilter.LengthFilter(15))
    }

    private fun setOnClick() {
        ivCompany.setOnClickListener {
            // `takePictureLauncher` is assigned in `initRequest`. When the permissions are granted
            // it runs `choose`; when they are denied it shows a message.
            takePictureLauncher.launch(arrayOf(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE))
        }
        //企业性质
        frameNature.setOnClickListener {
            KeyboardUtils.close(requireActivity())
            // If the list is already loaded, the picker opens and the handler returns. Otherwise
            // the list is requested again, and the user must tap a second time once it arrives.
            // The scale and trade handlers follow the same pattern.
            sortViewModel.natureLiveData.value?.let {
                pickerPopupWindow.setData(Sort.QS_company_type,it)
                pickerPopupWindow.showPopupWindow()
                return@setOnClickListener
            }
            toast(R.string.load_data)
            sortViewModel.getSortList(Sort.QS_company_type)
        }

        //企业规模
        frameScale.setOnClickListener {
            KeyboardUtils.close(requireActivity())
            sortViewModel.scaleLiveData.value?.let {
                pickerPopupWindow.setData(Sort.QS_scale,it)
                pickerPopupWindow.showPopupWindow()
                return@setOnClickListener
            }
            toast(R.string.load_data)
            sortViewModel.getSortList(Sort.QS_scale)
        }

        //所属行业
        frameTrade.setOnClickListener {
            KeyboardUtils.close(requireActivity())
            sortViewModel.tradeLiveData.value?.let {
                pickerPopupWindow.setData(Sort.QS_trade,it)
                pickerPopupWindow.showPopupWindow()
                return@setOnClickListener
            }
            toast(R.string.load_data)
            sortViewModel.getSortList(Sort.QS_trade)
        }
    }

    /**
     * Items that are not `SortInfo` are ignored, and an unmatched type changes nothing.
     */
    fun fillUI(type:String, item:IPickerViewData) {
        val info = item as? SortInfo?:return

        if(type == Sort.QS_company_type) {
            //企业性质
            natureId = info.id
            tvNature.text = info.value
        }else if(type == Sort.QS_scale) {
            //企业规模
            scaleId = info.id
            tvScale.text = info.value
        }else if(type == Sort.QS_trade) {
            //所属行业
            tradeId = info.id
            tvTrade.text = info.value
        }
    }

    /**
     * Preloads all three lists so that a first tap on a field usually finds its data ready.
     */
    override fun initData() {
        sortViewModel.getSortList(Sort.QS_company_type)
        sortViewModel.getSortList(Sort.QS_scale)
        sortViewModel.getSortList(Sort.QS_trade)
    }

    /**
     * Checks run in order; the first one that fails shows a toast and stops the submit, and the
     * `!!` operators below depend on these checks.
     */
    private fun submit() {
        val shortName =  etName.text.toString().trim()
        // The field's hint doubles as its error message.
        if(shortName.isEmpty()) {
            toast(etName.hint.toString())
            return
        }
        if(path.isNullOrEmpty()) {
            toast("请上传企业头像")
            return
        }
        if(natureId.isNullOrEmpty()) {
            toast("请选择${getString(R.string.company_nature)}")
            return
        }
        if(scaleId.isNullOrEmpty()) {
            toast("请选择${getString(R.string.company_scale)}")
            return
        }
        if(tradeId.isNullOrEmpty()) {
            toast("请选择${getString(R.string.company_trade)}")
            return
        }

        // For example, a name typed as " Acme " is sent as "Acme" together with the current logo
        // path and the three chosen ids.
        val params = hashMapOf<String,String>(
            "logo" to path!!,//需要传的字段
            "short_name" to shortName,//需要传的字段
            "nature" to natureId!!, //需要传的字段
            "scale" to scaleId!!, //需要传的字段
            "trade" to tradeId!!//需要传的字段
        )
        viewModel.companyBase(params)
    }

    override fun initRequest() {
        takePictureLauncher = createPermissionLauncher(
            { choose() },
            { showMessage(R.string.permission_deny) })
    }

    private fun choose() {
        PhotoUtils.selectPicture(this,object : OnResultCallbackListener<LocalMedia> {
            // Each selected item uses `realPath`, falling back to `path`, and all items are
            // uploaded in one call tagged "company_logo"; cancelling does nothing.
            override fun onResult(result: MutableList<LocalMedia>?) {
                val list = arrayListOf<UploadEntity>()
                result?.forEach {
                    val path = it?.realPath?:it?.path
                    list.add(UploadEntity(path = path))
                }
                viewModel.uploadPhoto(list,"company_logo")
            }

            override fun onCancel() {

            }
        })
    }

    override fun initObserver() {
        // Each upload result replaces the logo path used by `submit` and shows the image when a
        // URL is returned.
        viewModel.photoLiveData.observe(this, Observer {
            path = it.path
            it.url?.let { url ->
                ivCompany.loadCircleImage(url)
            }
        })
    }
}
