/*
 * Lets the user view, add and delete company photos kept in a view model shared with the host
 * activity. Existing photos from companyLiveData go ahead of a trailing placeholder entry and
 * display through PhotoAdapter. Tapping the add slot requests camera and storage permission, then
 * opens the picker. Picked paths go to uploadPhoto, and photoLiveData values are saved through
 * saveCompanyImage. photoAddLiveData and photoDeleteLiveData then update the local list and
 * refresh the grid.
 */
package com.selrevio.talent.ui.mine.company

import android.Manifest
import android.os.Bundle
import androidx.fragment.app.activityViewModels
import androidx.recyclerview.widget.RecyclerView
import com.luck.picture.lib.entity.LocalMedia
import com.luck.picture.lib.listener.OnResultCallbackListener
import com.selrevio.common.base.ViewModelFragment
import com.selrevio.common.event.CompanyModifyEvent
import com.selrevio.common.event.LiveDataBus
import com.selrevio.common.extension.toast
import com.selrevio.common.kit.request.RequestLauncherWrapper
import com.selrevio.common.util.PhotoUtils
import com.selrevio.talent.R
import com.selrevio.talent.entity.UploadEntity
import com.selrevio.talent.entity.home.ImageInfo
import com.selrevio.talent.popup.TipsPopupWindow
import com.selrevio.talent.vm.CompanyViewModel

class StyleFragment : ViewModelFragment<CompanyViewModel>(R.layout.fragment_resume_photo) {
    /**
     * Assigned in initRequest; reading it before then throws, because it is lateinit.
     */
    private lateinit var takePictureLauncher: RequestLauncherWrapper

    override val viewModel by activityViewModels<CompanyViewModel>()


    private val mAdapter = PhotoAdapter(R.layout.item_resume_photo)

    /**
     * Built on first use; its callback forwards the position given to setData on to delete.
     */
    private val popupTips: TipsPopupWindow by lazy {
        TipsPopupWindow(requireContext()) {
            delete(it)
        }
    }

    // The trailing empty entry is shown as the "add photo" slot.
    private val mutableList = mutableListOf(
        ImageInfo()
    )

    override fun initData() {

    }

    /**
     * Photos are inserted at index 0 so the placeholder stays last; for example, two photos give
     * photo, photo, placeholder.
     */
    override fun initUI(savedInstanceState: Bundle?) {
        val company = viewModel.companyLiveData.value
        if (company != null) {
            company.photo?.let { mutableList.addAll(0, it) }
        }
        val recyclerView: RecyclerView = requireView().findViewById(R.id.recyclerView)
        mAdapter.run {
            addChildClickViewIds(R.id.ivDelete)
            setNewInstance(mutableList)

            setOnItemClickListener { _, _, position ->
                if (position == mAdapter.itemCount - 1 && mAdapter.data.size <= IMAGE_COUNT) {
                    takePictureLauncher.launch(
                        arrayOf(
                            Manifest.permission.CAMERA,
                            Manifest.permission.READ_EXTERNAL_STORAGE
                        )
                    )
                }
            }
            setOnItemChildClickListener { _, view, position ->
                if (view.id == R.id.ivDelete) {
                    popupTips.setData(position).showPopupWindow()
                }
            }

            recyclerView.adapter = this
        }

    }


    private fun submit(item: UploadEntity) {
        viewModel.saveCompanyImage(item)
    }

    /**
     * Looks up the entry at the position chosen from the popup, and an entry without an id is
     * never sent to the view model. The position goes along with the request so that
     * photoDeleteLiveData can hand it back for removal.
     */
    fun delete(position: Int) {
        val item = mutableList[position]
        val id = item.id
        if (id.isNullOrEmpty()) {
            toast("企业风采照片不存在")
            return
        }
        viewModel.deleteCompanyImage(id, position)
    }

    override fun initRequest() {
        takePictureLauncher = createPermissionLauncher({
            choose()
        }, {
            showMessage(R.string.permission_deny)
        })
    }

    override fun initObserver() {
        viewModel.photoAddLiveData.observe(this) { item ->
            LiveDataBus.post(CompanyModifyEvent())
            toast("上传成功")
            // New uploads go to the front, keeping the placeholder at the end.
            mutableList.add(
                0,
                ImageInfo(id = item.id, img = item.img)
            )
            mAdapter.notifyDataSetChanged()
        }
        viewModel.photoDeleteLiveData.observe(this) { position ->
            LiveDataBus.post(CompanyModifyEvent())
            toast("删除成功")
            // The position is the one captured when the delete icon was tapped.
            mutableList.removeAt(position)
            mAdapter.notifyDataSetChanged()
        }
        // Completes the upload chain started in choose by saving each photoLiveData value.
        viewModel.photoLiveData.observe(this) {
            submit(it)
        }
    }

    private fun choose() {
        PhotoUtils.selectPicture(this, object : OnResultCallbackListener<LocalMedia> {
            override fun onResult(result: MutableList<LocalMedia>?) {
                val list = mutableListOf<UploadEntity>()
                result?.forEach {
                    // realPath is preferred, and path is used when realPath is null.
                    val path = it.realPath ?: it.path
                    list.add(
                        UploadEntity(
                            null,
                            null,
                            path,
                            null
                        )
                    )
                }
                // A null or empty picker result still calls uploadPhoto, with an empty list.
                viewModel.uploadPhoto(list, "company_img")
            }

            override fun onCancel() {

            }
        })
    }


}
