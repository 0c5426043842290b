// Part of the server stand-in: SMS codes, image captchas, registration, login and sessions.
package com.selrevio.standin

import java.awt.Color
import java.awt.Font
import java.awt.image.BufferedImage
import java.io.ByteArrayOutputStream
import java.util.Base64
import java.util.concurrent.ConcurrentHashMap
import javax.imageio.ImageIO
import kotlin.random.Random

const val STATUS_IMAGE_CODE = 410003

object LoginRoutes {

    /** The last SMS code sent, per "phone/sms_type"; tests read it as a user reads the SMS. */
    val codes = ConcurrentHashMap<String, String>()

    /** How many codes each phone asked for; from the third on an image captcha must be solved. */
    private val sent = ConcurrentHashMap<String, Int>()

    /** Answers of the image captchas handed out and not used yet. */
    val imageCodes: MutableSet<String> = ConcurrentHashMap.newKeySet()

    fun reset() {
        codes.clear(); sent.clear(); imageCodes.clear()
    }

    fun install() {
        StandIn.route("send_code") { call ->
            val phone = call.need("phone")
            if (!phone.matches(Regex("1\\d{10}"))) throw Fail(400, "手机号格式不正确")
            val times = sent.merge(phone, 1, Int::plus)!!
            if (times > 2 && call.params["verify_code"]?.uppercase()?.let(imageCodes::remove) != true) {
                throw Fail(STATUS_IMAGE_CODE, "请输入图形验证码")
            }
            val code = (1000 + Random.nextInt(9000)).toString()
            codes["$phone/${call.need("sms_type")}"] = code
            // No SMS is actually sent; the code is only printed, and tests read it from codes.
            println("[stand-in] SMS to $phone: $code")
            null
        }
        StandIn.route("image_valid_code") {
            val answer = (1..4).map { "ABCDEFGHJKLMNPQRSTUVWXYZ23456789"[Random.nextInt(32)] }.joinToString("")
            imageCodes.add(answer)
            mapOf("content" to "data:image/png;base64," + png(answer), "code" to answer.hashCode().toString())
        }
        StandIn.route("register") { call ->
            val phone = call.need("phone")
            checkCode(phone, "register", call.need("code"))
            if (Store.accountOfPhone(phone) != null) throw Fail(400, "该手机号已注册")
            val password = call.need("password")
            if (password.length < 6) throw Fail(400, "密码至少6位")
            val type = call.need("user_type").takeIf { it == "1" || it == "2" } ?: throw Fail(400, "用户类型错误")
            Store.session(Store.newAccount(phone, password, type))
        }
        StandIn.route("login") { call ->
            val account = Store.accountOfPhone(call.need("phone"))
            when (call.need("login_type")) {
                "1" -> if (account == null || account.password != call.need("password")) throw Fail(400, "账号或密码错误")
                "2" -> {
                    checkCode(call.need("phone"), "login", call.need("code"))
                    if (account == null) throw Fail(400, "该手机号未注册")
                }
                else -> throw Fail(400, "登录方式错误")
            }
            Store.session(account!!)
        }
        StandIn.route("get_access_token") { call -> Store.refresh(call.need("refresh_token")) }
    }

    fun userInfo(account: Account) = mapOf(
        "uid" to account.uid, "utype" to account.utype, "username" to account.username,
        "mobile" to account.phone, "is_create" to account.isCreate,
        "company" to if (account.utype == "1") mapOf("audit" to account.audit) else null
    )

    /** A code is good once, for the phone and purpose it was sent for. */
    private fun checkCode(phone: String, type: String, code: String) {
        if (codes["$phone/$type"] != code) throw Fail(400, "验证码错误")
        codes.remove("$phone/$type")
    }

    fun png(text: String): String {
        val image = BufferedImage(100, 40, BufferedImage.TYPE_INT_RGB)
        image.createGraphics().apply {
            color = Color.WHITE
            fillRect(0, 0, 100, 40)
            color = Color.DARK_GRAY
            font = Font(Font.MONOSPACED, Font.BOLD, 24)
            drawString(text, 14, 29)
            dispose()
        }
        return ByteArrayOutputStream().use {
            ImageIO.write(image, "png", it)
            Base64.getEncoder().encodeToString(it.toByteArray())
        }
    }
}
