/*
 * Shows an invitation for a psychological assessment. It reads an assessment id, a title and an
 * invite id from the launching intent. It asks TestsViewModel for a QR code and MineViewModel for
 * user info, then fills the views as their LiveData emit. The WeChat and copy-link buttons read
 * the latest createCodeLiveData value, so they do nothing until it holds one. Saving the
 * invitation layout goes through a storage-permission launcher set up in initRequest.
 */
package com.selrevio.talent.ui.tests

import android.Manifest
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Bundle
import android.util.Base64
import android.widget.ImageView
import android.widget.TextView
import androidx.activity.viewModels
import androidx.constraintlayout.widget.ConstraintLayout
import com.selrevio.common.base.ViewModelActivity
import com.selrevio.common.extension.clipData
import com.selrevio.common.extension.singleTop
import com.selrevio.common.kit.request.RequestLauncherWrapper
import com.selrevio.common.util.ShareUtil
import com.selrevio.talent.R
import com.selrevio.talent.vm.MineViewModel
import com.selrevio.talent.vm.TestsViewModel

class ShareInvitationActivity : ViewModelActivity<TestsViewModel>(R.layout.activity_share_invitation) {
    private lateinit var saveLauncher: RequestLauncherWrapper
    /**
     * Only the text after this prefix is decoded; a qrcode string without it splits into one
     * element, so index 1 is out of range.
     */
    private var base64Start = "data:image/png;base64,"

    val mineViewModel: MineViewModel by viewModels()
    override val viewModel: TestsViewModel by viewModels()

    companion object{
        // The three extra keys must match the ones read back in initUI and initData: psyId, title
        // and inviteId, in that order.
        fun startActivity(context: Context, psyId: String, title: String, inviteId:String) {
            context.startActivity(
                Intent(context, ShareInvitationActivity::class.java).singleTop()
                    .apply {
                        putExtra("EXTRA_KEY", psyId)
                        putExtra("EXTRA_KEY_SECOND", title)
                        putExtra("EXTRA_KEY_THIRD", inviteId)
                    }
            )
        }
    }

    override fun initUI(savedInstanceState: Bundle?) {
        super.initUI(savedInstanceState)
        findViewById<TextView>(R.id.tvInviteTitle).apply {
            text = intent.getStringExtra("EXTRA_KEY_SECOND")
        }
        findViewById<TextView>(R.id.tvInvitationDescription).apply {
            text = getString(R.string.invitation_description)
        }
        // Uses saveLauncher, which initRequest assigns; the launcher's callbacks decide whether
        // the layout is actually saved.
        findViewById<TextView>(R.id.tvSaveAlbum).setOnClickListener {
            saveLauncher.launch(arrayOf(
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE))
        }
        // The share text takes the title from the tvInviteTitle view, which initUI filled from the
        // intent.
        findViewById<TextView>(R.id.tvShareWX).setOnClickListener {
            viewModel.createCodeLiveData.value?.let {
                ShareUtil.shareWX(this, it.url,
                    "心理测评邀请",
                    "为快速了解，企业邀请您进行《${findViewById<TextView>(R.id.tvInviteTitle).text}》，请在邀请后48小时内开始心理测评")
            }
        }
        findViewById<TextView>(R.id.tvShareLink).setOnClickListener {
            viewModel.createCodeLiveData.value?.let {
                clipData(it.url.toString())
                showMessage("链接复制成功")
            }
        }
    }

    /**
     * On grant, saveBitmap renders the clInvitation layout; the success message comes later from
     * the saveLiveData observer.
     */
    override fun initRequest() {
        saveLauncher = createPermissionLauncher({
            viewModel.saveBitmap(findViewById<ConstraintLayout>(R.id.clInvitation), this)
            },{
            showMessage(R.string.permission_deny)
            })
    }
    override fun initData() {
        super.initData()
        // Both requests report back through the observers in initObserver; missing extras are sent
        // as empty strings.
        mineViewModel.userInfo()
        viewModel.createQrCode(intent.getStringExtra("EXTRA_KEY") ?: "",
            intent.getStringExtra("EXTRA_KEY_THIRD")?:"")
    }

    override fun initObserver() {
        super.initObserver()
        with(viewModel) {
            saveLiveData.observe(this@ShareInvitationActivity) {
                showMessage("保存图片成功")
            }
            createCodeLiveData.observe(this@ShareInvitationActivity) {
                // The QR code arrives as a data URI; decode only the part after the prefix
                findViewById<ImageView>(R.id.ivCode).setImageBitmap(decodeImage(it.qrcode.toString().split(base64Start)[1]))
            }
        }
        with(mineViewModel) {
            userLiveData.observe(this@ShareInvitationActivity) {
                // The company line is set only when company is non-null; otherwise tvCompany keeps
                // its layout text.
                it.company?.let {company->
                    findViewById<TextView>(R.id.tvCompany).text = "${company.companyname}邀请您进行心理测评"
                }
            }
        }
    }

    /**
     * Returns null when BitmapFactory cannot decode the bytes or an Error is caught, and
     * setImageBitmap(null) then leaves the QR view empty.
     */
    private fun decodeImage(base64: String):Bitmap? {
        var bitmap: Bitmap? = null
        try {
            var bytes
                 = Base64.decode(base64, Base64.DEFAULT)
            bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.size)
        } catch (e: Error) {

        }

        return bitmap
    }


}
