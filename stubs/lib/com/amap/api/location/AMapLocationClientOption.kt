// Stand-in for AMap's location options (the AMap SDK isn't served here): the options the app sets.
package com.amap.api.location

class AMapLocationClientOption {
    var isMockEnable = false
    var locationPurpose: AMapLocationPurpose? = null
    var locationMode = AMapLocationMode.Hight_Accuracy

    enum class AMapLocationPurpose { SignIn, Transport, Sport }

    enum class AMapLocationMode { Battery_Saving, Device_Sensors, Hight_Accuracy }
}
