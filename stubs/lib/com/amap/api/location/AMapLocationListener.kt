// Stand-in for AMap's location listener (the AMap SDK isn't served here).
package com.amap.api.location

fun interface AMapLocationListener {
    fun onLocationChanged(location: AMapLocation?)
}
