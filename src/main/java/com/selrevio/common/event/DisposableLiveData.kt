package com.selrevio.common.event

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import java.util.concurrent.atomic.AtomicBoolean

/**
 * Delivers each value once: after one observer took it, re-subscribing gets nothing until the next
 * value.
 */
open class DisposableLiveData<T> : MutableLiveData<T>() {

    private val pending = AtomicBoolean(false)

    override fun setValue(value: T) {
        pending.set(true)
        super.setValue(value)
    }

    override fun observe(owner: LifecycleOwner, observer: Observer<in T>) {
        // compareAndSet lets only the first observer to run take a value. Other observers
        // registered at the same time get nothing.
        super.observe(owner) { if (pending.compareAndSet(true, false)) observer.onChanged(it) }
    }
}
