/*
 * Collects a company name and a contact from two text fields, checks each, and sends both to the
 * view model's promoterResume. Input filters set in initUI block emoji and cap lengths before the
 * tap-time check runs. When promoterResumeLiveData emits, the screen opens TalentPromotionActivity
 * and closes itself.
 */
package com.selrevio.talent.ui.mine.invite

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.InputFilter
import android.widget.EditText
import android.widget.TextView
import androidx.activity.viewModels
import com.selrevio.common.base.ViewModelActivity
import com.selrevio.common.extension.singleTop
import com.selrevio.common.extension.toast
import com.selrevio.common.util.ForbidEditText
import com.selrevio.talent.R
import com.selrevio.talent.vm.InviteViewModel

class SupplementaryEnterpriseActivity : ViewModelActivity<InviteViewModel>(R.layout.activity_supplementary_enterprise) {

    companion object {
        fun startActivity(context: Context) {
            context.startActivity(Intent(context, SupplementaryEnterpriseActivity::class.java).singleTop())
        }
    }

    override val viewModel: InviteViewModel by viewModels()

    override fun initUI(savedInstanceState: Bundle?) {
        super.initUI(savedInstanceState)
        setForbid()
        val tvConfirm = findViewById<TextView>(R.id.tvConfirm)
        tvConfirm.setOnClickListener {
            submit()
        }
    }

    private fun setForbid() {
        val etName = findViewById<EditText>(R.id.etName)
        // Emoji are filtered out and the name is capped at 100 characters as it is typed; the
        // contact field gets the same emoji filter with a 15-character cap.
        etName.filters = arrayOf(ForbidEditText.EmojiInputFilter(), InputFilter.LengthFilter(100))
        val etCorporateContact = findViewById<EditText>(R.id.etCorporateContact)
        etCorporateContact.filters = arrayOf(ForbidEditText.EmojiInputFilter(), InputFilter.LengthFilter(15))
    }

    private fun submit() {
        val etName = findViewById<EditText>(R.id.etName)
        val name = etName.text.toString().trim()
        // Any trimmed name shorter than two characters is rejected, for example "  A " trims to
        // "A" with length 1, and the field's hint is shown as the error toast.
        if (name.isEmpty() || name.length < 2) {
            toast(etName.hint.toString())
            return
        }
        val etCorporateContact = findViewById<EditText>(R.id.etCorporateContact)
        val contact = etCorporateContact.text.toString().trim()
        if (contact.isEmpty() || contact.length < 2) {
            // The toast text is the contact field's hint followed by the corporate_contact string.
            toast("${etCorporateContact.hint}${getString(R.string.corporate_contact)}")
            return
        }
        // The trimmed values go out under the keys "companyname" and "contact".
        viewModel.promoterResume(hashMapOf(
            "companyname" to name,
            "contact" to contact
        ))
    }

    override fun initObserver() {
        super.initObserver()
        // Any emission counts as success; its value is ignored and the screen is replaced by the
        // promotion page.
        viewModel.promoterResumeLiveData.observe(this) {
            TalentPromotionActivity.startActivity(this)
            finish()
        }
    }
}
