/*
 * Renders a person's resume as a node list in which each node class (name, experience, project,
 * education, training, certificate, language, tag, section title) has its own provider.
 * getItemType maps a node's class to a RESUME_* number, and the row is bound by the provider
 * registered for that number. The click callback goes only to the tag provider, and the listed
 * view ids report clicks through the adapter's child click listener.
 */
package com.selrevio.talent.adapter

import android.view.View
import com.chad.library.adapter.base.BaseNodeAdapter
import com.chad.library.adapter.base.entity.node.BaseNode
import com.chad.library.adapter.base.module.LoadMoreModule
import com.selrevio.talent.R
import com.selrevio.talent.adapter.provider.PersonCertificateProvider
import com.selrevio.talent.adapter.provider.PersonEducationProvider
import com.selrevio.talent.adapter.provider.PersonExperienceProvider
import com.selrevio.talent.adapter.provider.PersonLanguageProvider
import com.selrevio.talent.adapter.provider.PersonNameProvider
import com.selrevio.talent.adapter.provider.PersonProjectProvider
import com.selrevio.talent.adapter.provider.PersonTagProvider
import com.selrevio.talent.adapter.provider.PersonTitleProvider
import com.selrevio.talent.adapter.provider.PersonTrainingProvider
import com.selrevio.talent.entity.home.CertificateInfo
import com.selrevio.talent.entity.home.EducationInfo
import com.selrevio.talent.entity.home.ExperienceInfo
import com.selrevio.talent.entity.home.LanguageInfo
import com.selrevio.talent.entity.home.ProjectInfo
import com.selrevio.talent.entity.home.ResumeInfo
import com.selrevio.talent.entity.home.TagInfo
import com.selrevio.talent.entity.home.TrainingInfo

class PersonDetailAdapter(onItemClick: (Int, View) -> Unit) : BaseNodeAdapter(), LoadMoreModule {
    init {
        // Clicks on these ids, in any row that contains them, reach the adapter's child click
        // listener rather than a provider.
        addChildClickViewIds(
            R.id.tvName,
            R.id.ivAvatar,
            R.id.tvIntentN,
            R.id.tvDescN,
            R.id.tvTag,
            R.id.tvPhoto,
            R.id.tvAnnex
        )

        // Registration order does not matter, because each provider is looked up by the view-type
        // number it declares.
        addNodeProvider(PersonTitleProvider())
        addNodeProvider(PersonNameProvider())
        addNodeProvider(PersonExperienceProvider())
        addNodeProvider(PersonProjectProvider())
        addNodeProvider(PersonEducationProvider())
        addNodeProvider(PersonTrainingProvider())
        addNodeProvider(PersonCertificateProvider())
        addNodeProvider(PersonLanguageProvider())
        addNodeProvider(PersonTagProvider(onItemClick))
    }

    override fun getItemType(data: List<BaseNode>, position: Int): Int {
        // Branches are tried in order and the first match wins; a node of any other class falls
        // back to RESUME_NAME.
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
