/*
 * Collects a company's details and submits them for approval. Four option lists are requested from
 * SortViewModel when the screen loads: company nature, scale, trade and district. Each picker
 * reads the list already cached in its LiveData, or requests it again if it has not arrived.
 * Picked ids are kept in fields, and the logo and license images go through a permission check and
 * a photo picker before upload. submit() checks every input in a fixed order and sends them as one
 * map to createCompany. Any value from approveLiveData closes the screen and broadcasts an
 * ApproveEvent.
 */
package com.selrevio.talent.ui.complement

import android.Manifest
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.InputFilter
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.activity.viewModels
import androidx.core.content.ContextCompat
import com.bigkoo.pickerview.builder.OptionsPickerBuilder
import com.bigkoo.pickerview.view.OptionsPickerView
import com.contrarywind.interfaces.IPickerViewData
import com.luck.picture.lib.entity.LocalMedia
import com.luck.picture.lib.listener.OnResultCallbackListener
import com.selrevio.common.base.ViewModelActivity
import com.selrevio.common.config.ConstantType
import com.selrevio.common.event.ApproveEvent
import com.selrevio.common.event.LiveDataBus
import com.selrevio.common.extension.loadCircleImage
import com.selrevio.common.extension.loadRoundImage
import com.selrevio.common.extension.singleTop
import com.selrevio.common.extension.toast
import com.selrevio.common.kit.request.RequestLauncherWrapper
import com.selrevio.common.util.ForbidEditText
import com.selrevio.common.util.PhotoUtils
import com.selrevio.common.widget.TitleBar
import com.selrevio.talent.R
import com.selrevio.talent.entity.UploadEntity
import com.selrevio.talent.entity.home.SortInfo
import com.selrevio.talent.popup.PickerPopupWindow
import com.selrevio.talent.ui.main.MainActivity
import com.selrevio.talent.vm.SortViewModel
import razerdp.util.KeyboardUtils

class ApproveActivity :  ViewModelActivity<SortViewModel>(R.layout.activity_approve)   {
    /**
     * Ids picked for nature, scale, trade and district. Each stays null until a choice is made,
     * and submit() refuses to send while any of them is null or empty.
     */
    private var natureId: String? = null
    private var scaleId: String? = null
    private var tradeId: String? = null
    private var areaId: String? = null
    /**
     * Both launchers are lateinit and are set only in initRequest, so the avatar and license
     * clicks depend on initRequest having run first.
     */
    private lateinit var takePictureLauncher: RequestLauncherWrapper
    private lateinit var licenseLauncher: RequestLauncherWrapper
    override val viewModel: SortViewModel by viewModels()
    /**
     * One popup serves all three sort lists; the type passed back from a selection tells fillUI
     * which field to fill.
     */
    private val pickerPopupWindow: PickerPopupWindow by lazy {
        PickerPopupWindow(this) { type, data: IPickerViewData ->
            fillUI(type, data)
        }
    }
    private val areaOption: OptionsPickerView<IPickerViewData> by lazy {
        // The three option indexes point into the nested areaList of areaListLiveData, so that
        // list must line up with the UI lists given to setPicker. For example, picks (2, 0, 5)
        // choose province 2, its first city and that city's sixth district. The district's id
        // becomes areaId, and the text shows the three names joined by spaces with a trailing
        // space.
        OptionsPickerBuilder(this) { options1, options2, options3, _ ->
            viewModel.areaListLiveData.value?.let {
                val provinceInfo = it[options1]
                val cityInfo = provinceInfo.areaList[options2]
                val areaInfo = cityInfo.areaList[options3]
                areaId = "${areaInfo.id}"
                val location =
                    "${provinceInfo.categoryname} ${cityInfo.categoryname} ${areaInfo.categoryname} "
                findViewById<TextView>(R.id.tvArea).setText(location)
            }
        }.setTitleText(getString(R.string.company_area))
            .setTitleBgColor(ContextCompat.getColor(this, R.color.white))
            .setCancelColor(ContextCompat.getColor(this, R.color.BCB))
            .setSubmitColor(ContextCompat.getColor(this, R.color.R23)).build()
    }
    companion object {
        /**
         * 启动Activity
         * @param context Context
         * @param type Int
         */
        fun startActivity(context: Context, type: Int = 0) {
            // The type extra is read back in initUI. A value of 1 shows the title bar's right
            // button, and the default of 0 hides it.
            val intent = Intent(context, ApproveActivity::class.java).singleTop()
            intent.putExtra("EXTRA_KEY", type)
            context.startActivity(intent)
        }
    }

    override fun initUI(savedInstanceState: Bundle?) {
        findViewById<TitleBar>(R.id.titleBar).setShowRight(intent.getIntExtra("EXTRA_KEY", 0) == 1)
        // The right button opens MainActivity without finishing this screen.
        findViewById<TitleBar>(R.id.titleBar).setRightClickListener { MainActivity.startActivity(this) }
        findViewById<LinearLayout>(R.id.frameNature).setOnClickListener {
            KeyboardUtils.close(this)
            // The let block returns Unit, which is non-null, so the elvis branch runs only when
            // the list has not loaded yet. That branch shows a loading toast and requests the list
            // again but does not open the popup, so the user has to tap again once the data
            // arrives.
            viewModel.natureLiveData.value?.let{
                pickerPopupWindow.setData(type = ConstantType.Sort.QS_company_type,list = it)
                pickerPopupWindow.showPopupWindow()
            } ?:{
                toast(R.string.load_data)
                viewModel.getSortList(ConstantType.Sort.QS_company_type)
            }.invoke()
        }
        findViewById<LinearLayout>(R.id.frameScale).setOnClickListener {
            KeyboardUtils.close(this)
            viewModel.scaleLiveData.value?.let {
                pickerPopupWindow.setData(type = ConstantType.Sort.QS_scale,list = it)
                pickerPopupWindow.showPopupWindow()
            } ?: {
                toast(R.string.load_data)
                viewModel.getSortList(ConstantType.Sort.QS_scale)
            }.invoke()
        }
        findViewById<LinearLayout>(R.id.frameTrade).setOnClickListener {
            KeyboardUtils.close(this)
            viewModel.tradeLiveData.value?.let {
                pickerPopupWindow.setData(type = ConstantType.Sort.QS_trade,list = it)
                pickerPopupWindow.showPopupWindow()
            } ?: {
                toast(R.string.load_data)
                viewModel.getSortList(ConstantType.Sort.QS_trade)
            }.invoke()
        }
        findViewById<LinearLayout>(R.id.frameArea).setOnClickListener {
            KeyboardUtils.close(this)
            // Same fallback pattern as above. Here the cascading area picker only needs
            // areaListLiveData to be non-null, because its columns are filled by the
            // areaUIListLiveData observer.
            viewModel.areaListLiveData.value?.let {
                areaOption.show()
            } ?: {
                toast(R.string.load_data)
                viewModel.getDistrict()
            }.invoke()
        }
        findViewById<ImageView>(R.id.ivAvatar).setOnClickListener {
            // Both permissions go through the launcher; choose() runs only if they are granted,
            // and a denial shows a message instead.
            takePictureLauncher.launch(arrayOf(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE))
        }
        findViewById<ImageView>(R.id.ivLicense).setOnClickListener {
            licenseLauncher.launch(arrayOf(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE))
        }
        findViewById<TextView>(R.id.tvConfirm).setOnClickListener {
            submit()
        }
        setForbid()
    }

    private fun fillUI(type: String,data: IPickerViewData) {
        (data as? SortInfo)?.let {
            if (type == ConstantType.Sort.QS_company_type) {
                natureId = it.id
                findViewById<TextView>(R.id.tvNature).text = it.value
            } else if (type == ConstantType.Sort.QS_scale) {
                scaleId = it.id
                findViewById<TextView>(R.id.tvScale).text = it.value
            } else if (type == ConstantType.Sort.QS_trade) {
                tradeId = it.id
                findViewById<TextView>(R.id.tvTrade).text = it.value
            }
        }
    }

    override fun initData() {
        // All four lists are requested up front so the pickers usually open on the first tap.
        viewModel.getSortList(ConstantType.Sort.QS_company_type)
        viewModel.getSortList(ConstantType.Sort.QS_scale)
        viewModel.getSortList(ConstantType.Sort.QS_trade)
        viewModel.getDistrict()
    }

    override fun initObserver() {
        super.initObserver()
        viewModel.areaUIListLiveData.observe(this) {
            // Sets the province, city and district columns in one call, replacing whatever was
            // there before.
            areaOption.setPicker(it.provinceUIList,it.cityUIList,it.areaUIList)
        }
        viewModel.companyLiveData.observe(this){
            // The url is used only for display here; submit() reads the path from the same value
            // as the logo parameter.
            it.url?.let { url->
                findViewById<ImageView>(R.id.ivAvatar).loadCircleImage(url)
            }
        }
        viewModel.licenseLiveData.observe(this){
            it.url?.let { url->
                findViewById<ImageView>(R.id.ivLicense).loadRoundImage(url, 4)
            }
        }
        // Any emission counts as success: it shows a toast, notifies listeners through
        // LiveDataBus, and closes the activity.
        viewModel.approveLiveData.observe(this){
            toast("保存成功")
            LiveDataBus.post(ApproveEvent())
            finish()
        }
    }
    override fun initRequest() {
        // Each image has its own launcher so that the grant callback knows which upload to start.
        takePictureLauncher = createPermissionLauncher(onGrant = {
            choose()
        }, onDeny = {
            showMessage(R.string.permission_deny)
        })
        licenseLauncher = createPermissionLauncher(onGrant = {
            chooseLicense()
        }, onDeny = {
            showMessage(R.string.permission_deny)
        })

    }

    private fun setForbid() {
        // The emoji filter and a length cap are set together because assigning filters replaces
        // any existing ones. The caps are 100 characters for the name, 6 for the short name and 15
        // for the contact.
        findViewById<EditText>(R.id.etName).filters = arrayOf(ForbidEditText.EmojiInputFilter(), InputFilter.LengthFilter(100))
        findViewById<EditText>(R.id.etShortName).filters = arrayOf(ForbidEditText.EmojiInputFilter(),InputFilter.LengthFilter(6))
        findViewById<EditText>(R.id.etCorporateContact).filters = arrayOf(ForbidEditText.EmojiInputFilter(),InputFilter.LengthFilter(15))
    }

    /**
     * Checks run in a fixed order and stop at the first failure with a toast, so only one problem
     * is reported per tap. The order is logo, name, contact, mobile, short name, the four picked
     * ids, and then the license.
     */
    private fun submit() {
        val logo = viewModel.companyLiveData.value?.path
        if (logo.isNullOrEmpty()) {
            toast("请上传企业logo")
            return
        }
        val companyName = findViewById<EditText>(R.id.etName).text.toString().trim()
        // The length is checked after trimming. For example, " A " becomes "A", which has length 1
        // and fails, and the toast shows the field's hint text.
        if (companyName.isEmpty() || companyName.length < 2) {
            toast(findViewById<EditText>(R.id.etName).hint.toString())
            return
        }
        val corporateContact = findViewById<EditText>(R.id.etCorporateContact).text.toString().trim()
        if (corporateContact.isEmpty() || corporateContact.length < 2) {
            toast(findViewById<EditText>(R.id.etCorporateContact).hint.toString() + getString(R.string.corporate_contact))
            return
        }
        val mobile = findViewById<EditText>(R.id.etContactMobile).text.toString()
        // The mobile text is not trimmed, and it passes only when its length is exactly 11.
        if (mobile.length != 11) {
            toast(getString(R.string.mobile_hint))
            return
        }
        val shortName = findViewById<EditText>(R.id.etShortName).text.toString().trim()
        if (shortName.isEmpty()) {
            toast(findViewById<EditText>(R.id.etShortName).hint.toString())
            return
        }
        if (natureId.isNullOrEmpty()) {
            toast("请选择企业性质")
            return
        }
        if (scaleId.isNullOrEmpty()) {
            toast("请选择企业规模")
            return
        }
        if (tradeId.isNullOrEmpty()) {
            toast("请选择所属行业")
            return
        }
        if (areaId.isNullOrEmpty()) {
            toast("请选择地区")
            return
        }
        val certificateImg = viewModel.licenseLiveData.value?.path
        if (certificateImg.isNullOrEmpty()) {
            toast("请上传营业执照")
            return
        }
        // The earlier checks have already returned on null or empty ids, so the !! operators here
        // work on non-null values.
        val params = hashMapOf<String, String>("logo" to logo,
                                           "companyname" to companyName,
                                           "short_name" to shortName,
                                           "nature" to natureId!!,
                                           "scale" to scaleId!!,
                                           "trade" to tradeId!!,
                                           "district" to areaId!!,
                                           "telephone" to mobile,
                                           "contact" to corporateContact,
                                           "certificate_img" to certificateImg)
        viewModel.createCompany(params)
    }
    private fun choose(){
        // An empty or missing result still calls uploadCompany, with an empty list.
        PhotoUtils.selectPicture(this,object : OnResultCallbackListener<LocalMedia>{
            override fun onResult(result: MutableList<LocalMedia>?) {
                val entities = arrayListOf<UploadEntity>()
                result?.forEach {
                    // Prefers realPath and falls back to path; if both are null, the entity gets a
                    // null path.
                    val path = it?.realPath ?: it?.path
                    entities.add(UploadEntity(path = path))
                }
                viewModel.uploadCompany(entities)
            }

            override fun onCancel() {

            }
        })
    }
    private fun chooseLicense(){
        // Same flow as choose(), but the picked images are sent to uploadLicense, and its result
        // arrives through licenseLiveData.
        PhotoUtils.selectPicture(this,object : OnResultCallbackListener<LocalMedia>{
            override fun onResult(result: MutableList<LocalMedia>?) {
                val entities = arrayListOf<UploadEntity>()
                result?.forEach {
                    val path = it?.realPath ?: it?.path
                    entities.add(UploadEntity(path = path))
                }
                viewModel.uploadLicense(entities)
            }

            override fun onCancel() {

            }
        })
    }
}
