package com.selrevio.common.websocket.watcher

import java.util.Observable

/**
 * Hands each chat message that the socket saved to the registered DataWatchers.
 */
class DataObservable : Observable() {

    fun notifyDataChange(data: Any?) {
        // notifyObservers does nothing unless setChanged is called first.
        setChanged()
        notifyObservers(data)
    }
}
