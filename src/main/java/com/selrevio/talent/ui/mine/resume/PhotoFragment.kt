/*
 * Shows and edits the photos of the current resume held in the activity-scoped ResumeViewModel,
 * using a local list that always ends with an empty placeholder entry. Tapping the placeholder
 * asks for camera and storage permission, then opens the picker and hands the chosen files to
 * uploadPhoto. Each value emitted on photoLiveData goes to submit, which sends it to
 * saveResumeImage. Added photos arrive on photoAddLiveData and are inserted just before the
 * placeholder. Tapping a delete icon opens a confirm popup that calls delete, and the confirmed
 * index comes back on photoDeleteLiveData to be removed from the list.
 */
package com.selrevio.talent.ui.mine.resume

import android.Manifest
import android.os.Bundle
import android.view.View
import androidx.fragment.app.activityViewModels
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemChildClickListener
import com.luck.picture.lib.entity.LocalMedia
import com.luck.picture.lib.listener.OnResultCallbackListener
import com.selrevio.common.base.ViewModelFragment
import com.selrevio.common.event.LiveDataBus
import com.selrevio.common.event.ResumeModifyEvent
import com.selrevio.common.extension.toast
import com.selrevio.common.kit.request.RequestLauncherWrapper
import com.selrevio.common.util.PhotoUtils
import com.selrevio.talent.R
import com.selrevio.talent.entity.UploadEntity
import com.selrevio.talent.entity.home.ImageInfo
import com.selrevio.talent.popup.TipsPopupWindow
import com.selrevio.talent.vm.ResumeViewModel

/**
 * Caps how many list entries the adapter shows, placeholder included.
 */
const val IMAGE_COUNT = 6

class PhotoFragment : ViewModelFragment<ResumeViewModel>(R.layout.fragment_resume_photo) {
    private val mAdapter = PhotoAdapter(R.layout.item_resume_photo)
    /**
     * The popup returns the position it was given by setData, so the deleted index matches the
     * tapped row.
     */
    private val popupTips by lazy { TipsPopupWindow(requireContext()) { delete(it) } }
    private lateinit var takePictureLauncher: RequestLauncherWrapper
    // The trailing placeholder item is shown as the "add photo" button
    private val mutableList = mutableListOf<ImageInfo>(ImageInfo())
    override val viewModel by activityViewModels<ResumeViewModel>()

    override fun initUI(savedInstanceState: Bundle?) {
        // Inserting at index 0 keeps the saved photos ahead of the placeholder.
        viewModel.resumeLiveData.value?.resume_img?.let {
            mutableList.addAll(0, it)
        }
        val rvPhoto = requireView().findViewById<RecyclerView>(R.id.recyclerView)
        mAdapter.addChildClickViewIds(R.id.ivDelete)
        // The adapter keeps this list instance, so later edits to mutableList appear after
        // notifyDataSetChanged.
        mAdapter.setNewInstance(mutableList)
        mAdapter.setOnItemClickListener { adapter, view, position ->
            if (position == mAdapter.itemCount - 1 && mAdapter.data.size <= IMAGE_COUNT) {
                takePictureLauncher.launch(arrayOf(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE))
            }
        }
        mAdapter.setOnItemChildClickListener(object : OnItemChildClickListener {
            override fun onItemChildClick(
                adapter: BaseQuickAdapter<*, *>,
                view: View,
                position: Int
            ) {
                when (view.id) {
                    R.id.ivDelete -> {
                        popupTips.setData(position).showPopupWindow()
                    }
                }
            }
        })
        rvPhoto.adapter = mAdapter
    }


    private fun submit(item: UploadEntity) {
        val id = viewModel.resumeLiveData.value?.id
        // Without a resume id the image cannot be linked, so the request is skipped.
        if (id.isNullOrEmpty()) {
            toast("简历获取失败,请刷新页面")
            return
        }
        val params = hashMapOf(
            "img" to item.path,
            "resume_id" to id
        )
        // A missing url is sent as an empty string.
        viewModel.saveResumeImage(params, item.url ?: "")
    }

    fun delete(position: Int) {
        val id = viewModel.resumeLiveData.value?.id
        if (id.isNullOrEmpty()) {
            toast("简历获取失败,请刷新页面")
            return
        }
        // The placeholder entry has no id, so it falls into the not-found branch.
        val imageId = mutableList[position].id
        if (imageId.isNullOrEmpty()) {
            toast("简历照片不存在")
            return
        }
        val params = hashMapOf(
            "id" to imageId,
            "resume_id" to id
        )
        // The position is passed along so the delete observer can remove the same index.
        viewModel.deleteResumeImage(params, position)
    }


    override fun initData() {}

    override fun initRequest() {
        // Runs before any tap can call launch, which the lateinit field requires.
        takePictureLauncher = createPermissionLauncher({ choose() }) { showMessage(R.string.permission_deny) }
    }

    override fun initObserver() {
        viewModel.photoAddLiveData.observe(this) {
            LiveDataBus.post(ResumeModifyEvent())
            toast("上传成功")
            // Inserting at size - 1 keeps the placeholder last. For example, with 2 photos it goes
            // in at index 2.
            mutableList.add(mutableList.size - 1, ImageInfo(id = it.id, img = it.img))
            mAdapter.notifyDataSetChanged()
        }
        viewModel.photoDeleteLiveData.observe(this) {
            LiveDataBus.post(ResumeModifyEvent())
            toast("删除成功")
            mutableList.removeAt(it)
            mAdapter.notifyDataSetChanged()
        }
        viewModel.photoLiveData.observe(this) {
            submit(it)
        }

    }

    private fun choose() {
        PhotoUtils.selectPicture(this, object : OnResultCallbackListener<LocalMedia> {
            override fun onResult(result: MutableList<LocalMedia>?) {
                val list = arrayListOf<UploadEntity>()
                result?.forEach {
                    // Falls back to the picker path when realPath is null.
                    val url = it?.realPath ?: it?.path
                    list.add(UploadEntity(path = url))
                }
                viewModel.uploadPhoto(list, "resume_img")
            }

            override fun onCancel() {

            }

        })
    }


}
