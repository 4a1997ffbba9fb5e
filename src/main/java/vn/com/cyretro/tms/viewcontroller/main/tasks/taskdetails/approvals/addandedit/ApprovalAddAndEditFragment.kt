/*
 * State lives mostly in the presenter: readArguments fills taskDetail and taskApproval from the
 * bundle, then initView asks for the approval detail (edits only) and the task detail, whose
 * callbacks fill the form and projectID. The switch chooses single or multi-level mode;
 * levelAdapter.items holds the shown levels, while mPresenter.listMultiApproval keeps the server's
 * levels, including those marked deleted with state 3. A save runs save, fillApproval and a
 * presenter save, then onSaveSuccess or onSuccessSaveApprovalMultiple uploads only newFiles, and
 * saveFileSuccess posts TaskApprovalSaveEvent and closes the activity.
 */
package vn.com.cyretro.tms.viewcontroller.main.tasks.taskdetails.approvals.addandedit

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.SwitchCompat
import androidx.core.os.bundleOf
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.Gson
import de.greenrobot.event.EventBus
import java.io.File
import java.util.Calendar
import java.util.UUID
import vn.com.cyretro.tms.R
import vn.com.cyretro.tms.base.fragment.BaseFragment
import vn.com.cyretro.tms.common.FileUtility
import vn.com.cyretro.tms.common.MISACommon
import vn.com.cyretro.tms.customview.dialog.chooseimages.ChooseImageDialogFragment
import vn.com.cyretro.tms.entity.enums.AddFileDialogActionEnum
import vn.com.cyretro.tms.entity.files.EFileType
import vn.com.cyretro.tms.entity.files.FileModel
import vn.com.cyretro.tms.entity.project.member.Member
import vn.com.cyretro.tms.entity.tasks.TaskApproval
import vn.com.cyretro.tms.entity.tasks.TaskDetailEntity
import vn.com.cyretro.tms.eventbus.TaskApprovalSaveEvent
import vn.com.cyretro.tms.extension.gone
import vn.com.cyretro.tms.extension.onClick
import vn.com.cyretro.tms.extension.visible
import vn.com.cyretro.tms.utils.DateTimeUtil
import vn.com.cyretro.tms.viewcontroller.main.dialogs.DialogChooseRelatePeople
import vn.com.cyretro.tms.viewcontroller.main.dialogs.DialogChooseSingleDateAndHour
import vn.com.cyretro.tms.viewcontroller.main.tasks.taskdetails.TaskApprovalLevelComparator
import vn.com.cyretro.tms.viewcontroller.main.tasks.taskdetails.approvals.addandedit.adapters.ApprovalAddAndEditFileAdapter
import vn.com.cyretro.tms.viewcontroller.main.tasks.taskdetails.approvals.addandedit.adapters.ApprovalLevelAdapter
import vn.com.cyretro.tms.viewcontroller.main.tasks.taskdetails.approvals.addandedit.dialogs.DialogAddFileAction

/**
 * Creates or edits the approval request of a task. One approval has one set of
 * approvers; a multi-level request has one approval per level, approved in order.
 */
class ApprovalAddAndEditFragment : BaseFragment<ApprovalAddAndEditPresenter>(), IApprovalAddAndEditView {

    var mChooseImageDialogFragment: ChooseImageDialogFragment? = null
    /**
     * The camera result becomes an attachment only if this is set when the result arrives.
     */
    var captureImageFile: File? = null
    /**
     * Whether the due date carries an hour: it picks the shown format, tells the date dialog to
     * offer hours, and is saved as isSelectEndTime.
     */
    var selectEndTime: Boolean = false
    /**
     * Chosen due date, or null for none; fillApproval copies it only when set, so null leaves the
     * approval's stored due date as it was.
     */
    var dueDateCalendar: Calendar? = null

    /**
     * The same list instance is fileAdapter's items. It holds saved attachments (fileId set) and
     * files picked here (file set, no fileId), and newFiles tells them apart.
     */
    private val listFile = arrayListOf<FileModel>()
    private var fileAdapter: ApprovalAddAndEditFileAdapter? = null
    private var levelAdapter: ApprovalLevelAdapter? = null
    /**
     * Taken from the bundle first; onSuccessTaskDetail fills it only while it is still null, and
     * the approver dialog is given it.
     */
    private var projectID: Int? = null
    /**
     * True only when the bundle carried an approval; it picks the title and whether a saved
     * approval is loaded.
     */
    private var isEdit = false
    /**
     * Mirrors the switch as last applied by setMultiApproval, which lets the switch listener skip
     * changes it already knows.
     */
    private var isMultiApproval = false

    val startForResult: ActivityResultLauncher<Intent> =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
            // A cancelled capture, or one with no target file, adds nothing; the photo is named
            // with a random UUID and a .jpg ending.
            if (it.resultCode == Activity.RESULT_OK && captureImageFile != null) {
                updateListFile(arrayListOf(FileModel().apply {
                    fileName = "${UUID.randomUUID()}.jpg"
                    fileType = EFileType.CAMERA_IMAGE.code
                    file = captureImageFile
                }))
            }
        }

    val startForResultFile: ActivityResultLauncher<Intent> =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
            if (it.resultCode == Activity.RESULT_OK) {
                // A result without a uri means nothing was picked.
                val uri = it.data?.data ?: return@registerForActivityResult
                try {
                    val file = FileUtility.getFile(mActivity, uri)
                    if (file != null) {
                        val name = FileUtility.getFileName(uri, mActivity)
                        updateListFile(arrayListOf(FileModel().apply {
                            this.file = file
                            // A display name without a dot has no extension, so the local file's
                            // name is used; for example, "report" falls back to file.name while
                            // "report.pdf" is kept.
                            fileName = if (name.contains(".")) name else file.name
                            fileType = EFileType.FILE.code
                        }))
                    }
                } catch (e: Exception) {
                    MISACommon.handleException(e)
                }
            }
        }

    companion object {
        private const val KEY_TASK = "KEY_TASK"
        private const val KEY_APPROVAL = "KEY_APPROVAL"
        private const val KEY_PROJECT_ID = "KEY_PROJECT_ID"
        private const val KEY_TASK_ID = "KEY_TASK_ID"

        /** Save type of a new multi-level request; an existing group is saved with [TYPE_EDIT]. */
        private const val TYPE_ADD = 1
        private const val TYPE_EDIT = 2

        /**
         * For callers holding the whole task; a null taskApproval leaves KEY_APPROVAL null, which
         * readArguments treats as a new request.
         */
        fun newBundle(taskDetail: TaskDetailEntity?, taskApproval: TaskApproval? = null): Bundle {
            return bundleOf(
                KEY_TASK to Gson().toJson(taskDetail),
                KEY_APPROVAL to taskApproval?.let { Gson().toJson(it) }
            )
        }

        /**
         * For callers holding only ids; readArguments then builds a TaskDetailEntity carrying just
         * taskID.
         */
        fun newBundle(projectID: Int?, taskApproval: TaskApproval?, taskID: Int?): Bundle {
            return bundleOf(
                KEY_PROJECT_ID to projectID,
                KEY_TASK_ID to taskID,
                KEY_APPROVAL to taskApproval?.let { Gson().toJson(it) }
            )
        }
    }

    override fun getLayoutId(): Int = R.layout.fragment_approval_add_and_edit

    override fun getPresenter(): ApprovalAddAndEditPresenter {
        return ApprovalAddAndEditPresenter(this, compositeDisposable)
    }

    override fun initView(view: View) {
        try {
            mActivity.window?.statusBarColor = Color.WHITE
            // Arguments are read first because the views, events and presenter calls below depend
            // on isEdit, projectID and the presenter's task and approval.
            readArguments()
            initViews(view)
            initEvents(view)
            // A new request has no approval to load, so only the task detail is awaited.
            mPresenter.getApprovalSuccess = !isEdit || mPresenter.taskApproval?.taskApprovalID == null
            if (isEdit && mPresenter.taskApproval?.taskApprovalID != null) {
                mPresenter.getApprovalDetail()
            }
            // Requested in every case; onSuccessTaskDetail uses the result to fill projectID when
            // the bundle had none.
            mPresenter.getTaskDetail()
        } catch (e: Exception) {
            MISACommon.handleException(e)
        }
    }

    private fun readArguments() {
        val args = arguments
        // Gson gives null for an absent string, and the catch turns malformed JSON into null too,
        // so either case falls through to KEY_TASK_ID.
        mPresenter.taskDetail = try {
            Gson().fromJson(args?.getString(KEY_TASK), TaskDetailEntity::class.java)
        } catch (e: Exception) {
            null
        }
        if (mPresenter.taskDetail == null && args?.containsKey(KEY_TASK_ID) == true) {
            mPresenter.taskDetail = TaskDetailEntity(taskID = args.get(KEY_TASK_ID) as? Int)
        }
        // The order is explicit KEY_PROJECT_ID, then the task's project, then its projectID.
        // Example: the id overload with projectID null and taskID 7 yields a task holding only
        // taskID 7, so projectID stays null until onSuccessTaskDetail.
        projectID = (args?.get(KEY_PROJECT_ID) as? Int) ?: mPresenter.taskDetail?.project?.projectID
                ?: mPresenter.taskDetail?.projectID
        mPresenter.taskApproval = try {
            Gson().fromJson(args?.getString(KEY_APPROVAL), TaskApproval::class.java)
        } catch (e: Exception) {
            null
        }
        // Decided before the blank approval below is put in, so a new request keeps isEdit false.
        isEdit = mPresenter.taskApproval != null
        if (mPresenter.taskApproval == null) {
            mPresenter.taskApproval = TaskApproval(taskID = mPresenter.taskDetail?.taskID, state = 1)
        }
        // With no task id nothing can be saved, so an error is shown and the activity is closed.
        if (mPresenter.taskDetail?.taskID == null) {
            showToastError(getString(R.string.ApplicationError))
            mActivity.finish()
        }
    }

    private fun initViews(view: View) {
        view.findViewById<TextView>(R.id.tvTitle).text =
            getString(if (isEdit) R.string.td2_edit_approval else R.string.request_approval)
        fileAdapter = ApprovalAddAndEditFileAdapter(requireContext(), listFile) { file ->
            removeFile(file)
        }
        view.findViewById<RecyclerView>(R.id.rvFile).layoutManager = LinearLayoutManager(context)
        view.findViewById<RecyclerView>(R.id.rvFile).adapter = fileAdapter
        // Starts empty; setMultiApproval fills it when multi-level mode is turned on.
        levelAdapter = ApprovalLevelAdapter(
            requireContext(),
            arrayListOf(),
            chooseApprovers = { level -> chooseApprovers(level) },
            removeLevel = { level -> removeLevel(level) }
        )
        view.findViewById<RecyclerView>(R.id.rvLevel).layoutManager = LinearLayoutManager(context)
        view.findViewById<RecyclerView>(R.id.rvLevel).adapter = levelAdapter
    }

    private fun initEvents(view: View) {
        view.findViewById<AppCompatImageView>(R.id.ivBack).onClick {
            mActivity.finish()
        }
        view.findViewById<TextView>(R.id.tvSave).onClick {
            // Each tap handler passes its view to MISACommon.disableView before acting.
            MISACommon.disableView(it)
            save()
        }
        view.findViewById<LinearLayout>(R.id.lnDueDate).onClick {
            MISACommon.disableView(it)
            // The dialog starts at the chosen due date or now, and offers hours only when
            // selectEndTime is set.
            DialogChooseSingleDateAndHour()
                .setTitle(getString(R.string.approval_due_date))
                .setCurrentDate(dueDateCalendar ?: Calendar.getInstance())
                .setIsSelectHour(selectEndTime)
                .setConsumer(DueDateChangeListener(this)::onDueDateSelected)
                .show(parentFragmentManager)
        }
        view.findViewById<LinearLayout>(R.id.lnApprovers).onClick {
            MISACommon.disableView(it)
            // In single mode, the presenter's taskApproval is the approval being edited.
            chooseApprovers(mPresenter.taskApproval)
        }
        view.findViewById<LinearLayout>(R.id.lnAddFile).onClick {
            MISACommon.disableView(it)
            // Only the camera, gallery and document actions lead anywhere; any other type is
            // ignored.
            DialogAddFileAction().setConsumer { type ->
                when (type) {
                    AddFileDialogActionEnum.CAMERA -> CaptureImageAction(this).launchCamera()
                    AddFileDialogActionEnum.GALLERY -> ShowChooseImageDialogAction(this).showChooseImageDialog()
                    AddFileDialogActionEnum.DOCUMENT -> ChooseFileAction(this).openFileChooser()
                    else -> {}
                }
            }.show(parentFragmentManager)
        }
        view.findViewById<TextView>(R.id.tvAddLevel).onClick {
            MISACommon.disableView(it)
            val levels = levelAdapter?.items ?: arrayListOf()
            // New levels are numbered after the last one: with two rows, the added level gets 3.
            levels.add(TaskApproval(taskID = mPresenter.taskDetail?.taskID, state = 1, level = levels.size + 1))
            levelAdapter?.notifyDataSetChanged()
        }
        view.findViewById<SwitchCompat>(R.id.swMultiApproval).setOnCheckedChangeListener { _, isChecked ->
            if (isChecked == isMultiApproval) return@setOnCheckedChangeListener
            // Turning the switch off for a saved group waits for onSuccessRevokeApprovalSwitch
            // before changing mode; every other change applies at once.
            if (!isChecked && mPresenter.groupApprovalID != null) {
                // An existing multi-level group is revoked on the server before going back to a
                // single approval.
                mPresenter.revokeApprovalSwitch(mPresenter.groupApprovalID, mPresenter.taskDetail?.taskID)
            } else {
                setMultiApproval(isChecked)
            }
        }
    }

    private fun setMultiApproval(isMulti: Boolean) {
        // This must be set before the switch is changed below, so the re-fired listener sees no
        // change and returns.
        isMultiApproval = isMulti
        val root = view ?: return
        root.findViewById<SwitchCompat>(R.id.swMultiApproval).isChecked = isMulti
        if (isMulti) {
            // Levels marked deleted (state 3) are left out. The list is a copy, so sorting it
            // keeps the presenter's list order, though the TaskApproval objects are shared.
            val levels = ArrayList(mPresenter.listMultiApproval?.filter { it.state != 3 } ?: listOf())
            if (levels.isEmpty()) {
                // The first level starts with the approvers already chosen for the single approval.
                levels.add(TaskApproval(
                    taskID = mPresenter.taskDetail?.taskID,
                    state = 1,
                    level = 1,
                    detailTaskApprovalUsers = mPresenter.taskApproval?.detailTaskApprovalUsersDisplay
                ))
            }
            levels.sortWith(TaskApprovalLevelComparator())
            levelAdapter?.items = levels
            levelAdapter?.notifyDataSetChanged()
            root.findViewById<LinearLayout>(R.id.lnMultiLevel).visible()
            root.findViewById<LinearLayout>(R.id.lnApprovers).gone()
        } else {
            // Leaving multi mode only swaps the sections; the level rows stay in the adapter.
            root.findViewById<LinearLayout>(R.id.lnMultiLevel).gone()
            root.findViewById<LinearLayout>(R.id.lnApprovers).visible()
        }
    }

    private fun chooseApprovers(approval: TaskApproval?) {
        val dialog = DialogChooseRelatePeople.newInstance()
            .setApprovalUser(approval?.detailTaskApprovalUsersDisplay)
            .setTitle(getString(R.string.choose_approvers))
        // The dialog gets projectID and any member list fetched earlier, which
        // getListMemberSuccess stores in mPresenter.listMember for later dialogs.
        dialog.projectID = projectID
        mPresenter.listMember?.let { dialog.setListMember(it) }
        dialog.getListMemberSuccess = { members -> mPresenter.listMember = members }
        // The chosen members go into the approval through setMemberApproval; multi mode redraws
        // the level rows, single mode the approvers line, and a null approval stores nothing.
        dialog.consumer = { members: ArrayList<Member> ->
            approval?.setMemberApproval(members)
            if (isMultiApproval) levelAdapter?.notifyDataSetChanged() else setViewApprovers()
        }
        dialog.show(parentFragmentManager)
    }

    private fun removeLevel(approval: TaskApproval?) {
        val levels = levelAdapter?.items ?: return
        // At least one level always remains.
        if (levels.size <= 1) return
        levels.remove(approval)
        // Saved levels are sent again marked deleted; levels never saved are just dropped.
        if (approval?.taskApprovalID != null) {
            approval.state = 3
            mPresenter.listMultiApproval?.find { it.taskApprovalID == approval.taskApprovalID }?.state = 3
        }
        // The remaining levels are renumbered from 1: removing level 2 of 1, 2, 3 leaves levels 1
        // and 2.
        levels.forEachIndexed { index, item -> item.level = index + 1 }
        levelAdapter?.notifyDataSetChanged()
    }

    fun setViewDueDate() {
        val tvDueDate = view?.findViewById<TextView>(R.id.tvDueDate) ?: return
        // No due date shows empty text; otherwise the hour is shown only when selectEndTime is
        // set.
        tvDueDate.text = if (dueDateCalendar == null) {
            ""
        } else {
            DateTimeUtil.convertDateToString(
                dueDateCalendar?.time,
                if (selectEndTime) "dd/MM/yyyy HH:mm" else "dd/MM/yyyy"
            )
        }
    }

    private fun setViewApprovers() {
        // A member without fullName adds an empty name, so A plus a nameless member shows "A, ";
        // no names at all shows the prompt.
        val names = mPresenter.taskApproval?.detailTaskApprovalUsersDisplay?.joinToString(", ") { it.fullName ?: "" }
        view?.findViewById<TextView>(R.id.tvApprovers)?.text =
            if (names.isNullOrEmpty()) getString(R.string.choose_approvers) else names
    }

    /**
     * Appends to the list, so repeated picks accumulate.
     */
    fun updateListFile(files: ArrayList<FileModel>) {
        listFile.addAll(files)
        fileAdapter?.notifyDataSetChanged()
    }

    private fun removeFile(file: FileModel?) {
        listFile.remove(file)
        // A file saved before is dropped from the approval's attachments, so the next save leaves
        // it out.
        if (file?.fileId != null) {
            mPresenter.taskApproval?.attachFiles?.removeAll { it.fileId == file.fileId }
        }
        fileAdapter?.notifyDataSetChanged()
    }

    private fun save() {
        try {
            val root = requireView()
            // One trimmed description is written into every level.
            val description = root.findViewById<EditText>(R.id.edDescription).text.toString().trim()
            if (isMultiApproval) {
                val levels = levelAdapter?.items ?: arrayListOf()
                // A level with no approvers stops the save before anything is changed.
                if (levels.any { it.detailTaskApprovalUsersDisplay.isNullOrEmpty() }) {
                    showToastError(getString(R.string.choose_approvers))
                    return
                }
                // Captured before listMultiApproval is replaced below, so removed saved levels
                // still reach the presenter.
                val deleted = mPresenter.listMultiApproval?.filter { it.state == 3 } ?: listOf()
                // Levels are renumbered by row position, so rows 1 to n get levels 1 to n.
                levels.forEachIndexed { index, approval ->
                    fillApproval(approval, description, index + 1)
                }
                // The presenter's list becomes the shown levels followed by the deleted ones.
                mPresenter.listMultiApproval = ArrayList(levels + deleted)
                mPresenter.saveApprovalMultiple(if (mPresenter.groupApprovalID == null) TYPE_ADD else TYPE_EDIT)
            } else {
                val approval = mPresenter.taskApproval ?: return
                if (approval.detailTaskApprovalUsersDisplay.isNullOrEmpty()) {
                    showToastError(getString(R.string.choose_approvers))
                    return
                }
                // A single approval keeps its own level, which may be null.
                fillApproval(approval, description, approval.level)
                mPresenter.saveApproval()
            }
        } catch (e: Exception) {
            MISACommon.handleException(e)
        }
    }

    /**
     * Copies the form into one approval. The due date is set only when chosen, an existing
     * groupApprovalID is kept, and state is set only when null: 1 without taskApprovalID and 2
     * with one, so a loaded approval with an id and no state becomes 2.
     */
    private fun fillApproval(approval: TaskApproval, description: String, level: Int?) {
        approval.taskID = mPresenter.taskDetail?.taskID
        approval.Description = description
        approval.level = level
        approval.isSelectEndTime = selectEndTime
        if (dueDateCalendar != null) approval.dueDateCalendar = dueDateCalendar
        approval.groupApprovalID = approval.groupApprovalID ?: mPresenter.groupApprovalID
        if (approval.state == null) approval.state = if (approval.taskApprovalID == null) 1 else 2
    }

    /** Only files picked on this screen are uploaded; saved ones are already on the server. */
    private fun newFiles(): List<FileModel> = listFile.filter { it.file != null && it.fileId == null }

    private fun showData() {
        val root = view ?: return
        val approval = mPresenter.taskApproval
        root.findViewById<EditText>(R.id.edDescription).setText(approval?.Description ?: "")
        // This is read before the due date so that setViewDueDate formats with the right pattern.
        selectEndTime = approval?.isSelectEndTime == true
        // An empty dueDate string means no due date, whatever dueDateCalendar would give.
        dueDateCalendar = if (approval?.dueDate.isNullOrEmpty()) null else approval?.dueDateCalendar
        setViewDueDate()
        setViewApprovers()
        // The list is rebuilt from the saved attachments, so files added before this callback are
        // dropped.
        listFile.clear()
        approval?.attachFiles?.let { listFile.addAll(it) }
        fileAdapter?.notifyDataSetChanged()
        // A request whose group holds several levels opens in multi-level mode.
        val levels = mPresenter.listMultiApproval?.count { it.groupApprovalID != null } ?: 0
        // For example, an edited approval with a group id and three grouped levels opens in multi
        // mode; with a single grouped level it does not.
        setMultiApproval(isEdit && approval?.groupApprovalID != null && levels > 1)
    }

    override fun getDetailSuccess() {
        showData()
    }

    override fun onSuccessTaskDetail(response: TaskDetailEntity?) {
        // A project id from the bundle takes priority over the task's.
        if (projectID == null) projectID = response?.project?.projectID ?: response?.projectID
    }

    override fun getListSuccess(list: ArrayList<TaskApproval>?) {
        // Kept for showData, setMultiApproval and save, which read it later.
        mPresenter.listMultiApproval = list
    }

    override fun onSaveSuccess() {
        // The single save is done; only newly picked files are uploaded, flagged as single mode.
        mPresenter.uploadFile(newFiles(), false)
    }

    override fun onSaveFail() {
        showToastError(getString(R.string.ServiceError))
    }

    override fun onSuccessSaveApprovalMultiple(response: ArrayList<TaskApproval>?) {
        // A null response counts as a failure: the loading dialog is hidden and nothing is
        // uploaded.
        if (response == null) {
            hideDialogLoading()
            showToastError(getString(R.string.ServiceError))
            return
        }
        mPresenter.uploadFile(newFiles(), true)
    }

    /**
     * This is the last step after upload: it hides the loading dialog, shows the success text,
     * posts TaskApprovalSaveEvent with the current mode and closes the screen.
     */
    override fun saveFileSuccess() {
        hideDialogLoading()
        showToastError(getString(R.string.save_success))
        EventBus.getDefault().post(TaskApprovalSaveEvent(isMultiApproval))
        mActivity.finish()
    }

    override fun onSuccessRevokeApprovalSwitch() {
        // The group is gone on the server; what was chosen stays as a new single approval.
        mPresenter.groupApprovalID = null
        // The first level's approvers are copied with their ids cleared, state 1 and status 3, so
        // they form a fresh single approval instead of referring to the revoked rows.
        mPresenter.taskApproval = TaskApproval(
            taskID = mPresenter.taskDetail?.taskID,
            state = 1,
            detailTaskApprovalUsers = levelAdapter?.items?.firstOrNull()?.detailTaskApprovalUsersDisplay
                ?.map { it.copy(taskApprovalUserID = null, taskApprovalID = null, state = 1, status = 3) }
                ?.let { ArrayList(it) }
        )
        // The switch is already off; this brings isMultiApproval and the sections in line, and the
        // approvers line then shows the copied names.
        setMultiApproval(false)
        setViewApprovers()
        EventBus.getDefault().post(TaskApprovalSaveEvent(false))
    }
}
