/*
 * Holds district, registration, currency and website strings for a company as a Serializable
 * value; each defaults to null.
 */
package com.selrevio.talent.entity.home

import java.io.Serializable

data class CompanyDistrict(val district: String? = null,
                           val district_cn: String? = null,
                           val registered: String? = null,
                           val currency: String? = null,
                           val website: String? = null): Serializable
