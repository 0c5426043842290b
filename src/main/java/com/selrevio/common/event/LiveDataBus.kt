/*
 * Each event class is mapped lazily to one EventLiveData in a concurrent map. post looks up or
 * creates the stream for the event's runtime class, then sets the value on the main thread, going
 * through a main-looper Handler when called from another thread. Observers are wrapped so that
 * they skip any value set before they subscribed.
 */
package com.selrevio.common.event

import android.os.Handler
import android.os.Looper
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import java.util.concurrent.ConcurrentHashMap

/**
 * App-wide events, one LiveData per event class. Not sticky: an observer only gets events posted
 * after it started observing. post may be called from any thread.
 */
object LiveDataBus {

    /**
     * Keyed by the exact runtime class, so posting a subclass instance does not reach observers
     * registered for its parent class.
     */
    private val buses = ConcurrentHashMap<Class<*>, EventLiveData<*>>()

    private val mainHandler = Handler(Looper.getMainLooper())

    @Suppress("UNCHECKED_CAST")
    fun <T> toObserve(clazz: Class<T>): LiveData<T> =
        buses.getOrPut(clazz) { EventLiveData<T>() } as EventLiveData<T>

    inline fun <reified T> toObserve(): LiveData<T> = toObserve(T::class.java)

    fun post(event: Any) {
        @Suppress("UNCHECKED_CAST")
        val bus = toObserve(event.javaClass) as EventLiveData<Any>
        // LiveData.setValue must run on the main thread, which is why other threads hand the call
        // to mainHandler.
        if (Looper.myLooper() == Looper.getMainLooper()) bus.setValue(event)
        else mainHandler.post { bus.setValue(event) }
    }

    private class EventLiveData<T> : MutableLiveData<T>() {
        /**
         * Counts every setValue. It is only touched on the main thread, so a plain Int is enough.
         */
        private var version = 0

        override fun setValue(value: T) {
            version++
            super.setValue(value)
        }

        override fun observe(owner: LifecycleOwner, observer: Observer<in T>) {
            super.observe(owner, fresh(observer))
        }

        override fun observeForever(observer: Observer<in T>) {
            super.observeForever(fresh(observer))
        }

        private fun fresh(observer: Observer<in T>): Observer<T> {
            // The current version is captured at subscribe time. For example, if three events were
            // posted earlier, since is 3, and LiveData's replay of the last value on activation is
            // dropped because version is still 3. The next post makes version 4, which is
            // delivered.
            val since = version
            return Observer { if (version > since) observer.onChanged(it) }
        }
    }
}
