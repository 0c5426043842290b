// Stand-in for AMap's location result (the AMap SDK isn't served here): the fields the app reads.
package com.amap.api.location

class AMapLocation(
    var errorCode: Int = 0,
    var errorInfo: String = "",
    var province: String = "",
    var city: String = ""
) {
    companion object {
        const val LOCATION_SUCCESS = 0
        const val ERROR_CODE_FAILURE_LOCATION = 13
    }
}
