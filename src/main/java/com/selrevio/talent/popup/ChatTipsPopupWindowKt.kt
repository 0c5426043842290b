/*
 * Type codes passed to ChatTipsPopupWindow.setData, which picks text and action from them.
 */
@file:JvmName("ChatTipsPopupWindowKt")

package com.selrevio.talent.popup

const val TIPS_DELETE = 1
const val TIPS_UNINTERESTED = 2
const val TIPS_MODIFY = 3
