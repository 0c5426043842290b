/*
 * Shared base for screen view models. It wraps suspend API calls so they return nullable data, and
 * it sends failures to a handler, usually handleThrowable, which turns them into LiveData messages
 * or bus events. It also runs a seconds countdown through a single CountDownTimer, uploads images
 * as multipart parts signed by their type, and saves a snapshot of a view as a PNG. All results
 * reach the UI through the MutableLiveData fields via postValue, so they can be set from the IO
 * dispatcher where the network and file work runs. onCleared cancels the timer so it does not
 * outlive the model.
 */
package com.selrevio.common.base

import android.content.Context
import android.graphics.Bitmap
import android.media.MediaScannerConnection
import android.os.CountDownTimer
import android.util.Log
import android.view.View
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.blankj.utilcode.util.LogUtils
import com.google.gson.JsonSyntaxException
import com.selrevio.common.config.Constant
import com.selrevio.common.event.ImageValidCodeEvent
import com.selrevio.common.event.LiveDataBus
import com.selrevio.common.event.TokenNullEvent
import com.selrevio.common.extension.context
import com.selrevio.common.extension.signature
import com.selrevio.common.network.ApiFactory
import com.selrevio.common.network.HttpStatusException
import com.selrevio.common.network.base.BaseApi
import com.selrevio.common.network.base.BaseResult
import com.selrevio.common.network.base.Response
import com.selrevio.talent.R
import com.selrevio.talent.entity.UploadEntity
import java.io.File
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.IOException
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.asRequestBody
import okhttp3.RequestBody.Companion.toRequestBody
import top.zibin.luban.Luban

/**
 * ViewModel基础类
 *
 */
open class BaseViewModel : ViewModel() {


    /**
     * Created on first use, so subclasses that never upload never build it; only the two upload
     * methods use it.
     */
    private val baseApi: BaseApi by lazy { ApiFactory.create(BaseApi::class.java) }

    /**
     * 倒计时剩余秒数，结束时为-1
     */
    val countdownLiveData: MutableLiveData<Int> by lazy { MutableLiveData<Int>() }

    /**
     * 网络请求出现异常时通知界面
     */
    val messageLiveData: MutableLiveData<String> by lazy { MutableLiveData<String>() }

    /**
     * 请求出错时通知界面结束刷新
     */
    val refreshLiveData: MutableLiveData<String> by lazy { MutableLiveData<String>() }

    /**
     * 无网络时通知界面
     */
    val noNetWorkLiveData: MutableLiveData<Boolean> by lazy { MutableLiveData<Boolean>() }

    val refreshNetWorkLiveData: MutableLiveData<Any> by lazy { MutableLiveData<Any>() }

    /**
     * Receives the absolute path of each image that saveBitmap writes successfully.
     */
    val saveLiveData: MutableLiveData<String> by lazy { MutableLiveData<String>() }

    override fun onCleared() {
        stopCountdown()
    }

    /**
     * Only one timer is tracked, and starting a new countdown replaces this reference after
     * cancelling the old timer.
     */
    private var timer: CountDownTimer? = null

    /**
     * Runs on the main dispatcher because CountDownTimer delivers its callbacks through the Looper
     * of the thread that creates it.
     */
    fun countdown(milliseconds: Long, countDownInterval: Long = 1000L) {
        viewModelScope.launch(Dispatchers.Main) {
            // Cancelling first stops two timers from posting to countdownLiveData at the same
            // time.
            stopCountdown()
            val currentTime = System.currentTimeMillis()
            timer = object : CountDownTimer(milliseconds, countDownInterval) {
                override fun onFinish() {
                    countdownLiveData.postValue(-1)
                }

                override fun onTick(millisUntilFinished: Long) {
                    // Integer division gives whole seconds, so 4500 ms left posts 4, and a final
                    // sub-second tick posts 0 before onFinish posts -1.
                    countdownLiveData.postValue((millisUntilFinished / 1000).toInt())
                }
            }
            timer?.start()
        }
    }

    /**
     * Does nothing when no countdown has started, because timer is still null.
     */
    fun stopCountdown() {
        timer?.cancel()
    }


    /**
     * Runs the call on the IO dispatcher and returns its data only when isSuccess holds. An
     * unsuccessful status becomes an HttpStatusException, and any thrown Exception goes to failure
     * as it is; both cases return null. failure and complete run on the IO thread, which is why
     * handleThrowable posts its values rather than setting them.
     */
    suspend fun <T> fetchData(
        api: suspend () -> Response<T>,
        failure: ((Throwable) -> Unit)?, complete: (() -> Unit)?
    ): T? {
        return withContext(Dispatchers.IO) {
            try {
                var rltData: T? = null
                try {
                    val bResult = api()
                    if (bResult.isSuccess()) {
                        rltData = bResult.data
                    } else {
                        failure?.invoke(HttpStatusException(bResult.status, bResult.msg))
                    }
                } catch (e: Exception) {
                    failure?.invoke(e)
                }
                // This is also null on success when the response has no data, so the value alone
                // cannot tell that case apart from a failure.
                rltData
            } finally {
                // Being in finally, complete runs after success, after failure, and even when
                // failure itself throws, e.g. to hide a loading view.
                complete?.invoke()
            }
        }
    }

    // A lone lambda is the api, a second one its failure handler (by default handleThrowable).
    suspend fun <T> fetchData(api: suspend () -> Response<T>): T? = fetchData(api) { handleThrowable(it) }

    /**
     * Passes an empty complete, so nothing extra runs at the end.
     */
    suspend fun <T> fetchData(api: suspend () -> Response<T>, failure: ((Throwable) -> Unit)?): T? =
        fetchData(api, failure, {})

    /**
     * Same flow as fetchData, for calls whose body has no data; with one lambda, failures go to
     * handleThrowable.
     */
    suspend fun fetchEmptyData(api: suspend () -> BaseResult): Int? = fetchEmptyData(api) { handleThrowable(it) }

    suspend fun fetchEmptyData(api: suspend () -> BaseResult, failure: ((Throwable) -> Unit)?): Int? =
        fetchEmptyData(api, failure, {})

    suspend fun fetchEmptyData(
        api: suspend () -> BaseResult,
        failure: ((Throwable) -> Unit)?,
        complete: (() -> Unit)?
    ): Int? {
        return withContext(Dispatchers.IO) {
            try {
                var rltData: Int? = null
                try {
                    val bResult = api()
                    if (bResult.isSuccess()) {
                        // With no payload to return, the status code serves as the success marker,
                        // and null means failure.
                        rltData = bResult.status
                    } else {
                        failure?.invoke(HttpStatusException(bResult.status, bResult.msg))
                    }
                } catch (e: Exception) {
                    failure?.invoke(e)
                }
                rltData
            } finally {
                complete?.invoke()
            }
        }
    }


    /**
     * Compresses the non-blank paths with Luban, then sends every resulting file as a "file" part
     * in one uploadPicture request, together with the type and its signature. The work runs on IO
     * because Luban's get() compresses synchronously.
     */
    suspend fun uploadFile(list: List<UploadEntity>, type: String): Response<UploadEntity> {
        return withContext(Dispatchers.IO) {
            val paths = ArrayList<String>()
            for (model in list) {
                val path = model.path
                if (!path.isNullOrBlank()) {
                    paths.add(model.path!!)
                }
            }
            // Luban skips compression for files at or under the ignoreBy size and writes
            // compressed copies into Constant.compressDir.
            val fileArray = Luban.with(context)
                .ignoreBy(500)
                .setTargetDir(Constant.compressDir.path)
                .load(paths)
                .get()

            val uploadList = ArrayList<MultipartBody.Part>()
            for (bean in fileArray) {
                val path = bean.path
                if (!path.isNullOrBlank()) {
                    val reqFile = File(bean.path!!)
                    val mediaType = context.getString(R.string.image_mime).toMediaType()
                    val reqbody = reqFile.asRequestBody(mediaType)
                    // Each part uses the file's full path as its file name and the MIME type from
                    // the image_mime resource.
                    uploadList.add(MultipartBody.Part.createFormData("file", bean.path, reqbody))
                }
            }

            val typeMap = mutableMapOf("type" to type)

            val params = HashMap<String, RequestBody>()
            params["type"] = type.toRequestBody(null)
            // The signature covers only the type field, not the file parts.
            params["sign"] = typeMap.signature().toRequestBody(null)
            return@withContext baseApi.uploadPicture(uploadList, params)
        }
    }

    /**
     * Builds the same request as uploadFile but sends the given files as they are, without
     * compression.
     */
    suspend fun uploadFileResume(list: List<UploadEntity>, type: String): Response<UploadEntity> {
        return withContext(Dispatchers.IO) {
            val uploadList = ArrayList<MultipartBody.Part>()
            for (bean in list) {
                val path = bean.path
                if (!path.isNullOrBlank()) {
                    val reqFile = File(bean.path!!)
                    val mediaType = context.getString(R.string.image_mime).toMediaType()
                    val reqbody = reqFile.asRequestBody(mediaType)
                    uploadList.add(MultipartBody.Part.createFormData("file", bean.path, reqbody))
                }
            }

            val typeMap = mutableMapOf("type" to type)

            val params = HashMap<String, RequestBody>()
            params["type"] = type.toRequestBody(null)
            params["sign"] = typeMap.signature().toRequestBody(null)
            return@withContext baseApi.uploadPicture(uploadList, params)
        }
    }


    fun handleThrowable(throwable: Throwable) {
        // Posted first for every throwable, so a refreshing list stops even for exceptions that
        // match no branch below; those produce no message.
        refreshLiveData.postValue("")
        //错误回调
        when (throwable) {
            //http错误
            is HttpStatusException -> {
                messageLiveData.postValue(throwable.msg)
                // The server asks for the image captcha, or for a login.
                when (throwable.code) {
                    BaseResult.IMAGE_VALID_CODE -> LiveDataBus.post(ImageValidCodeEvent())
                    BaseResult.TOKEN_NULL -> LiveDataBus.post(TokenNullEvent())
                }
            }

            is JsonSyntaxException -> messageLiveData.postValue(
                context.getString(
                    R.string.data_change_exception
                )
            )

            is SocketTimeoutException -> messageLiveData.postValue(context.getString(R.string.net_timeout))

            is UnknownHostException -> noNetWorkLiveData.postValue(true)

        }
    }

    fun saveBitmap(view: View, context: Context) {
        // Drawing cache is enabled only long enough to copy it, on the caller's (main) thread, which
        // owns the view; createBitmap copies the cache so the bitmap stays valid after the cache is
        // disabled.
        view.isDrawingCacheEnabled = true
        val bitmap = Bitmap.createBitmap(view.drawingCache)
        view.isDrawingCacheEnabled = false
        // The copied bitmap is written off the main thread, and the context is only passed to the
        // media scanner.
        viewModelScope.launch (Dispatchers.IO){
            val filePath = "/storage/emulated/0/Download/com.selrevio.talent/"
            val dir = File(filePath)
            if (!dir.exists()) {
                dir.mkdirs()
            }
            // The millisecond timestamp gives each save its own file name.
            val fileName = "siyi_" + System.currentTimeMillis() + ".png"
            val imageFile = File(dir, fileName)
            try {
                FileOutputStream(imageFile).use { outputStream ->
                    bitmap.compress(Bitmap.CompressFormat.PNG, 80, outputStream)
                    outputStream.flush()
                }
                Log.e("file文件", imageFile.toString())
                // Scanning makes the new PNG show up in media listings; the null callback means
                // the code does not wait for the scan to finish.
                MediaScannerConnection.scanFile(context, arrayOf(imageFile.path), null, null)
                saveLiveData.postValue(imageFile.toString())
            } catch (e: FileNotFoundException) {
                LogUtils.i("error:$e")
                // Both failure paths log the exception and post the same message.
                messageLiveData.postValue("保存图片失败")
            } catch (e: IOException) {
                LogUtils.i("error:$e")
                messageLiveData.postValue("保存图片失败")
            }
        }
    }
}
