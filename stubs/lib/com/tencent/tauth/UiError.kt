// Stand-in for the QQ SDK's UiError (QQ sign-in/share isn't served here).
package com.tencent.tauth

class UiError(
    @JvmField val errorCode: Int,
    @JvmField val errorMessage: String?,
    @JvmField val errorDetail: String?
)
