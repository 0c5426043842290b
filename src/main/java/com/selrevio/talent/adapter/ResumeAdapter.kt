/*
 * Lays out a resume as a node list in which each node class has its own Resume provider. It also
 * defines the RESUME_* view-type numbers that both this adapter and PersonDetailAdapter return.
 * getItemType turns a node's class into one of those numbers, and the provider declaring that
 * number binds the row. The listed view ids report clicks to the adapter's child click listener,
 * while onItemClick is handed only to the tag provider.
 */
package com.selrevio.talent.adapter

import android.view.View
import com.chad.library.adapter.base.BaseNodeAdapter
import com.chad.library.adapter.base.entity.node.BaseNode
import com.chad.library.adapter.base.module.LoadMoreModule
import com.selrevio.talent.R
import com.selrevio.talent.adapter.provider.ResumeCertificateProvider
import com.selrevio.talent.adapter.provider.ResumeEducationProvider
import com.selrevio.talent.adapter.provider.ResumeExperienceProvider
import com.selrevio.talent.adapter.provider.ResumeLanguageProvider
import com.selrevio.talent.adapter.provider.ResumeNameProvider
import com.selrevio.talent.adapter.provider.ResumeProjectProvider
import com.selrevio.talent.adapter.provider.ResumeTagProvider
import com.selrevio.talent.adapter.provider.ResumeTitleProvider
import com.selrevio.talent.adapter.provider.ResumeTrainingProvider
import com.selrevio.talent.entity.home.CertificateInfo
import com.selrevio.talent.entity.home.EducationInfo
import com.selrevio.talent.entity.home.ExperienceInfo
import com.selrevio.talent.entity.home.LanguageInfo
import com.selrevio.talent.entity.home.ProjectInfo
import com.selrevio.talent.entity.home.ResumeInfo
import com.selrevio.talent.entity.home.TagInfo
import com.selrevio.talent.entity.home.TrainingInfo

class ResumeAdapter(onItemClick: (Int, View) -> Unit) : BaseNodeAdapter(), LoadMoreModule {
    init {
        // This differs from PersonDetailAdapter's list only in tvEdit and ivHead, which replace
        // tvName and ivAvatar.
        addChildClickViewIds(
            R.id.tvEdit,
            R.id.ivHead,
            R.id.tvIntentN,
            R.id.tvDescN,
            R.id.tvTag,
            R.id.tvPhoto,
            R.id.tvAnnex
        )

        addNodeProvider(ResumeTitleProvider())
        addNodeProvider(ResumeNameProvider())
        addNodeProvider(ResumeExperienceProvider())
        addNodeProvider(ResumeProjectProvider())
        addNodeProvider(ResumeEducationProvider())
        addNodeProvider(ResumeTrainingProvider())
        addNodeProvider(ResumeCertificateProvider())
        addNodeProvider(ResumeLanguageProvider())
        // onItemClick is passed on unchanged, and only to the tag provider.
        addNodeProvider(ResumeTagProvider(onItemClick))
    }

    override fun getItemType(data: List<BaseNode>, position: Int): Int {
        // The first matching branch wins, and unrecognised nodes are drawn as the name row; for
        // example, a plain BaseNode yields 1.
        return when (data[position]) {
            is ResumeInfo -> RESUME_NAME
            is ExperienceInfo -> RESUME_EXPERIENCE
            is ProjectInfo -> RESUME_PROJECT
            is EducationInfo -> RESUME_EDUCATION
            is TrainingInfo -> RESUME_TRAINING
            is CertificateInfo -> RESUME_CERTIFICATE
            is LanguageInfo -> RESUME_LANGUAGE
            is ResumeTitle -> RESUME_TITLE
            is TagInfo -> RESUME_TAG
            else -> RESUME_NAME
        }
    }
}

/**
 * Values 0 to 8 must stay distinct and match the numbers the providers declare, since a shared
 * number would send two node kinds to one provider.
 */
const val RESUME_TITLE = 0
const val RESUME_NAME = 1
const val RESUME_EXPERIENCE = 2
const val RESUME_PROJECT = 3
const val RESUME_EDUCATION = 4
const val RESUME_TRAINING = 5
const val RESUME_CERTIFICATE = 6
const val RESUME_LANGUAGE = 7
const val RESUME_TAG = 8
