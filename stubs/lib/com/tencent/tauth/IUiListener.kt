// Stand-in for the QQ SDK's IUiListener (QQ sign-in/share isn't served here).
package com.tencent.tauth

interface IUiListener {
    fun onComplete(response: Any)

    fun onError(uiError: UiError)

    fun onCancel()

    fun onWarning(warningCode: Int)
}
