// Stand-in for AMap's location client (a location device can't be had here): each start reports,
// on the main thread, a location with no fix (errorCode 13, "location failed").
package com.amap.api.location

import android.content.Context
import android.os.Handler
import android.os.Looper

class AMapLocationClient(context: Context) {
    private val handler = Handler(Looper.getMainLooper())
    private var listener: AMapLocationListener? = null
    var option: AMapLocationClientOption? = null
        private set
    var isStarted = false
        private set

    fun setLocationListener(listener: AMapLocationListener?) {
        this.listener = listener
    }

    fun setLocationOption(option: AMapLocationClientOption?) {
        this.option = option
    }

    /**
     * Reports once per start, unlike the SDK, which by default keeps reporting at an interval.
     */
    fun startLocation() {
        isStarted = true
        handler.removeCallbacksAndMessages(null)
        handler.post {
            if (isStarted) {
                listener?.onLocationChanged(
                    AMapLocation(
                        errorCode = AMapLocation.ERROR_CODE_FAILURE_LOCATION,
                        errorInfo = "no location fix on this device"
                    )
                )
            }
        }
    }

    fun stopLocation() {
        isStarted = false
        handler.removeCallbacksAndMessages(null)
    }

    /** Stops and releases the client, as the SDK's onDestroy does; it reports nothing after this. */
    fun onDestroy() {
        stopLocation()
        listener = null
    }
}
