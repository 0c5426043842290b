/*
 * Sets the maximum number of company photos the grid shows.
 */
package com.selrevio.talent.ui.mine.company

const val IMAGE_COUNT = 6
