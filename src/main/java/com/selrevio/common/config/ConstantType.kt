/*
 * Holds the fixed strings that request parameters take, grouped by the parameter each group fills.
 * Every value is a const val, so it is inlined at each use and can serve as a when-branch label.
 * The strings must match what the receiving side expects exactly, because nothing here checks
 * them.
 */
package com.selrevio.common.config

object ConstantType {

    // sms_type of send_code
    object CodeType {
        /**
         * Each of these four values is the literal that gets sent, so renaming a constant is
         * harmless but editing its string changes the request.
         */
        const val codeLogin = "login"
        const val codeRegister = "register"
        const val codeVerify = "verify"
        const val cancelAccount = "cancel"
    }

    // cat of classify: the name is the value
    object Sort {
        /**
         * In all thirty entries the name and the value are the same text. New entries should keep
         * that pairing so the name can stand in wherever the string is expected.
         */
        const val QS_age = "QS_age"
        const val QS_auto_word = "QS_auto_word"
        const val QS_birth_year = "QS_birth_year"
        const val QS_cancel_interview = "QS_cancel_interview"
        const val QS_chat_time = "QS_chat_time"
        const val QS_company_cancel_interview = "QS_company_cancel_interview"
        const val QS_company_type = "QS_company_type"
        const val QS_current = "QS_current"
        const val QS_display_name = "QS_display_name"
        const val QS_education = "QS_education"
        const val QS_evaluation_type = "QS_evaluation_type"
        const val QS_experience = "QS_experience"
        const val QS_feedback_type = "QS_feedback_type"
        const val QS_interview_name = "QS_interview_name"
        const val QS_interview_status = "QS_interview_status"
        const val QS_jobs = "QS_jobs"
        const val QS_jobs_nature = "QS_jobs_nature"
        const val QS_jobs_reporttype = "QS_jobs_reporttype"
        const val QS_language = "QS_language"
        const val QS_language_level = "QS_language_level"
        const val QS_marriage_status = "QS_marriage_status"
        const val QS_personal_cancellation = "QS_personal_cancellation"
        const val QS_refreshtime = "QS_refreshtime"
        const val QS_registered_capital = "QS_registered_capital"
        const val QS_resume_reporttype = "QS_resume_reporttype"
        const val QS_scale = "QS_scale"
        const val QS_sex = "QS_sex"
        const val QS_trade = "QS_trade"
        const val QS_wage = "QS_wage"
        const val QS_work_year_month = "QS_work_year_month"
    }

    // type of get_group_data / del_group_data
    object SortResume {
        /**
         * These names carry a resume prefix that the values do not: resumeWork is only "work".
         */
        const val resumeWork = "work"
        const val resumeProject = "project"
        const val resumeEducation = "education"
        const val resumeTraining = "training"
        const val resumeCredent = "credent"
        const val resumeLanguage = "language"
    }
}
