/*
 * Runs the SMS and image captcha, registration, password or code login, one-key login, token
 * refresh and account deletion requests, and reports each outcome through a LiveData that views
 * observe. Each public method builds or receives a request map, launches a coroutine on the IO
 * dispatcher in viewModelScope, runs the LoginApi call through the base class's fetchData or
 * fetchEmptyData helper, and continues only when that helper returns non-null. The three
 * login-style flows follow one order: store the returned token pair in the global Constant object,
 * fetch the user profile, then record the user's id and type, or clear the tokens again if the
 * profile call fails. Results go out with postValue because the work runs off the main thread.
 */
package com.selrevio.talent.vm

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.selrevio.common.base.BaseViewModel
import com.selrevio.common.config.Constant
import com.selrevio.common.event.DisposableLiveData
import com.selrevio.common.network.ApiFactory
import com.selrevio.common.network.HttpStatusException
import com.selrevio.talent.api.LoginApi
import com.selrevio.talent.entity.login.ImageValidCode
import com.selrevio.talent.entity.login.Token
import com.selrevio.talent.entity.login.UserInfo
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class LoginViewModel : BaseViewModel() {
    /**
     * Created lazily on first use, so constructing the view model makes no factory call.
     */
    private val api by lazy {
        ApiFactory.create(LoginApi::class.java)
    }

    val captchaLiveData by lazy {
        DisposableLiveData<Boolean>()
    }

    val registerLiveData by lazy {
        MutableLiveData<Token>()
    }

    val loginLiveData by lazy {
        MutableLiveData<UserInfo>()
    }

    val imageValidCodeLiveData by lazy {
        MutableLiveData<ImageValidCode>()
    }

    val refreshTokenLiveData by lazy {
        MutableLiveData<Boolean>()
    }

    val deleteLiveData by lazy {
        MutableLiveData<Any>()
    }

    /**
     * Typed Any because the only value posted here is the Int -1 from the one-key error path.
     */
    val oneKeyLiveData by lazy {
        MutableLiveData<Any>()
    }

    fun sendCode(mobile: String, type: String, verify_code: String? = null, ) {
        val map = hashMapOf(
            "phone" to mobile,
            "sms_type" to type
        )
        // Null and empty verify_code are treated alike: the key is left out of the map instead of
        // being sent blank.
        if(!verify_code.isNullOrEmpty()){
            map["verify_code"]=verify_code
        }
        viewModelScope.launch(Dispatchers.IO) {
            fetchEmptyData {
                api.sendCode(map)
            }?.let {
                // Posts only when fetchEmptyData yields non-null, so observers hear of success
                // only and failures reach them solely through the base class.
                captchaLiveData.postValue(true)
            }
        }
    }

    /**
     * 注册
     * @param mobile
     * @param code
     * @param password
     */
    fun register(mobile: String, code: String, password: String, userType: String) {
        val map = hashMapOf(
            "phone" to mobile,
            "code" to code,
            "password" to password,
            "user_type" to userType
        )
        viewModelScope.launch(Dispatchers.IO) {
            fetchData {
                api.register(map)
            }?.let { token ->
                Constant.token = token.token
                // Both tokens are stored before the profile request and are only undone by the
                // error lambda below, so a failed profile fetch leaves no half-logged-in state.
                Constant.refreshToken = token.refresh_token
                fetchData({
                    api.userInfo()
                }){
                    // Runs instead of the success branch when the profile call throws; after it,
                    // fetchData's result is null and nothing is posted.
                    handleThrowable(it)
                    Constant.token = null
                    Constant.refreshToken = null
                }?.let {user->
                    Constant.userId = user.uid
                    Constant.userType = user.utype
                    // Emitted only after the profile succeeded, so userId and userType are already
                    // set when observers react.
                    registerLiveData.postValue(token)
                }
            }
        }
    }

    fun login(mobile: String, code: String? = null, password: String?=null, loginType: String) {
        val map = hashMapOf(
            "phone" to mobile,
            "login_type" to loginType
        )
        // Only non-empty code or password enters the map, so code-based and password-based logins
        // share this method; passing both sends both.
        if(!code.isNullOrEmpty()){
            map["code"]=code
        }
        if(!password.isNullOrEmpty()){
            map["password"]=password
        }
        viewModelScope.launch(Dispatchers.IO) {
            fetchData {
                api.login(map)
            }?.let { token ->
                Constant.token = token.token
                Constant.refreshToken = token.refresh_token
                fetchData({
                    api.userInfo()
                }){
                    handleThrowable(it)
                    Constant.token = null
                    Constant.refreshToken = null
                }?.let { user ->
                    Constant.userType = user.utype
                    Constant.userId = user.uid
                    // Non-empty only when the user created a company that is approved: is_create
                    // "1" with company.audit "1" gives "1", while audit "0", a null company or
                    // is_create "0" all give "".
                    Constant.approved = (
                        if(user.is_create == "1"){
                            user.company?.audit.takeIf { it == "1" }?:""
                        }else{
                            ""
                        }
                    )
                    // Set to "1" only for is_create "1" together with utype "2"; for example
                    // is_create "1" with utype "1" gives "".
                    Constant.create = (
                        if(user.is_create == "1" && user.utype == "2"){
                            "1"
                        }else{
                            ""
                        }
                    )
                    loginLiveData.postValue(user)
                }
            }
        }
    }

    /**
     * 获取图形验证码
     */
    fun imageValidCode() {
        viewModelScope.launch(Dispatchers.IO) {
            fetchData {
                api.imageValidCode()
            }?.let {
                imageValidCodeLiveData.postValue(it)
            }
        }
    }
    /**
     * Time of the last successful token refresh in epoch milliseconds; 0 means none yet.
     */
    private var lastRefreshTime = 0L
    fun refreshToken() {
        viewModelScope.launch(Dispatchers.IO) {
            // Only a successful refresh sets lastRefreshTime, so skipped or failed calls do not
            // extend the one-minute window; the first call sees a huge gap because lastRefreshTime
            // starts at 0.
            val time=System.currentTimeMillis()-lastRefreshTime
            // skip the request when the last successful refresh was less than a minute ago
            if(time<60000L){
                // The token refreshed then is still current, so a skipped refresh reports success.
                refreshTokenLiveData.postValue(true)
                return@launch
            }
            fetchData {
                api.getRefreshToken(Constant.refreshToken?: "refreshToken")
            }?.let {
                // With no stored userId the new tokens are dropped: Constant stays unchanged,
                // lastRefreshTime is not advanced and no value is posted, so the observer waits
                // without an answer.
                if(Constant.userId.isNullOrEmpty()){
                    return@let
                }
                // A missing refresh_token is stored as an empty string rather than null.
                Constant.refreshToken = it.refresh_token?:""
                Constant.token = it.token
                lastRefreshTime = System.currentTimeMillis()
                refreshTokenLiveData.postValue(true)
            }
        }
    }

    /**
     * The caller's map is sent as is; true is posted only when fetchEmptyData yields non-null.
     */
    fun deleteAccount(map: Map<String,String>) {
        viewModelScope.launch(Dispatchers.IO) {
            fetchEmptyData {
                api.deleteAccount(map)
            }?.let{
                deleteLiveData.postValue(true)
            }
        }
    }

    fun oneKeyLogin(map: Map<String,String>) {
        viewModelScope.launch(Dispatchers.IO) {
            fetchData({
                api.oneKeyLogin(map)
            }){
                handleThrowable(it)
                // Only an HttpStatusException carrying this exact code posts -1, letting the
                // observer tell this failure from others; any other error is left to
                // handleThrowable alone.
                if (it is HttpStatusException && it.code == 410010) {
                    oneKeyLiveData.postValue(-1)
                }
            }?.let { token ->
                Constant.token = token.token
                Constant.refreshToken = token.refresh_token
                // Same profile step as login: tokens are cleared if it fails, and userId,
                // userType, approved and create are set before loginLiveData fires.
                fetchData({
                    api.userInfo()
                }){
                    handleThrowable(it)
                    Constant.token = null
                    Constant.refreshToken = null
                }?.let { user ->
                    Constant.userType = user.utype
                    Constant.userId = user.uid
                    // Uses the same approved and create rules as password or code login, so both
                    // paths leave Constant in matching states.
                    Constant.approved = (
                        if(user.is_create == "1"){
                            user.company?.audit.takeIf { it == "1" }?:""
                        }else{
                            ""
                        }
                    )
                    Constant.create = (
                        if(user.is_create == "1" && user.utype == "2"){
                            "1"
                        }else{
                            ""
                        }
                    )
                    loginLiveData.postValue(user)
                }
            }
        }
    }
}
