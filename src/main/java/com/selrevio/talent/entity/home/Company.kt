/*
 * Bundles a company's detail sections into one Serializable record; each section defaults to null,
 * so any may be absent.
 */
package com.selrevio.talent.entity.home

import java.io.Serializable

data class Company(val id: String? = null,
                   val base: CompanyInfo? = null,
                   val company: CompanyDistrict? = null,
                   val introduce: Introduce? = null,
                   val contact: ContactInfo? = null,
                   val photo: List<ImageInfo>? = null): Serializable
