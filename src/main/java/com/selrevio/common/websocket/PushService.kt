/*
 * Subclass of JPush's JCommonService that adds no behaviour of its own.
 */
package com.selrevio.common.websocket

import cn.jpush.android.service.JCommonService

class PushService : JCommonService()
