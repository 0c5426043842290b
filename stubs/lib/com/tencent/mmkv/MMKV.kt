// Stand-in for MMKV (its native library can't load on the JVM): a small persisted key-value store
// kept in the context's SharedPreferences ("mmkv_default").
package com.tencent.mmkv

import android.content.Context
import android.content.SharedPreferences

class MMKV private constructor(private val id: String) {

    private val prefs: SharedPreferences
        get() = appContext().getSharedPreferences("mmkv_$id", Context.MODE_PRIVATE)

    fun encode(key: String, value: Boolean): Boolean = prefs.edit().putBoolean(key, value).commit()

    fun encode(key: String, value: String?): Boolean =
        if (value == null) removeValueForKey(key) else prefs.edit().putString(key, value).commit()

    fun decodeBool(key: String, defaultValue: Boolean = false): Boolean = prefs.getBoolean(key, defaultValue)

    fun decodeString(key: String, defaultValue: String? = null): String? = prefs.getString(key, defaultValue)

    fun removeValueForKey(key: String): Boolean = prefs.edit().remove(key).commit()

    fun clearAll() {
        prefs.edit().clear().commit()
    }

    companion object {
        private var context: Context? = null
        private val instances = HashMap<String, MMKV>()

        /** Returns the folder the real library would use; the values live in SharedPreferences. */
        @JvmStatic
        fun initialize(context: Context): String {
            this.context = context.applicationContext ?: context
            return context.filesDir.path + "/mmkv"
        }

        @JvmStatic
        @Synchronized
        fun defaultMMKV(): MMKV {
            appContext()
            return instances.getOrPut("default") { MMKV("default") }
        }

        private fun appContext(): Context =
            context ?: throw IllegalStateException("You should Call MMKV.initialize() first.")
    }
}
