package com.selrevio.talent.vm

/**
 * Distinct codes for post changes; delete alone is negative.
 */
const val POST_ADD = 1

const val POST_DELETE = -1

const val POST_OPEN = 2

const val POST_CLOSE = 3
