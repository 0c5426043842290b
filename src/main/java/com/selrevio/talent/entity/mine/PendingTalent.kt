/*
 * Read-only record that pairs a resume_id with a jobs_id; every field is a nullable String.
 */
package com.selrevio.talent.entity.mine

/**
 * As a data class, two instances with equal fields compare equal, and copy() can change single
 * fields.
 */
data class PendingTalent(
  val resume_id: String?=null,
  val jobs_id: String?=null,
  val fullname: String?=null,
  val photo_img: String?=null,
  val current_cn: String?=null,
  val experience_cn: String?=null,
  val education_cn: String?=null,
  val wage_cn: String?=null,
  val district_cn: String?=null,
  val intention_jobs: String?=null,
  val apply_addtime: String?=null,
  val sex: String?=null,
  val did: String?=null
)
