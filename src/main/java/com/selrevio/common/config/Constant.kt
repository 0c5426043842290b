package com.selrevio.common.config

import com.selrevio.common.extension.context
import com.tencent.mmkv.MMKV
import java.io.File
import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty

/**
 * Session values, kept in the default MMKV instance under their property names, so clearAll() ends
 * the session.
 */
object Constant {

    /**
     * Same string as ViewModelFragment.EXTRA_KEY, so an extra put under either constant reads back
     * under the other.
     */
    const val EXTRA_KEY = "EXTRA_KEY"

    /**
     * Each delegate keys MMKV by the property name, so renaming a property loses the value already
     * stored.
     */
    var token: String? by StringValue()

    var refreshToken: String? by StringValue()

    var userId: String? by StringValue()

    // "1" company, "2" person
    var userType: String? by StringValue()

    // "1" once the company is approved
    var approved: String? by StringValue()

    // "1" once the person has created a job intention
    var create: String? by StringValue()

    var chatHistory: String? by StringValue()

    var searchHistory: String? by StringValue()

    // guide done
    var first: Boolean by BooleanValue(false)

    // agreement popup still pending
    var isAllowAgreement: Boolean by BooleanValue(true)

    var push: Boolean by BooleanValue(false)

    /**
     * mkdirs runs on every read, so the directory comes back if the cache was cleared.
     */
    val compressDir: File
        get() = File(context.cacheDir, "compress").apply { mkdirs() }

    private class StringValue : ReadWriteProperty<Any, String?> {
        override fun getValue(thisRef: Any, property: KProperty<*>): String? =
            MMKV.defaultMMKV().decodeString(property.name)

        override fun setValue(thisRef: Any, property: KProperty<*>, value: String?) {
            // Null removes the key, so a later read returns null, not an empty string.
            if (value == null) MMKV.defaultMMKV().removeValueForKey(property.name)
            else MMKV.defaultMMKV().encode(property.name, value)
        }
    }

    private class BooleanValue(private val default: Boolean) : ReadWriteProperty<Any, Boolean> {
        /**
         * An absent key reads as the delegate's default, so isAllowAgreement reads true until
         * first written.
         */
        override fun getValue(thisRef: Any, property: KProperty<*>): Boolean =
            MMKV.defaultMMKV().decodeBool(property.name, default)

        override fun setValue(thisRef: Any, property: KProperty<*>, value: Boolean) {
            MMKV.defaultMMKV().encode(property.name, value)
        }
    }
}
