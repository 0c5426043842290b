/*
 * Shows and edits a resume's basic details and sends them back through the activity-scoped
 * ResumeViewModel. When resumeLiveData emits, the resume is copied into a fresh
 * editResumeInfoLiveData object, and that object fills the form. Picker choices and avatar uploads
 * then change that object in place, while free-text fields are read straight from their EditTexts
 * at submit time. submit() checks the required fields, builds a parameter map and calls
 * editBasicInfo. It disables the confirm button until refreshLiveData emits. The six picker lists
 * are requested up front from the fragment-scoped SortViewModel, and one shared popup shows
 * whichever list the user taps.
 */
package com.selrevio.talent.ui.mine.resume

import android.Manifest
import android.os.Bundle
import android.text.Editable
import android.text.InputFilter
import android.text.TextWatcher
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.activityViewModels
import androidx.fragment.app.viewModels
import com.contrarywind.interfaces.IPickerViewData
import com.luck.picture.lib.entity.LocalMedia
import com.luck.picture.lib.listener.OnResultCallbackListener
import com.selrevio.common.base.ViewModelFragment
import com.selrevio.common.config.ConstantType
import com.selrevio.common.extension.loadCircleImage
import com.selrevio.common.extension.toast
import com.selrevio.common.kit.request.RequestLauncherWrapper
import com.selrevio.common.util.ForbidEditText
import com.selrevio.common.util.PhotoUtils
import com.selrevio.talent.R
import com.selrevio.talent.entity.UploadEntity
import com.selrevio.talent.entity.home.SortInfo
import com.selrevio.talent.entity.resume.EditBasicInfo
import com.selrevio.talent.popup.PickerPopupWindow
import com.selrevio.talent.vm.ResumeViewModel
import com.selrevio.talent.vm.SortViewModel
import razerdp.util.KeyboardUtils

/**
 * Edits the basic resume fields. The shared ResumeViewModel is scoped to the activity, so field
 * edits land in its editResumeInfoLiveData object and viewModel.isUpdate flags unsaved changes;
 * picker lists come from a SortViewModel scoped to this fragment.
 */
class ResumeInfoFragment : ViewModelFragment<ResumeViewModel>(R.layout.fragment_resume_info) {
    override val viewModel: ResumeViewModel by activityViewModels()
    private val sortViewModel: SortViewModel by viewModels()
    /**
     * Built lazily on the first picker tap and then reused for all six pickers. The callback
     * passes back the list type set by setData, which is how fillUI knows which field the chosen
     * item belongs to.
     */
    private val pickerPopupWindow by lazy {
        PickerPopupWindow(requireContext()) { type, item ->
            fillUI(type, item)
        }
    }
    /**
     * Assigned in initRequest; the avatar click handler reads it, so that assignment has to happen
     * before the user can tap the avatar.
     */
    private lateinit var takePictureLauncher: RequestLauncherWrapper
    override fun initUI(savedInstanceState: Bundle?) {
        requireView().findViewById<TextView>(R.id.tvConfirm).setOnClickListener {
            submit()
        }
        setOnClick()
        setForbid()
        // Only under ResumeModifyActivity is the confirm label replaced with the save string; in
        // any other host activity the label from the layout stays.
        if (requireActivity() is ResumeModifyActivity) {
            requireView().findViewById<TextView>(R.id.tvConfirm).text = getString(R.string.save)
        }
    }

    private fun setForbid() {
        // Assigning filters replaces any filters set in the layout. Name, address and WeChat ID
        // get length caps of 100, 400 and 20, and email has only the emoji filter. With submit()'s
        // minimum, a non-empty WeChat ID must therefore be 6 to 20 characters.
        requireView().findViewById<EditText>(R.id.etName).filters = arrayOf(ForbidEditText.EmojiInputFilter(), InputFilter.LengthFilter(100))
        requireView().findViewById<EditText>(R.id.etAddress).filters = arrayOf(ForbidEditText.EmojiInputFilter(), InputFilter.LengthFilter(400))
        requireView().findViewById<EditText>(R.id.etWeChat).filters = arrayOf(ForbidEditText.EmojiInputFilter(), InputFilter.LengthFilter(20))
        requireView().findViewById<EditText>(R.id.etEmail).filters = arrayOf(ForbidEditText.EmojiInputFilter())
    }

    private fun setOnClick() {
        // Every picker row follows the same pattern: close the keyboard, then show the popup if
        // the list is already loaded. If it isn't, show a toast and request the list again. The
        // popup does not open by itself once loading finishes; the user must tap again.
        requireView().findViewById<LinearLayout>(R.id.framePublic).setOnClickListener {
            KeyboardUtils.close(requireActivity())
            val list = sortViewModel.displayNameLiveData.value
            if (list != null) {
                pickerPopupWindow.setData(ConstantType.Sort.QS_display_name, list)
                pickerPopupWindow.showPopupWindow()
            } else {
                toast(R.string.load_data)
                sortViewModel.getSortList(ConstantType.Sort.QS_display_name)
            }
        }
        requireView().findViewById<LinearLayout>(R.id.frameSex).setOnClickListener {
            KeyboardUtils.close(requireActivity())
            val list = sortViewModel.sexLiveData.value
            if (list != null) {
                pickerPopupWindow.setData(ConstantType.Sort.QS_sex, list)
                pickerPopupWindow.showPopupWindow()
            } else {
                toast(R.string.load_data)
                sortViewModel.getSortList(ConstantType.Sort.QS_sex)
            }
        }
        // The birth-year list is the one picker whose chosen item is stored by its value rather
        // than its id (see fillUI).
        requireView().findViewById<LinearLayout>(R.id.frameBirth).setOnClickListener {
            KeyboardUtils.close(requireActivity())
            val list = sortViewModel.birthLiveData.value
            if (list != null) {
                pickerPopupWindow.setData(ConstantType.Sort.QS_birth_year, list)
                pickerPopupWindow.showPopupWindow()
            } else {
                toast(R.string.load_data)
                sortViewModel.getSortList(ConstantType.Sort.QS_birth_year)
            }
        }
        requireView().findViewById<LinearLayout>(R.id.frameEducation).setOnClickListener {
            KeyboardUtils.close(requireActivity())
            val list = sortViewModel.educationLiveData.value
            if (list != null) {
                pickerPopupWindow.setData(ConstantType.Sort.QS_education, list)
                pickerPopupWindow.showPopupWindow()
            } else {
                toast(R.string.load_data)
                sortViewModel.getSortList(ConstantType.Sort.QS_education)
            }
        }
        // Marital status is optional: submit() sends it only when one has been chosen.
        requireView().findViewById<LinearLayout>(R.id.frameMarital).setOnClickListener {
            KeyboardUtils.close(requireActivity())
            val list = sortViewModel.marriageLiveData.value
            if (list != null) {
                pickerPopupWindow.setData(ConstantType.Sort.QS_marriage_status, list)
                pickerPopupWindow.showPopupWindow()
            } else {
                toast(R.string.load_data)
                sortViewModel.getSortList(ConstantType.Sort.QS_marriage_status)
            }
        }
        requireView().findViewById<LinearLayout>(R.id.frameExperience).setOnClickListener {
            KeyboardUtils.close(requireActivity())
            val list = sortViewModel.experienceLiveData.value
            if (list != null) {
                pickerPopupWindow.setData(ConstantType.Sort.QS_experience, list)
                pickerPopupWindow.showPopupWindow()
            } else {
                toast(R.string.load_data)
                sortViewModel.getSortList(ConstantType.Sort.QS_experience)
            }
        }
        requireView().findViewById<ImageView>(R.id.ivAvatar).setOnClickListener {
            // Asks for camera and storage permission together; the launcher built in initRequest
            // decides whether choose() runs or a denial message is shown.
            takePictureLauncher.launch(
                arrayOf(
                    Manifest.permission.CAMERA,
                    Manifest.permission.READ_EXTERNAL_STORAGE
                )
            )
        }
    }

    /**
     * Ignores null or non-SortInfo items, leaving isUpdate untouched. The fields are changed on
     * the LiveData's current object without calling setValue, so observers do not fire and fillUi
     * does not run again. That is why each branch also sets its label directly. If no edit object
     * exists yet, the ?. writes are skipped, but the label still changes and isUpdate is still
     * set.
     */
    fun fillUI(type: String, item: IPickerViewData?) {
        if (item is SortInfo) {
            // For display_name only the id is stored; the label is looked up again from the list
            // by the observers in initObserver.
            if (type == ConstantType.Sort.QS_display_name) {
                viewModel.editResumeInfoLiveData.value?.display_name = item.id
                requireView().findViewById<TextView>(R.id.tvPublic).text = item.value
            } else if (type == ConstantType.Sort.QS_sex) {
                viewModel.editResumeInfoLiveData.value?.sex = item.id
                viewModel.editResumeInfoLiveData.value?.sex_cn = item.value
                requireView().findViewById<TextView>(R.id.tvSex).text = item.value
            } else if (type == ConstantType.Sort.QS_birth_year) {
                // Unlike the other pickers, birthdate keeps item.value, so the stored value and
                // the text in tvBirth are the same string.
                viewModel.editResumeInfoLiveData.value?.birthdate = item.value
                requireView().findViewById<TextView>(R.id.tvBirth).text = item.value
            } else if (type == ConstantType.Sort.QS_education) {
                viewModel.editResumeInfoLiveData.value?.education = item.id
                viewModel.editResumeInfoLiveData.value?.education_cn = item.value
                requireView().findViewById<TextView>(R.id.tvEducation).text = item.value
            } else if (type == ConstantType.Sort.QS_marriage_status) {
                viewModel.editResumeInfoLiveData.value?.marriage = item.id
                viewModel.editResumeInfoLiveData.value?.marriage_cn = item.value
                requireView().findViewById<TextView>(R.id.tvMarital).text = item.value
            } else if (type == ConstantType.Sort.QS_experience) {
                viewModel.editResumeInfoLiveData.value?.experience = item.id
                viewModel.editResumeInfoLiveData.value?.experience_cn = item.value
                requireView().findViewById<TextView>(R.id.tvExperience).text = item.value
            }
            // Set for any SortInfo, even when the type matches none of the branches above.
            viewModel.isUpdate = true
        }
    }

    /**
     * All six lists are requested at start so that taps usually find them loaded; a row whose list
     * is still null re-requests it on tap.
     */
    override fun initData() {
        sortViewModel.getSortList(ConstantType.Sort.QS_display_name)
        sortViewModel.getSortList(ConstantType.Sort.QS_sex)
        sortViewModel.getSortList(ConstantType.Sort.QS_birth_year)
        sortViewModel.getSortList(ConstantType.Sort.QS_education)
        sortViewModel.getSortList(ConstantType.Sort.QS_marriage_status)
        sortViewModel.getSortList(ConstantType.Sort.QS_experience)
    }

    /**
     * Any edit marks the resume as changed, including typing a value back to what it was; nothing
     * in this fragment clears the flag again.
     */
    private fun changesMonitor() {
        requireView().findViewById<EditText>(R.id.etName).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable?) {
                viewModel.isUpdate = true
            }
        })
        requireView().findViewById<EditText>(R.id.etAddress).addTextChangedListener(object :
            TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable?) {
                viewModel.isUpdate = true
            }
        })
        requireView().findViewById<EditText>(R.id.etWeChat).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable?) {
                viewModel.isUpdate = true
            }
        })
        requireView().findViewById<EditText>(R.id.etEmail).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable?) {
                viewModel.isUpdate = true
            }
        })
    }

    /**
     * Checks run in a fixed order and the first failure shows a toast and returns. First the name,
     * then sex, birth year, education, experience, then the WeChat ID length. Picker fields come
     * from the edit object, text fields from the EditTexts.
     */
    private fun submit() {
        val pid = viewModel.resumeLiveData.value?.id
        val name = requireView().findViewById<EditText>(R.id.etName).text.toString().trim()
        // Measured after trimming: " A " becomes "A", length 1, so the name hint is shown as the
        // error instead.
        if (name.length >= 2) {
            if (viewModel.editResumeInfoLiveData.value?.sex.isNullOrEmpty()) {
                toast("请选择性别")
                return
            }
            if (viewModel.editResumeInfoLiveData.value?.birthdate.isNullOrEmpty()) {
                toast("请选择出生年份")
                return
            }
            if (viewModel.editResumeInfoLiveData.value?.education.isNullOrEmpty()) {
                toast("请选择最高学历")
                return
            }
            if (viewModel.editResumeInfoLiveData.value?.experience.isNullOrEmpty()) {
                toast("请选择工作经验")
                return
            }
            val address = requireView().findViewById<EditText>(R.id.etAddress).text.toString().trim()
            val weChat = requireView().findViewById<EditText>(R.id.etWeChat).text.toString().trim()
            // Email has no format check here; only the emoji input filter applies to it.
            val email = requireView().findViewById<EditText>(R.id.etEmail).text.toString().trim()
            // An empty WeChat ID is allowed, but a short one is not: "abc12" has length 5 and is
            // rejected, while "abc123" passes.
            if (weChat.isNotEmpty()) {
                if (weChat.length < 6) {
                    toast("请输入正确的微信号")
                    return
                }
            }
            // Required keys are always set; a null value (e.g. a missing pid) is left out when sent.
            // Optional fields are added only when they are non-empty, so a cleared optional field
            // is sent without its key at all.
            val params = hashMapOf<String, String?>()
            params["pid"] = pid
            params["fullname"] = name
            params["sex"] = viewModel.editResumeInfoLiveData.value?.sex
            params["birthdate"] = viewModel.editResumeInfoLiveData.value?.birthdate
            params["education"] = viewModel.editResumeInfoLiveData.value?.education
            params["experience"] = viewModel.editResumeInfoLiveData.value?.experience
            if (!viewModel.editResumeInfoLiveData.value?.display_name.isNullOrEmpty()) {
                params["display_name"] = viewModel.editResumeInfoLiveData.value?.display_name
            }
            if (address.isNotEmpty()) {
                params["residence"] = address
            }
            if (weChat.isNotEmpty()) {
                params["weixin"] = weChat
            }
            if (email.isNotEmpty()) {
                params["email"] = email
            }
            if (!viewModel.editResumeInfoLiveData.value?.photo_img.isNullOrEmpty()) {
                params["photo_img"] = viewModel.editResumeInfoLiveData.value?.photo_img
            }
            if (!viewModel.editResumeInfoLiveData.value?.marriage.isNullOrEmpty()) {
                params["marriage"] = viewModel.editResumeInfoLiveData.value?.marriage
            }
            // Disabled to block repeat submits while the request runs; the only place in this
            // fragment that enables it again is the refreshLiveData observer.
            requireView().findViewById<TextView>(R.id.tvConfirm).isEnabled = false
            // STEP_SEEK is passed through unchanged as the second argument of editBasicInfo.
            viewModel.editBasicInfo(params, STEP_SEEK)
        } else {
            toast(requireView().findViewById<EditText>(R.id.etName).hint.toString())
        }
    }

    /**
     * Fills every form field except tvPublic, whose label needs the display-name list and is set
     * by the observers instead. Sex "1" picks the male avatar placeholder, and any other value,
     * including null, picks the female one. A null photo_img is passed to the loader as an empty
     * string.
     */
    private fun fillUi(basicInfo: EditBasicInfo) {
        val avatar = when (basicInfo.sex) {
            "1" -> R.mipmap.avatar_male
            else -> R.mipmap.avatar_female
        }
        requireView().findViewById<ImageView>(R.id.ivAvatar)
            .loadCircleImage(basicInfo.photo_img ?: "", placeholder = avatar)
        requireView().findViewById<EditText>(R.id.etName).setText(basicInfo.fullname)
        requireView().findViewById<EditText>(R.id.etAddress).setText(basicInfo.residence)
        requireView().findViewById<TextView>(R.id.tvSex).text = basicInfo.sex_cn
        requireView().findViewById<TextView>(R.id.tvBirth).text = basicInfo.birthdate
        requireView().findViewById<TextView>(R.id.tvEducation).text = basicInfo.education_cn
        requireView().findViewById<EditText>(R.id.etWeChat).setText(basicInfo.weixin)
        requireView().findViewById<EditText>(R.id.etEmail).setText(basicInfo.email)
        requireView().findViewById<TextView>(R.id.tvMarital).text = basicInfo.marriage_cn
        requireView().findViewById<TextView>(R.id.tvExperience).text = basicInfo.experience_cn
        // Text watchers are added only after the setText calls above, so filling the form the
        // first time does not set isUpdate.
        changesMonitor()
    }

    override fun initRequest() {
        // The first callback runs when permission is granted and opens the picture picker; the
        // second shows permission_deny.
        takePictureLauncher = createPermissionLauncher({ choose() }, {
            showMessage(R.string.permission_deny)
        })
    }

    override fun initObserver() {
        super.initObserver()
        // Every resume emission replaces the edit object with a fresh copy. Any picker choice or
        // uploaded photo path not yet submitted is dropped, and the form is filled again from the
        // resume.
        viewModel.resumeLiveData.observe(this, { resumeInfo ->
            viewModel.editResumeInfoLiveData.value = EditBasicInfo(
                pid = resumeInfo.id,
                fullname = resumeInfo.fullname,
                display_name = resumeInfo.display_name,
                sex = resumeInfo.sex,
                sex_cn = resumeInfo.sex_cn,
                birthdate = resumeInfo.birthdate,
                residence = resumeInfo.residence,
                education = resumeInfo.education,
                education_cn = resumeInfo.education_cn,
                experience = resumeInfo.experience,
                experience_cn = resumeInfo.experience_cn,
                weixin = resumeInfo.weixin,
                marriage = resumeInfo.marriage,
                marriage_cn = resumeInfo.marriage_cn,
                photo_img = resumeInfo.photo_img,
                email = resumeInfo.email
            )
        })
        // The display-name label depends on two sources that can arrive in either order. If the
        // list is already loaded when the edit object arrives, it is matched here. If the list
        // comes later, the observer below matches it.
        viewModel.editResumeInfoLiveData.observe(this, { basicInfo ->
            fillUi(basicInfo)
            sortViewModel.displayNameLiveData.value?.forEach {
                if (it.id == basicInfo.display_name) {
                    requireView().findViewById<TextView>(R.id.tvPublic).text = it.value
                }
            }
        })
        // Does nothing until an edit object exists; then sets tvPublic from the list entry whose
        // id equals display_name, and leaves the label as it is when no entry matches.
        sortViewModel.displayNameLiveData.observe(this, {
            viewModel.editResumeInfoLiveData.value?.run {
                it.forEach { info ->
                    if (info.id == display_name) {
                        requireView().findViewById<TextView>(R.id.tvPublic).text = info.value
                    }
                }
            }

        })
        // Only the upload's path is stored in the edit object, and it is what submit() sends as
        // photo_img. The url is used just to show the new avatar, and isUpdate is not set here.
        viewModel.photoLiveData.observe(this, {
            viewModel.editResumeInfoLiveData.value?.photo_img = it.path
            it.url?.let { url -> requireView().findViewById<ImageView>(R.id.ivAvatar).loadCircleImage(url) }
        })
        // Fired after an editBasicInfo call, which makes the confirm button usable again.
        viewModel.refreshLiveData.observe(this, {
            requireView().findViewById<TextView>(R.id.tvConfirm).isEnabled = true
        })
    }

    /**
     * Each picked item becomes one UploadEntity, with realPath preferred and path used when
     * realPath is null. A null result still uploads an empty list under "avatar". Cancelling does
     * nothing, so the avatar and stored photo path stay as they were.
     */
    private fun choose() {
        PhotoUtils.selectPicture(this, object : OnResultCallbackListener<LocalMedia> {
            override fun onResult(result: MutableList<LocalMedia?>?) {
                val data = arrayListOf<UploadEntity>()
                result?.forEach {
                    data.add(UploadEntity(null, null, it?.realPath ?: it?.path, null))
                }
                viewModel.uploadPhoto(data, "avatar")
            }

            override fun onCancel() {

            }
        })
    }
}
