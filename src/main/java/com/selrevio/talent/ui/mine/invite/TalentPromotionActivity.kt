/*
 * Shows the promoter's QR code and name and lets the user save or share the invite card. initData
 * asks the view model for QR data, and promoterQrLiveData fills the image and name. Each of the
 * four buttons first stores a shareType code, then requests storage permissions through
 * saveLauncher. On grant, the clInvite layout goes to viewModel.saveBitmap. When saveLiveData
 * emits, the stored shareType chooses between a confirmation message and one of three ShareUtil
 * calls, so shareType must be set before launchSave runs.
 */
package com.selrevio.talent.ui.mine.invite

import android.Manifest
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.ImageView
import android.widget.TextView
import androidx.activity.viewModels
import androidx.constraintlayout.widget.ConstraintLayout
import com.selrevio.common.base.ViewModelActivity
import com.selrevio.common.extension.loadRoundImage
import com.selrevio.common.extension.singleTop
import com.selrevio.common.kit.request.RequestLauncherWrapper
import com.selrevio.common.util.ShareUtil
import com.selrevio.common.widget.TitleBar
import com.selrevio.talent.R
import com.selrevio.talent.vm.InviteViewModel

class TalentPromotionActivity : ViewModelActivity<InviteViewModel>(R.layout.activity_talent_promotion) {

    companion object {
        fun startActivity(context: Context) {
            context.startActivity(Intent(context, TalentPromotionActivity::class.java).singleTop())
        }
    }

    /**
     * Assigned in initRequest; calling launchSave before that throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var saveLauncher: RequestLauncherWrapper
    /**
     * Starts at 0, which matches no branch in the saveLiveData observer, so a save result arriving
     * before any button tap shows nothing.
     */
    var shareType: Int? = 0

    override val viewModel: InviteViewModel by viewModels()

    override fun initUI(savedInstanceState: Bundle?) {
        super.initUI(savedInstanceState)
        val titleBar = findViewById<TitleBar>(R.id.titleBar)
        titleBar.setRightClickListener {
            InviteRecordActivity.startActivity(this)
        }
        val tvSaveAlbum = findViewById<TextView>(R.id.tvSaveAlbum)
        tvSaveAlbum.setOnClickListener {
            shareType = 1
            launchSave()
        }
        val tvShareWX = findViewById<TextView>(R.id.tvShareWX)
        tvShareWX.setOnClickListener {
            shareType = 2
            launchSave()
        }
        val tvShareFriends = findViewById<TextView>(R.id.tvShareFriends)
        tvShareFriends.setOnClickListener {
            shareType = 3
            launchSave()
        }
        val tvShareQQ = findViewById<TextView>(R.id.tvShareQQ)
        tvShareQQ.setOnClickListener {
            shareType = 4
            launchSave()
        }
    }

    fun launchSave() {
        // Both storage permissions are requested together; the grant and deny handlers are the two
        // lambdas passed in initRequest.
        saveLauncher.launch(
            arrayOf(
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE
            )
        )
    }

    override fun initData() {
        super.initData()
        viewModel.getPromoterQr()
    }

    override fun initRequest() {
        saveLauncher = createPermissionLauncher({
            // The invite card layout and this activity are passed on, and the result comes back
            // through saveLiveData.
            viewModel.saveBitmap(findViewById<ConstraintLayout>(R.id.clInvite), this)
        }, {
            showMessage(R.string.permission_deny)
        })
    }

    override fun initObserver() {
        super.initObserver()
        viewModel.promoterQrLiveData.observe(this, {
            val ivCode = findViewById<ImageView>(R.id.ivCode)
            ivCode.loadRoundImage("${it.qrcode}")
            val tvName = findViewById<TextView>(R.id.tvName)
            tvName.text = it.name
        })
        viewModel.saveLiveData.observe(this, {
            // 1: save to album, 2: WeChat chat, 3: WeChat moments, 4: QQ
            when (shareType) {
                1 -> showMessage("保存图片成功")
                // Types 2 and 3 differ only in the boolean passed to shareImage2Friends.
                2 -> ShareUtil.shareImage2Friends(this, it, true)
                3 -> ShareUtil.shareImage2Friends(this, it, false)
                4 -> ShareUtil.onClickShare(this, it)
            }
        })
    }
}
