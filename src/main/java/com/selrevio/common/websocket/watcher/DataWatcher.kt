/*
 * Base for DataObservable listeners; update receives the object passed to notifyDataChange.
 */
package com.selrevio.common.websocket.watcher

import java.util.Observable
import java.util.Observer

abstract class DataWatcher : Observer {

    abstract override fun update(o: Observable?, arg: Any?)
}
