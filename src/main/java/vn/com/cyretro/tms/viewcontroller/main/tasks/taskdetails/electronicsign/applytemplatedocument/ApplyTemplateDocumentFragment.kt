/*
 * Screen for applying an electronic-sign template to a task's uploaded files. `initView` reads the
 * arguments, wires the buttons, builds the participant list and asks the presenter for templates.
 * The presenter answers through `getTemplateDocumentSuccess`, `getTemplateDocumentFail` and
 * `senRequestFinish`. Picking a template in the bottom sheet sets `templateIDSelected` and
 * `templateSelected` and replaces `participantList` with that template's participants. Participant
 * details are filled in from the contact dialog, and `checkValidateForm` must pass before
 * `saveAttachmentList` receives the shared state.
 */
package vn.com.cyretro.tms.viewcontroller.main.tasks.taskdetails.electronicsign.applytemplatedocument

import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.view.WindowManager
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.os.bundleOf
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.drakeet.multitype.MultiTypeAdapter
import com.google.gson.reflect.TypeToken
import de.greenrobot.event.EventBus
import vn.com.cyretro.tms.R
import vn.com.cyretro.tms.base.fragment.BaseFragment
import vn.com.cyretro.tms.common.MISACommon
import vn.com.cyretro.tms.customview.CustomTexView
import vn.com.cyretro.tms.customview.ToolbarCustom
import vn.com.cyretro.tms.entity.documentsign.EventBack
import vn.com.cyretro.tms.entity.documentsign.ParticipantEntity
import vn.com.cyretro.tms.entity.documentsign.TemplateDocumentRes
import vn.com.cyretro.tms.entity.project.member.Member
import vn.com.cyretro.tms.entity.uploadfile.DataUploadFileEntity
import vn.com.cyretro.tms.extension.gone
import vn.com.cyretro.tms.extension.onClick
import vn.com.cyretro.tms.extension.visible
import vn.com.cyretro.tms.viewcontroller.main.tasks.taskdetails.electronicsign.applytemplatedocument.binder.ParticipantBinder
import vn.com.cyretro.tms.viewcontroller.main.tasks.taskdetails.electronicsign.dialog.BottomSheetSelectTemplateDocument
import vn.com.cyretro.tms.viewcontroller.main.tasks.taskdetails.electronicsign.dialog.SelectContactDialog

class ApplyTemplateDocumentFragment : BaseFragment<IApplyTemplateDocumentPresenter>(),
    IApplyTemplateDocumentView {

    companion object {
        private const val KEY_DOCUMENT_NAME = "KEY_DOCUMENT_NAME"
        private const val KEY_TASK_ID = "KEY_TASK_ID"
        private const val KEY_FILE_LIST = "KEY_FILE_LIST"

        /**
         * `getDataBundle` reads the task id back with `getInt`, so a null `taskID` comes back as 0
         * rather than null.
         */
        fun newBundle(documentName: String? = null, taskID: Int? = null, fileListJson: String): Bundle {
            return bundleOf(
                KEY_DOCUMENT_NAME to documentName,
                KEY_TASK_ID to taskID,
                KEY_FILE_LIST to fileListJson
            )
        }
    }

    var adapter: MultiTypeAdapter? = null
    override var isHideKeyBroadWhenTouchOutSiteEditext: Boolean = false
    private var contactSelected: Member? = null
    private var templateSelected: TemplateDocumentRes? = null
    private var documentName: String? = null
    private var taskID: Int? = null
    private var fileList: ArrayList<DataUploadFileEntity>? = null
    private var documentList: ArrayList<TemplateDocumentRes>? = null
    private var templateIDSelected: String? = null
    /**
     * Starts as an empty list so the adapter has items before any template is picked; a template
     * selection later replaces it, possibly with null.
     */
    private var participantList: ArrayList<ParticipantEntity>? = arrayListOf()


    override fun getLayoutId(): Int {
        return R.layout.fragment_apply_template_document
    }

    override fun initView(view: View) {
        // Lets the window resize when the soft keyboard opens, so the participant fields are not
        // hidden behind it.
        mActivity.window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE)
        mActivity.window.statusBarColor = Color.parseColor("#ffffff")
        // The arguments are read first and the adapter is built before `getData`, so `updateView`
        // has a list to fill when templates arrive.
        getDataBundle()
        initListener()
        initRcv()
        getData()
    }

    override fun getPresenter(): IApplyTemplateDocumentPresenter {
        return ApplyTemplateDocumentPresenter(this,compositeDisposable)
    }

    /**
     * function get bundle
     */
    private fun getDataBundle() {
        try {
            val fileListJson = arguments?.getString(KEY_FILE_LIST)
            taskID = arguments?.getInt(KEY_TASK_ID)
            documentName = arguments?.getString(KEY_DOCUMENT_NAME)
            fileList = MISACommon.convertJsonToList(
                fileListJson ?: "",
                object : TypeToken<ArrayList<DataUploadFileEntity>>() {}.type
            )
        } catch (e: Exception) {
            MISACommon.handleException(e, "getDataBundle")
        }
    }

    /**
     * function lay du lieu
     */
    private fun getData() {
        try {
            mPresenter.getTemplateDocument()
        } catch (e: Exception) {
            MISACommon.handleException(e, "getData")
        }
    }

    /**
     * function handler listener view
     */
    private fun initListener() {
        try {
            // consume clicks on the root so they do nothing
            requireView().findViewById<LinearLayout>(R.id.lnRoot).onClick { }
            requireView().findViewById<ToolbarCustom>(R.id.toolbarCustom).setOnClickLeftImage {
                mActivity.onBackPressed()
            }
            requireView().findViewById<TextView>(R.id.tvCancel).onClick {
                mActivity.onBackPressed()
                // `EventBack` is posted after leaving the screen so other subscribers learn the
                // flow was cancelled.
                EventBus.getDefault().post(EventBack())
            }
            requireView().findViewById<TextView>(R.id.tvSend).onClick {
                // Nothing is sent when validation fails; `checkValidateForm` has already shown the
                // error toast and flagged the row.
                if (checkValidateForm()) {
                    mPresenter.saveAttachmentList(documentName, taskID, fileList, templateSelected,participantList)
                }
            }
            requireView().findViewById<TextView>(R.id.tvTemplateDocument).onClick {
                MISACommon.disableView(it)
                showTemplateDialog()
            }
        } catch (e: Exception) {
            MISACommon.handleException(e, "initListener")
        }
    }

    /**
     * function init adapter
     */
    private fun initRcv() {
        try {
            this.adapter = MultiTypeAdapter().apply {
                // Each participant row gets a callback that opens the contact picker for that
                // participant.
                register(ParticipantEntity::class.java, ParticipantBinder {
                    showContactDialog(it)
                })
            }
            this.adapter?.items = participantList ?: arrayListOf()
            val layoutManager = LinearLayoutManager(mActivity, RecyclerView.VERTICAL, false)
            requireView().findViewById<RecyclerView>(R.id.rcvData).layoutManager = layoutManager
            requireView().findViewById<RecyclerView>(R.id.rcvData).adapter = adapter
        } catch (e: Exception) {
            MISACommon.handleException(e, "initRcv")
        }
    }

    private fun showContactDialog(b: ParticipantEntity) {
        // `contactSelected` is a single field shared by all rows, so the picker opens preselected
        // with the contact last chosen on any row.
        SelectContactDialog(contactSelected?.userID ?: ""){
            this.contactSelected = it
            // The chosen contact's fields are written into the participant entity, with empty
            // strings for null values, so `checkValidateForm` and `saveAttachmentList` see the
            // edits.
            b.participantEmail = contactSelected?.email ?: ""
            b.participantName = contactSelected?.fullName ?: ""
            b.participantMobile = contactSelected?.mobile ?: ""
            this.adapter?.notifyItemChanged(participantList?.indexOf(b) ?: 0)
        }.show(childFragmentManager)
    }

    /**
     * show template document dialog
     */
    private fun showTemplateDialog() {
        // The current id is passed so the sheet knows the existing choice; the callback receives
        // the picked item.
        BottomSheetSelectTemplateDocument.newInstance(templateIDSelected,documentList){ document ->
            templateIDSelected = document.document.id
            // The template is looked up again in `documentList` by id. If no entry matches, both
            // `templateSelected` and `participantList` become null.
            templateSelected = this.documentList?.firstOrNull { it.document.id == templateIDSelected }
            this.participantList = templateSelected?.listDocumentParticipant
            // The whole screen is redrawn because the template name, the send button and the
            // participant section all depend on the new selection.
            updateView()
        }.show(childFragmentManager)
    }

    /**
     * function reset du lieu template type
     */
    private fun updateView() {
        try {
            requireView().findViewById<TextView>(R.id.tvTemplateDocument).text = templateSelected?.document?.name ?: getString(R.string.select_template)
            // With 3 templates loaded, `document_count` is formatted with 3. A null list gives 0.
            requireView().findViewById<CustomTexView>(R.id.ctvDocumentCount).text = String.format(getString(R.string.document_count),documentList?.size ?: 0)
            // Sending is enabled only after a template id has been chosen; half opacity marks the
            // disabled state.
            if (templateIDSelected != null){
                requireView().findViewById<TextView>(R.id.tvSend).apply {
                    isEnabled = true
                    alpha = 1f
                }
            }else{
                requireView().findViewById<TextView>(R.id.tvSend).apply {
                    isEnabled = false
                    alpha = 0.5f
                }
            }
            // The participant section is hidden when the chosen template has no participants or a
            // null list.
            if (participantList != null && participantList?.isNotEmpty() == true){
                requireView().findViewById<LinearLayout>(R.id.lnParticipant).visible()
            } else {
                requireView().findViewById<LinearLayout>(R.id.lnParticipant).gone()
            }
            // The full list is swapped in and refreshed, since a new template replaces every row
            // rather than changing one.
            adapter?.items = participantList ?: arrayListOf()
            adapter?.notifyDataSetChanged()
        } catch (e: Exception) {
            MISACommon.handleException(e, "updateView")
        }
    }

    /**
     * function check valid edit text
     */
    fun checkValidateForm(): Boolean {
        // Participants are checked in list order, and each one's warning flags are cleared first.
        // The check stops at the first failing rule, in this order: empty name, empty email, bad
        // mobile, bad email. For example, if participant 1 passes and participant 2 has no name,
        // row 2 is flagged and refreshed and false is returned; participant 3 is never checked. A
        // null list passes.
        this.participantList?.forEach {
            it.isShowWarningName = false
            it.isShowWarningEmail = false
            it.isShowWarningMobile = false
            if (it.participantName.isNullOrEmpty()) {
                it.isShowWarningName = true
                this.showToastError(String.format(getString(R.string.sign_name_not_empty), getJobPositionOrRoleName(it)))
                this.adapter?.notifyItemChanged(participantList?.indexOf(it) ?: 0)
                return false
            }
            if (it.participantEmail.isNullOrEmpty()) {
                it.isShowWarningEmail = true
                this.showToastError(String.format(getString(R.string.phone_number_or_email_not_empty), getJobPositionOrRoleName(it)))
                this.adapter?.notifyItemChanged(participantList?.indexOf(it) ?: 0)
                return false
            }
            // A mobile number is optional and is only checked for format when one was entered.
            if (!it.participantMobile.isNullOrEmpty() && !MISACommon.isValidPhoneNumber(it.participantMobile)) {
                it.isShowWarningMobile = true
                this.showToastError(getString(R.string.invalid_phone_number))
                this.adapter?.notifyItemChanged(participantList?.indexOf(it) ?: 0)
                return false
            }
            if (!it.participantEmail.isNullOrEmpty() && !MISACommon.isValidEmail(it.participantEmail)) {
                it.isShowWarningEmail = true
                this.showToastError(getString(R.string.invalid_email))
                this.adapter?.notifyItemChanged(participantList?.indexOf(it) ?: 0)
                return false
            }
        }
        return true
    }

    fun getJobPositionOrRoleName(participantEntity: ParticipantEntity) : String{
        // The job position is joined with the role text. For example, job position "Director" with
        // the SIGNER role gives "Director - " followed by the signer string. An empty job position
        // gives just the role text. An unknown role, or a detached fragment with no context, gives
        // an empty role text.
        val jobPosition = participantEntity.jobPosition.toString()
        val nameRole = when (participantEntity.role) {
            EnumRoleSign.SIGNER.type -> { context?.getString(R.string.signer) ?: "" }
            EnumRoleSign.RECIPIENT.type -> { context?.getString(R.string.recipient) ?: "" }
            EnumRoleSign.COORDINATOR.type -> { context?.getString(R.string.coordinator) ?: "" }
            EnumRoleSign.APPROVAL.type -> { context?.getString(R.string.approval_2) ?: "" }
            else -> { "" }
        }
        return if(jobPosition.isNotEmpty()) { "$jobPosition - $nameRole" } else {  nameRole }
    }
    /**
     * function get template document success
     * @param documentList ArrayList<TemplateDocumentRes>?
     */
    override fun getTemplateDocumentSuccess(documentList: ArrayList<TemplateDocumentRes>?) {
        try {
            this.documentList = documentList
            // The list is stored even when it is empty, so the sheet receives it. The view is only
            // redrawn when at least one template arrived.
            if (this.documentList != null && this.documentList?.size ?: 0 > 0) {
                updateView()
            }
        } catch (e: Exception) {
            MISACommon.handleException(e, "getTemplateDocumentSuccess")
        }
    }
    /**
     * function get template document fail
     */
    override fun getTemplateDocumentFail() {
        // When loading fails, only the error toast is shown; the template label and send button
        // keep their current state.
        this.showToastError(getString(R.string.get_task_error))
    }

    /**
     * Called by the presenter after the send finishes. It shows the `send_request_success` text,
     * leaves the screen and posts `EventBack`, the same as a cancel.
     */
    override fun senRequestFinish() {
        showToastError(getString(R.string.send_request_success))
        activity?.onBackPressed()
        EventBus.getDefault().post(EventBack())
    }
}
