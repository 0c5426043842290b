/*
 * Displays an image whose URL arrives in the "EXTRA_KEY" intent extra and lets the user save the
 * llQrCode layout to storage as a bitmap. startActivity puts the URL into the intent, and initUI
 * reads it back under the same key. Saving goes through a permission launcher built in
 * initRequest. Only when the storage permissions are granted does MineViewModel render the layout,
 * and its saveLiveData emission shows the success message.
 */
package com.selrevio.talent.ui.mine

import android.Manifest
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.activity.viewModels
import com.selrevio.common.base.ViewModelActivity
import com.selrevio.common.extension.loadRoundImage
import com.selrevio.common.extension.singleTop
import com.selrevio.common.kit.request.RequestLauncherWrapper
import com.selrevio.talent.R
import com.selrevio.talent.vm.MineViewModel

class WeChatNotificationActivity :
    ViewModelActivity<MineViewModel>(layoutResId = R.layout.activity_we_chat_notification) {

    override val viewModel: MineViewModel by viewModels()

    /**
     * Lateinit, so initRequest must assign it before tvSaveAlbum is tapped, or the click throws.
     */
    private lateinit var saveLauncher: RequestLauncherWrapper

    override fun initUI(savedInstanceState: Bundle?) {
        super.initUI(savedInstanceState)

        findViewById<TextView>(R.id.tvSaveAlbum).setOnClickListener {
            saveLauncher.launch(
                arrayOf(
                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.READ_EXTERNAL_STORAGE
                )
            )
        }

        // With no extra, the image view keeps whatever its layout shows by default.
        intent.getStringExtra("EXTRA_KEY")?.also {
            findViewById<ImageView>(R.id.ivCode).loadRoundImage(it)
        }
    }

    override fun initRequest() {
        saveLauncher = createPermissionLauncher(onGrant = {
            viewModel.saveBitmap(findViewById<LinearLayout>(R.id.llQrCode), this)
        }, onDeny = {
            showMessage(R.string.permission_deny)
        })
    }

    override fun initObserver() {
        super.initObserver()
        viewModel.saveLiveData.observe(this) {
            showMessage("保存图片成功")
        }
    }


    companion object {
        fun startActivity(context: Context, url:String) {
            val intent = Intent(context, WeChatNotificationActivity::class.java).singleTop()
            intent.putExtra("EXTRA_KEY",url)
            context.startActivity(intent)
        }
    }

}
