/*
 * Holds an upload's name, url, path and file_type, each nullable and null by default.
 */
package com.selrevio.talent.entity

data class UploadEntity(

  val name: String? = null,

  val url: String? = null,

  val path: String? = null ,

  val file_type: String? = null
)
