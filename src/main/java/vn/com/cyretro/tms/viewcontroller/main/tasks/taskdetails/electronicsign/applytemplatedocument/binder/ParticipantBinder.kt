/*
 * Binds one signing participant to a list row that holds email, name and mobile fields, a
 * sign-order badge and a role label. Each text edit is written straight into the bound entity, so
 * the caller's participant list holds what the user typed without a separate save step. Tapping
 * the email field's right icon hands that same entity to consumerContact.
 */
package vn.com.cyretro.tms.viewcontroller.main.tasks.taskdetails.electronicsign.applytemplatedocument.binder

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.drakeet.multitype.ItemViewBinder

import kotlinx.android.synthetic.main.item_participant.view.*

import vn.com.cyretro.tms.R
import vn.com.cyretro.tms.common.MISACommon
import vn.com.cyretro.tms.entity.documentsign.ParticipantEntity
import vn.com.cyretro.tms.extension.gone
import vn.com.cyretro.tms.extension.visible
import vn.com.cyretro.tms.viewcontroller.main.tasks.taskdetails.electronicsign.applytemplatedocument.EnumRoleSign

/**
 * consumerContact receives the row's own entity, not a copy, so any change it makes to the entity
 * also lands in the list data.
 */
class ParticipantBinder(val consumerContact: (participantEntity: ParticipantEntity) -> Unit) :
    ItemViewBinder<ParticipantEntity, ParticipantBinder.ViewHolder>() {
    override fun onBindViewHolder(holder: ViewHolder, item: ParticipantEntity) {
        try {
            with(holder.itemView) {
                // A recycled row still holds the previous participant's listeners; they are
                // dropped first so that setting this participant's text does not write into it.
                etEmail.setTextChangeListener(null)
                etName.setTextChangeListener(null)
                etPhoneNumber.setTextChangeListener(null)
                etEmail.setText(item.participantEmail)
                etName.setText(item.participantName)
                etPhoneNumber.setText(item.participantMobile)
                // Focus is cleared so that a recycled row does not keep the cursor left by the
                // previous participant.
                etEmail.cedtInput.clearFocus()
                etName.cedtInput.clearFocus()
                etPhoneNumber.cedtInput.clearFocus()
                // Only one field is highlighted even when several flags are set, checked in the
                // order name, then email, then mobile; a row with both name and email flagged
                // marks only the name.
                if (item.isShowWarningName == true) {
                    etName.showWarningBackground()
                } else if (item.isShowWarningEmail == true) {
                    etEmail.showWarningBackground()
                } else if (item.isShowWarningMobile == true) {
                    etPhoneNumber.showWarningBackground()
                }
                // Level 0 hides the badge; level 2 shows "2".
                if (item.level == 0) {
                    tvSignNumber.gone()
                } else {
                    tvSignNumber.visible()
                    tvSignNumber.text = item.level.toString()
                }
                val jobPosition = item.jobPosition.toString()
                // Role codes are matched against the EnumRoleSign types, and any other code gives
                // an empty label.
                val role = if (item.role == EnumRoleSign.SIGNER.type) {
                    context.getString(R.string.signer)
                } else if (item.role == EnumRoleSign.RECIPIENT.type) {
                    context.getString(R.string.recipient)
                } else if (item.role == EnumRoleSign.COORDINATOR.type) {
                    context.getString(R.string.coordinator)
                } else if (item.role == EnumRoleSign.APPROVAL.type) {
                    context.getString(R.string.approval_2)
                } else {
                    ""
                }
                // With job position "Manager" and a signer role, the label reads "Manager - "
                // followed by the signer string; an empty job position leaves only the role.
                if (jobPosition.isNotEmpty()) {
                    tvRoleSign.text = "$jobPosition - $role"
                } else {
                    tvRoleSign.text = role
                }

                etEmail.setImageRightClick { consumerContact.invoke(item) }
                etEmail.setTextChangeListener {
                    item.participantEmail = it.toString().trim()
                }
                etPhoneNumber.setTextChangeListener {
                    item.participantMobile = it.toString().trim()
                }
                etName.setTextChangeListener {
                    item.participantName = it.toString().trim()
                }
            }
        } catch (e: Exception) {
            // Any failure while binding goes to MISACommon.handleException, and the row stays
            // filled only as far as binding got.
            MISACommon.handleException(e)
        }
    }

    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): ViewHolder {
        return ViewHolder(inflater.inflate(R.layout.item_participant, parent, false))
    }

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
}
