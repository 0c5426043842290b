/*
 * Step numbers shared by the resume screens; FirstResumeActivity runs 1 to 6 as wizard pages, and
 * 7 ends the wizard.
 */
@file:JvmName("FirstResumeActivityKt")

package com.selrevio.talent.ui.mine.resume

const val STEP_BASE = 1
const val STEP_SEEK = 2
const val STEP_SELF = 3
const val STEP_EXPERIENCE = 4
const val STEP_PROJECT = 5
const val STEP_EDUCATION = 6
const val STEP_FINISH = 7
const val STEP_TRAIN = 8
const val STEP_CERTIFICATE = 9
const val STEP_LANGUAGE = 10
const val STEP_TAG = 11
const val STEP_PHOTO = 12
const val STEP_ANNEX = 13
