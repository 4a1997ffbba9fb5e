/*
 * Fills one recycler row from a sign-request entity for a MultiType adapter, with the cancel
 * action passed in through the constructor lambda. The status picks the state icon, the label and
 * whether the cancel button shows. Two JSON strings on the entity are parsed into attachment
 * names, signers and copy recipients, and each becomes a small inflated child row. The expanded or
 * collapsed state lives in the entity's isShowDetail flag, so it outlasts view recycling. Any
 * exception during binding goes to MISACommon.handleException instead of propagating to the
 * RecyclerView.
 */
package vn.com.cyretro.tms.viewcontroller.main.tasks.taskdetails.electronicsign.signrequest.binder

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.recyclerview.widget.RecyclerView
import com.drakeet.multitype.ItemViewBinder
import com.google.gson.reflect.TypeToken
import de.hdodenhof.circleimageview.CircleImageView
import vn.com.cyretro.tms.R
import vn.com.cyretro.tms.common.MISACommon
import vn.com.cyretro.tms.customview.CustomTexView
import vn.com.cyretro.tms.customview.avatars.AvatarView
import vn.com.cyretro.tms.entity.documentsign.DocumentParticipantEntity
import vn.com.cyretro.tms.entity.documentsign.SignRequestDocumentEntity
import vn.com.cyretro.tms.entity.uploadfile.DataUploadFileEntity
import vn.com.cyretro.tms.extension.gone
import vn.com.cyretro.tms.extension.onClick
import vn.com.cyretro.tms.extension.visible
import vn.com.cyretro.tms.utils.DateTimeUtil
import vn.com.cyretro.tms.viewcontroller.main.tasks.taskdetails.electronicsign.applytemplatedocument.EnumRoleSign
import vn.com.cyretro.tms.viewcontroller.main.tasks.taskdetails.electronicsign.signrequest.EnumRequestSignStatus

/**
 * item hiển thị một yêu cầu ký văn bản
 */
class SignRequestBinder(val consumerCancelSignRequest: (SignRequestDocumentEntity) -> Unit) :
    ItemViewBinder<SignRequestDocumentEntity, SignRequestBinder.ViewHolder>() {
    /**
     * Passing false for attachToRoot lets the RecyclerView attach the row itself, while the parent
     * still supplies layout params for the inflated root.
     */
    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): ViewHolder {
        val view = inflater.inflate(R.layout.item_sign_request, parent, false)
        return ViewHolder(view)
    }

    /**
     * Every view is looked up with findViewById on each bind, and the holder keeps no references.
     * Each branch below sets the same views, so a recycled row keeps nothing from the item it
     * showed before.
     */
    override fun onBindViewHolder(holder: ViewHolder, item: SignRequestDocumentEntity) {
        try {
            val view = holder.itemView
            // Set in every when branch and then written to both the summary and the detail state
            // labels.
            var status = ""
            // item.status is matched against the type value of each enum entry. Only NOT_COMPLETE
            // and the unmatched case show the cancel button. COMPLETED, CANCEL and REJECT hide it.
            when (item.status) {
                EnumRequestSignStatus.NOT_COMPLETE.type -> {
                    status = view.context.getString(EnumRequestSignStatus.NOT_COMPLETE.content)
                    view.findViewById<ImageView>(R.id.ivState)
                        .setImageResource(R.drawable.ic_process_blue)
                    view.findViewById<CircleImageView>(R.id.ivStateDetail)
                        .setImageResource(R.drawable.ic_process_blue)
                    view.findViewById<ImageView>(R.id.ivCancel).visible()
                }
                EnumRequestSignStatus.COMPLETED.type -> {
                    status = view.context.getString(EnumRequestSignStatus.COMPLETED.content)
                    view.findViewById<ImageView>(R.id.ivState)
                        .setImageResource(R.drawable.ic_completed)
                    view.findViewById<CircleImageView>(R.id.ivStateDetail)
                        .setImageResource(R.drawable.ic_completed)
                    view.findViewById<ImageView>(R.id.ivCancel).gone()
                }
                EnumRequestSignStatus.CANCEL.type -> {
                    status = view.context.getString(EnumRequestSignStatus.CANCEL.content)
                    view.findViewById<ImageView>(R.id.ivState)
                        .setImageResource(R.drawable.ic_cancel_gray)
                    view.findViewById<CircleImageView>(R.id.ivStateDetail)
                        .setImageResource(R.drawable.ic_cancel_gray)
                    view.findViewById<ImageView>(R.id.ivCancel).gone()
                }
                EnumRequestSignStatus.REJECT.type -> {
                    status = view.context.getString(EnumRequestSignStatus.REJECT.content)
                    view.findViewById<ImageView>(R.id.ivState)
                        .setImageResource(R.drawable.ic_close_red_circle)
                    view.findViewById<CircleImageView>(R.id.ivStateDetail)
                        .setImageResource(R.drawable.ic_close_red_circle)
                    view.findViewById<ImageView>(R.id.ivCancel).gone()
                }
                else -> {
                    // trạng thái không xác định được hiển thị như chưa hoàn thành
                    status = view.context.getString(EnumRequestSignStatus.NOT_COMPLETE.content)
                    view.findViewById<ImageView>(R.id.ivState)
                        .setImageResource(R.drawable.ic_process_blue)
                    view.findViewById<CircleImageView>(R.id.ivStateDetail)
                        .setImageResource(R.drawable.ic_process_blue)
                    view.findViewById<ImageView>(R.id.ivCancel).visible()
                }
            }
            // The same sender id drives both the collapsed-row avatar and the sender avatar in the
            // detail section.
            view.findViewById<AvatarView>(R.id.avAvatar)
                .setAvatarFromId(item.senderIdSign)
            view.findViewById<AvatarView>(R.id.ivSender)
                .setAvatarFromId(item.senderIdSign)
            view.findViewById<CustomTexView>(R.id.tvState).text = status
            view.findViewById<CustomTexView>(R.id.tvStateDetail).text = status
            // A null createdDate yields null, so no formatted date is written into the field.
            view.findViewById<CustomTexView>(R.id.tvDate).text =
                item.createdDate?.let { DateTimeUtil.convertDateTime(it, "dd/MM/yyyy") }
            view.findViewById<CustomTexView>(R.id.tvDocumentName).text = item.name
            view.findViewById<CustomTexView>(R.id.tvSenderName).text = item.senderNameSign
            // Null JSON fields are replaced with an empty string before parsing. Either parsed
            // list may be null, which the ?. calls below treat as nothing to show.
            val listParticipant =
                MISACommon.convertJsonToList<DocumentParticipantEntity>(item.documentParticipants?: "",
                    object : TypeToken<ArrayList<DocumentParticipantEntity>>() {}.type)
            val listFileName =
                MISACommon.convertJsonToList<DataUploadFileEntity>(item.attachments?: "",
                    object : TypeToken<ArrayList<DataUploadFileEntity>>() {}.type)
            // Clearing is needed because the row may be recycled. Without it, file names from
            // earlier items would pile up under this one.
            view.findViewById<LinearLayout>(R.id.lnFileList).removeAllViews()
            listFileName?.forEach { e ->
                val viewFile: View = LayoutInflater.from(view.context)
                    .inflate(R.layout.item_file_upload_name, null)
                viewFile.findViewById<CustomTexView>(R.id.tvName).text=e.fileName
                view.findViewById<LinearLayout>(R.id.lnFileList).addView(viewFile)
            }
            // Signers and copy recipients are split by role. A participant whose role matches
            // neither enum type appears in neither list.
            val listSigner=listParticipant?.filter { e-> e.role==EnumRoleSign.SIGNER.type }
            view.findViewById<LinearLayout>(R.id.lnSignerList).removeAllViews()
            listSigner?.forEach { e->
                val viewSign: View = LayoutInflater.from(view.context)
                    .inflate(R.layout.item_signer_name, null)
                viewSign.findViewById<CustomTexView>(R.id.tvSignerName).text=e.participantName
                view.findViewById<LinearLayout>(R.id.lnSignerList).addView(viewSign)
            }
        val listCopy=listParticipant?.filter { e-> e.role==EnumRoleSign.RECIPIENT.type }
         // With no recipients the whole copy section is hidden, and its old child rows are left in
         // place only while hidden. They are cleared before the section is shown again.
         if(listCopy.isNullOrEmpty()){
            view.findViewById<LinearLayout>(R.id.lnCopy).gone()
         }else{
             view.findViewById<LinearLayout>(R.id.lnCopy).visible()
             view.findViewById<LinearLayout>(R.id.lnRecipientList).removeAllViews()
             listCopy.forEach { e->
                 val viewCopy: View = LayoutInflater.from(view.context)
                     .inflate(R.layout.item_recipient_name, null)
                 viewCopy.findViewById<CustomTexView>(R.id.tvRecipientName).text=e.participantName
                 view.findViewById<LinearLayout>(R.id.lnRecipientList).addView(viewCopy)
             }
         }
            // Reapplies the stored expand state on every bind, so a recycled row does not keep the
            // arrow rotation or detail visibility of its previous item.
            if (item.isShowDetail) {
                view.findViewById<ImageView>(R.id.ivViewDetail).rotation = 180f
                view.findViewById<LinearLayout>(R.id.lnDetail).visible()
            } else {
                view.findViewById<ImageView>(R.id.ivViewDetail).rotation = 0f
                view.findViewById<LinearLayout>(R.id.lnDetail).gone()
            }
            // The listener is replaced on each bind and captures the current item. Toggling
            // changes the entity's flag and updates the views directly without notifying the
            // adapter, so the state shows again when the row is rebound. For example, false
            // becomes true, the arrow turns 180 degrees and the details appear.
            view.findViewById<ImageView>(R.id.ivViewDetail).onClick {
                item.isShowDetail = !item.isShowDetail
                if (item.isShowDetail) {
                    view.findViewById<ImageView>(R.id.ivViewDetail).rotation = 180f
                    view.findViewById<LinearLayout>(R.id.lnDetail).visible()
                } else {
                    view.findViewById<ImageView>(R.id.ivViewDetail).rotation = 0f
                    view.findViewById<LinearLayout>(R.id.lnDetail).gone()
                }
            }
            // Cancelling is left entirely to the lambda given to the constructor. The button can
            // only be tapped when it is visible, which is for NOT_COMPLETE or unmatched statuses.
            view.findViewById<ImageView>(R.id.ivCancel).onClick {
              consumerCancelSignRequest(item)
            }
        } catch (e: Exception) {
            // Catching here means a failure partway through leaves the row only partly filled
            // rather than crashing the list.
            MISACommon.handleException(e)
        }
    }

    /**
     * A bare holder: the binding code reaches views through itemView each time instead of storing
     * them here.
     */
    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
}
