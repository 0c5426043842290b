/*
 * Holds one job listing as a data class whose fields are all optional, so a record missing any
 * value can still be built with the defaults. Nearly every field is a nullable String, including
 * numeric-looking ones such as wages and ages; tag_cn is a list, company and contact are nested
 * objects, and stick, emergency and tmp are plain Ints that default to 0. The hand-written equals
 * and hashCode both cover every constructor property, so two listings match only when all their
 * values match. Some fields are var, so an instance can change after it is built.
 */
package com.selrevio.talent.entity.home

/**
 * Being a data class, it also gets copy, toString and componentN from the constructor properties;
 * the explicit equals and hashCode below take the place of the generated ones.
 */
data class JobInfo(
    val id: String? = null,
    val uid: String? = null,
    val jobs_name: String? = null,  //职位名称
    val companyname: String? = null,
    val company_id: String? = null,
    val short_name: String? = null,  //公司名称
    val address: String? = null,
    val wage_cn: String? = null,  //薪资
    val scale_cn: String? = null,
    val cnature_cn: String? = null,  //公司性质
    val trade_cn: String? = null,  //公司行业
    val refreshtime_cn: String? = null,
    val company_logo: String? = null,
    val tag_cn: List<String>? = null,
    val category_cn: String? = null,
    val negotiable: String? = null,
    val topclass: String? = null,
    val category: String? = null,
    val subclass: String? = null,
    val district1: String? = null,
    val district2: String? = null,
    val district: String? = null,
    val nature_cn: String? = null,  //工作性质
    val nature: String? = null,
    val district_cn: String? = null,
    val minwage: String? = null,
    val maxwage: String? = null,
    val education: String? = null,
    val education_cn: String? = null,
    val experience: String? = null,
    val experience_cn: String? = null,
    val minage: String? = null,  //年龄要求
    val maxage: String? = null,  //年龄要求
    val contents: String? = null,
    var display: String? = null,
    var has_favor: String? = null,
    var company: CompanyInfo? = null,
    var contact: ContactInfo? = null,
    var has_apply: String? = null,
    var is_uninterested: String? = null,
    var have_chat: String? = null,
    var chat_job_id: String? = null,
    var chat_job_name: String? = null,
    var share_url: String? = null,
    var stick: Int = 0,
    var emergency: Int = 0,
    var tmp: Int = 0
) {
    // Two listings are equal only when every property matches, with no single key such as id
    // deciding alone. For example, the same id with a different has_favor value counts as a
    // different listing.
    override fun equals(other: Any?): Boolean {
        // The identity check is a shortcut only. Otherwise a non-JobInfo argument, including null,
        // gives false, and == on each nullable field treats two nulls as equal.
        return if (this === other) true
        else other is JobInfo &&
                id == other.id &&
                uid == other.uid &&
                jobs_name == other.jobs_name &&
                companyname == other.companyname &&
                company_id == other.company_id &&
                short_name == other.short_name &&
                address == other.address &&
                wage_cn == other.wage_cn &&
                scale_cn == other.scale_cn &&
                cnature_cn == other.cnature_cn &&
                trade_cn == other.trade_cn &&
                refreshtime_cn == other.refreshtime_cn &&
                company_logo == other.company_logo &&
                tag_cn == other.tag_cn &&
                category_cn == other.category_cn &&
                negotiable == other.negotiable &&
                topclass == other.topclass &&
                category == other.category &&
                subclass == other.subclass &&
                district1 == other.district1 &&
                district2 == other.district2 &&
                district == other.district &&
                nature_cn == other.nature_cn &&
                nature == other.nature &&
                district_cn == other.district_cn &&
                minwage == other.minwage &&
                maxwage == other.maxwage &&
                education == other.education &&
                education_cn == other.education_cn &&
                experience == other.experience &&
                experience_cn == other.experience_cn &&
                minage == other.minage &&
                maxage == other.maxage &&
                contents == other.contents &&
                display == other.display &&
                has_favor == other.has_favor &&
                company == other.company &&
                contact == other.contact &&
                has_apply == other.has_apply &&
                is_uninterested == other.is_uninterested &&
                have_chat == other.have_chat &&
                chat_job_id == other.chat_job_id &&
                chat_job_name == other.chat_job_name &&
                share_url == other.share_url &&
                stick == other.stick &&
                emergency == other.emergency &&
                tmp == other.tmp
    }

    // Folds every property into one Int with the usual multiply-by-31 scheme, in the same order
    // equals compares them. That keeps equal listings on equal hashes. Because var fields such as
    // display, has_favor and have_chat are included, changing one changes the hash. A listing used
    // as a HashMap key or HashSet element must stay unchanged while it is stored.
    override fun hashCode(): Int {
        // Kotlin's nullable hashCode() returns 0 for null, so a missing value adds 0 instead of
        // throwing. tag_cn hashes by its elements in order.
        var result = id.hashCode()
        result = 31 * result + uid.hashCode()
        result = 31 * result + jobs_name.hashCode()
        result = 31 * result + companyname.hashCode()
        result = 31 * result + company_id.hashCode()
        result = 31 * result + short_name.hashCode()
        result = 31 * result + address.hashCode()
        result = 31 * result + wage_cn.hashCode()
        result = 31 * result + scale_cn.hashCode()
        result = 31 * result + cnature_cn.hashCode()
        result = 31 * result + trade_cn.hashCode()
        result = 31 * result + refreshtime_cn.hashCode()
        result = 31 * result + company_logo.hashCode()
        result = 31 * result + tag_cn.hashCode()
        result = 31 * result + category_cn.hashCode()
        result = 31 * result + negotiable.hashCode()
        result = 31 * result + topclass.hashCode()
        result = 31 * result + category.hashCode()
        result = 31 * result + subclass.hashCode()
        result = 31 * result + district1.hashCode()
        result = 31 * result + district2.hashCode()
        result = 31 * result + district.hashCode()
        result = 31 * result + nature_cn.hashCode()
        result = 31 * result + nature.hashCode()
        result = 31 * result + district_cn.hashCode()
        result = 31 * result + minwage.hashCode()
        result = 31 * result + maxwage.hashCode()
        result = 31 * result + education.hashCode()
        result = 31 * result + education_cn.hashCode()
        result = 31 * result + experience.hashCode()
        result = 31 * result + experience_cn.hashCode()
        result = 31 * result + minage.hashCode()
        result = 31 * result + maxage.hashCode()
        result = 31 * result + contents.hashCode()
        result = 31 * result + display.hashCode()
        result = 31 * result + has_favor.hashCode()
        // company and contact hash through their own hashCode, so the result depends on how those
        // types define it.
        result = 31 * result + company.hashCode()
        result = 31 * result + contact.hashCode()
        result = 31 * result + has_apply.hashCode()
        result = 31 * result + is_uninterested.hashCode()
        result = 31 * result + have_chat.hashCode()
        result = 31 * result + chat_job_id.hashCode()
        result = 31 * result + chat_job_name.hashCode()
        result = 31 * result + share_url.hashCode()
        // The three Int fields are added as they are, without calling hashCode. Worked example:
        // with every other field null and only stick set to 1, result is 1 here, then 31 after
        // emergency and 961 after tmp.
        result = 31 * result + stick
        result = 31 * result + emergency
        result = 31 * result + tmp
        // Int overflow simply wraps, so large or negative results are normal. A listing with all
        // nullable fields null and all Ints at 0 hashes to 0.
        return result
    }
}
