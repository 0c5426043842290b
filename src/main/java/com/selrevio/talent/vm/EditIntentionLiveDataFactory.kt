/*
 * A singleton function object whose every invoke returns a fresh MutableLiveData for nullable
 * EditIntention values, with no initial value set.
 */
package com.selrevio.talent.vm

import androidx.lifecycle.MutableLiveData

import com.selrevio.talent.entity.resume.EditIntention

internal object EditIntentionLiveDataFactory : () -> MutableLiveData<EditIntention?> {
    override fun invoke() = MutableLiveData<EditIntention?>()
}
