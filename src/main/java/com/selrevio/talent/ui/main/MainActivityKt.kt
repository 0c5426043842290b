/*
 * Integer codes for the four main-screen tabs, numbered one to four.
 */
package com.selrevio.talent.ui.main

const val TAB_MESSAGE = 1
const val TAB_CENTER = 2
const val TAB_FIND = 3
const val TAB_MINE = 4
