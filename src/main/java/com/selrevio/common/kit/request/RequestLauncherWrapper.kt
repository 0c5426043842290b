package com.selrevio.common.kit.request

import android.os.Bundle

import androidx.activity.result.ActivityResultLauncher

class RequestLauncherWrapper(private val launcher: ActivityResultLauncher<Array<String>>) {

    // Assigning merges the given values into the existing bundle
    var extra: Bundle = Bundle()
        set(value) {
            // The old bundle object is kept, so keys from earlier assignments survive and a key is
            // only replaced when given again.
            field.putAll(value)
        }

    fun launch(arrays: Array<String>) {
        launcher.launch(arrays)
    }
}
