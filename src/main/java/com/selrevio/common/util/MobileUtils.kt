/*
 * Masks a phone number for display by keeping its first three and last three characters and
 * replacing the middle with five stars.
 */
package com.selrevio.common.util

import com.blankj.utilcode.util.StringUtils

object MobileUtils {
    fun mobileReplaceStar(phone: String): String {
        return if (StringUtils.isEmpty(phone)) {
            ""
        } else if (phone.length >= 7) {
            // Example: "13800001234" (length 11) becomes "138*****234"; inputs shorter than 7 come
            // back unchanged, and empty ones become "".
            val head = phone.substring(0, 3)
            val tail = phone.substring(phone.length - 3, phone.length)
            head  + "*****" + tail
        } else {
            phone
        }
    }
}
