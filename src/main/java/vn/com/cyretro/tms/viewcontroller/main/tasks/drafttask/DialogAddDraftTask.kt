/*
 * Builds a new task from a copied one. getBundleData fills taskItem from the DraftTaskEvent
 * argument. initView then asks the presenter for the source task, automation lock, sub-task rule,
 * columns, custom fields and, when chosen, the repeat rule. Each reply comes back through an
 * IAddTaskView method that copies only the parts named in listChoose. Edits stay in taskItem, the
 * adapters and the fields below until createTask sends them. checkUpdateListChoose then writes
 * tags, checklist, repeat and custom values, and onSuccessAll closes the screen once countApi is
 * zero. EventBus delivers tag picks and image results between initView and onDestroy.
 */
package vn.com.cyretro.tms.viewcontroller.main.tasks.drafttask

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Color
import android.graphics.Typeface
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.Editable
import android.text.TextWatcher
import android.view.KeyEvent
import android.view.View
import android.view.WindowManager
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.widget.AppCompatImageView
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.core.widget.NestedScrollView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.chinalwb.are.AREditor
import com.chinalwb.are.styles.toolbar.ARE_Toolbar
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import de.greenrobot.event.EventBus
import de.greenrobot.event.Subscribe
import java.io.File
import java.util.Calendar
import java.util.Date
import java.util.UUID
import vn.com.cyretro.tms.AloneFragmentActivity
import vn.com.cyretro.tms.R
import vn.com.cyretro.tms.base.fragment.BaseFragment
import vn.com.cyretro.tms.common.FileUtility
import vn.com.cyretro.tms.common.MISACommon
import vn.com.cyretro.tms.customview.MisaToast
import vn.com.cyretro.tms.customview.avatars.AvatarView
import vn.com.cyretro.tms.customview.dialog.DialogMessageAlertLicense
import vn.com.cyretro.tms.customview.dialog.chooseimages.ChooseImageDialogFragment
import vn.com.cyretro.tms.entity.ECloneTask
import vn.com.cyretro.tms.entity.department.DataDepartmentEntity
import vn.com.cyretro.tms.entity.enums.EnumCropByTypeScreen
import vn.com.cyretro.tms.entity.enums.EnumCustomFieldDataType
import vn.com.cyretro.tms.entity.enums.EnumEnableCropImage
import vn.com.cyretro.tms.entity.enums.EnumImageCropScreen
import vn.com.cyretro.tms.entity.enums.FileUpLoadEnum
import vn.com.cyretro.tms.entity.enums.SubTaskActionEnum
import vn.com.cyretro.tms.entity.enums.TaskPermissionEnum
import vn.com.cyretro.tms.entity.enums.TaskStatusEnum
import vn.com.cyretro.tms.entity.files.EFileType
import vn.com.cyretro.tms.entity.files.FileModel
import vn.com.cyretro.tms.entity.kanban.KanbansItem
import vn.com.cyretro.tms.entity.license.ResponseLicenseEntity
import vn.com.cyretro.tms.entity.login.User
import vn.com.cyretro.tms.entity.project.Project
import vn.com.cyretro.tms.entity.project.member.EMemberType
import vn.com.cyretro.tms.entity.project.member.Member
import vn.com.cyretro.tms.entity.project.member.ObjectPopup
import vn.com.cyretro.tms.entity.tasks.CustomField
import vn.com.cyretro.tms.entity.tasks.CustomFieldItemInList
import vn.com.cyretro.tms.entity.tasks.CustomFieldUpdate
import vn.com.cyretro.tms.entity.tasks.TaskChecklistEntity
import vn.com.cyretro.tms.entity.tasks.TaskDetailEntity
import vn.com.cyretro.tms.entity.tasks.TaskRepeatEntity
import vn.com.cyretro.tms.entity.tasks.TaskTagEntity
import vn.com.cyretro.tms.entity.tasks.UpdateCustomFieldParam
import vn.com.cyretro.tms.entity.uploadfile.DataUploadFileEntity
import vn.com.cyretro.tms.eventbus.AddTagEvent
import vn.com.cyretro.tms.eventbus.DraftTaskEvent
import vn.com.cyretro.tms.eventbus.EvenTakePictureDontCrop
import vn.com.cyretro.tms.eventbus.EventCropImageByAddTaskScreen
import vn.com.cyretro.tms.eventbus.EventTakePictureAgain
import vn.com.cyretro.tms.extension.gone
import vn.com.cyretro.tms.extension.hideKeyboard
import vn.com.cyretro.tms.extension.onClick
import vn.com.cyretro.tms.extension.visible
import vn.com.cyretro.tms.utils.DateTimeUtil
import vn.com.cyretro.tms.utils.SwipeAndDragHelper
import vn.com.cyretro.tms.viewcontroller.main.dialogs.ChooseKanbanDialog
import vn.com.cyretro.tms.viewcontroller.main.dialogs.ESelectDateType
import vn.com.cyretro.tms.viewcontroller.main.dialogs.FormDateDialog
import vn.com.cyretro.tms.viewcontroller.main.dialogs.ImplementAndRelateDialog
import vn.com.cyretro.tms.viewcontroller.main.dialogs.SelectEmployeeDialog
import vn.com.cyretro.tms.viewcontroller.main.dialogs.chooseproject.DialogChooseProjectV2
import vn.com.cyretro.tms.viewcontroller.main.dialogs.choosetime.ChooseTimeFragment
import vn.com.cyretro.tms.viewcontroller.main.projectkanban.document.DialogFileUpload
import vn.com.cyretro.tms.viewcontroller.main.tasks.addtask.adapters.FileChooserAdapter
import vn.com.cyretro.tms.viewcontroller.main.tasks.taskdetails.TaskDetailFragment
import vn.com.cyretro.tms.viewcontroller.main.tasks.taskdetails.adapters.CustomFieldAdapter
import vn.com.cyretro.tms.viewcontroller.main.tasks.taskdetails.adapters.PeopleRelateAdapter
import vn.com.cyretro.tms.viewcontroller.main.tasks.taskdetails.adapters.SubTaskAdapter
import vn.com.cyretro.tms.viewcontroller.main.tasks.taskdetails.adapters.TaskCheckListAdapter
import vn.com.cyretro.tms.viewcontroller.main.tasks.taskdetails.cropimage.takepicture.ConfirmCropImagePreviewFragment
import vn.com.cyretro.tms.viewcontroller.main.tasks.taskdetails.decorations.HorizSpaceLayoutDecorationForFileList
import vn.com.cyretro.tms.viewcontroller.main.tasks.taskdetails.tags.AddTagFragment

/**
 * New task made from a copy of another. CloneTaskFragment hands over a DraftTaskEvent as
 * JSON: the source task's ID, the new name, project, column, parent, the chosen subtasks and, in
 * listChoose, the ECloneTask names of the parts to copy. The source is loaded and the chosen parts
 * are put into the new task, which the user can still edit as on DialogAddTask. Save creates the
 * task; tags, checklist, repeat and custom field values are then written to it, and the screen
 * closes once every request has come back.
 */
class DialogAddDraftTask : BaseFragment<AddDraftTaskPresenter>(), IAddDraftTaskContract.IAddTaskView {

    companion object {
        const val KEY_DRAFT_TASK = "KEY_DRAFT_TASK"

        /**
         * A null taskJson is stored as it is; getBundleData then finds no draft, and the screen
         * starts from a default task.
         */
        fun newBundle(taskJson: String?): Bundle {
            val bundle = Bundle()
            bundle.putString(KEY_DRAFT_TASK, taskJson)
            return bundle
        }
    }

    /**
     * Option list of a LIST custom field, kept once per field.
     */
    data class CustomFieldListWithListData(
        var list: ArrayList<CustomFieldItemInList>?,
        var customFieldId: Int
    )

    /**
     * The task being built. Every row reads and writes this one object, and createTask sends it
     * after copying the form into it.
     */
    var taskItem: TaskDetailEntity = TaskDetailEntity.createDefaultTask()

    /**
     * Read from the cache on first use. This user becomes the owner of the copy and is the
     * fallback in checkPermissionTask.
     */
    val userLogin: User by lazy { MISACommon.getCacheUser() }

    /**
     * Stays null when the argument is missing or empty. isChosen is then false for every part, so
     * nothing is copied from the source.
     */
    private var draftTask: DraftTaskEvent? = null

    lateinit var subTaskAdapter: SubTaskAdapter
    lateinit var fileAdapter: FileChooserAdapter
    lateinit var customFieldAdapter: CustomFieldAdapter
    private lateinit var checkListAdapter: TaskCheckListAdapter
    lateinit var toolAre: ARE_Toolbar

    /**
     * The same list object is handed to customFieldAdapter, so updateCustomFieldDraft clears and
     * refills it in place; assigning a new list later would leave the adapter drawing the old one.
     */
    var listConfigCustomViewForDisplay: ArrayList<CustomField> = arrayListOf()
    /**
     * Values sent with the task, one entry per customFieldID. updateCustomFieldDraft replaces it
     * with the copied values, and createTask and checkUpdateListChoose send it as JSON.
     */
    var listCustomFieldWithDataForUpdate: ArrayList<CustomFieldUpdate>? = arrayListOf()
    var listCustomFieldItemInList: ArrayList<CustomFieldListWithListData>? = arrayListOf()

    /**
     * Set by onSuccessCustomField. While it is null, checkProjectCustomField finds no project and
     * hides the custom field section.
     */
    private var listDepartmentAndProjects: ArrayList<DataDepartmentEntity>? = null
    /**
     * Members per projectID, filled whenever a member dialog reports a loaded list. projectMembers
     * hands the dialogs a clone, so their edits do not reach this cache.
     */
    private val hasMapUsersOfProject = HashMap<Int, ArrayList<Member>>()
    /**
     * People related to the new task. They are sent with it on create and cleared when the project
     * changes.
     */
    private var currentRelatePeople: ArrayList<Member>? = null
    private var adapterPeopleRelate: PeopleRelateAdapter? = null
    /**
     * Column settings carried over from the clone screen's project; onSuccessKanbanProject copies
     * them by kanbanID onto the loaded columns.
     */
    private var kabansSetting: ArrayList<KanbansItem> = arrayListOf()
    /**
     * 1 when the chosen column has any kanbanSettings, else 0. It is sent as the task's automation
     * value.
     */
    private var kanbanAutoSetting = 0
    /**
     * The source task's repeat rule, fetched only when REPEAT was chosen; null means no rule is
     * written to the copy.
     */
    private var repeatEntity: TaskRepeatEntity? = null
    /**
     * Together with isAutomationLock it decides selectImplementer: the assignee is fixed only when
     * changing it is not allowed and automation is locked.
     */
    private var isAllowChangeAssigner = true
    private var isAutomationLock = false
    /**
     * Makes onSuccessAll open the new task only once, even if it runs again with no request
     * pending.
     */
    private var isStartDetailTask = false
    private var mChooseImageDialogFragment: ChooseImageDialogFragment? = null

    /**
     * The camera's output file; while it is null, startForResult ignores even a successful result.
     */
    var captureImageFile: File? = null

    /**
     * The app's external folder. openFile uses it to look for a file that has no File object, as
     * dirPath/fileName.
     */
    @JvmField
    var dirPath: String? = null

    /**
     * Tells the base class not to hide the keyboard on outside touches; the touch listener on
     * nsScroll does that itself.
     */
    override var isHideKeyBroadWhenTouchOutSiteEditext: Boolean = false

    /**
     * The photo goes to the crop preview first; it comes back through the crop events below.
     */
    val startForResult: ActivityResultLauncher<Intent> =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result: ActivityResult ->
            try {
                // Both a success code and a known output file are needed, so a cancelled capture
                // adds nothing.
                if (result.resultCode == Activity.RESULT_OK && captureImageFile != null) {
                    val fileModel = FileModel()
                    // A random UUID name keeps two captures from sharing a name in the list.
                    fileModel.fileName = UUID.randomUUID().toString() + ".jpg"
                    fileModel.file = captureImageFile
                    fileModel.fileType = EFileType.CAMERA_IMAGE.code
                    // A fragment that is no longer attached has no context, and the photo is then
                    // dropped.
                    context?.let {
                        AloneFragmentActivity.with(it)
                            .parameters(
                                ConfirmCropImagePreviewFragment.newBundle(
                                    fileModel,
                                    EnumImageCropScreen.SCREEN_ADD_TASK.navigateScreen
                                )
                            )
                            .start(ConfirmCropImagePreviewFragment::class.java)
                    }
                }
            } catch (e: Exception) {
                MISACommon.handleException(e)
            }
        }

    /**
     * A picked file over 25 MB is refused; any other is listed and uploaded.
     */
    val startForResultFile: ActivityResultLauncher<Intent> =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result: ActivityResult ->
            try {
                // A result with no data returns here before its code is checked, so a cancel
                // without data ends the same way as a refused file.
                val uri: Uri = result.data?.data ?: return@registerForActivityResult
                if (result.resultCode != Activity.RESULT_OK) return@registerForActivityResult
                val file = FileUtility.getFile(mActivity, uri) ?: return@registerForActivityResult
                // The size in bytes is turned into megabytes of 1048576 bytes. 26214400 bytes is
                // exactly 25.0 and passes; one byte more is refused.
                if (file.length().toDouble() / 1048576 > 25.0) {
                    MisaToast(requireContext(), getString(R.string.request_maxsize_video_upload), 0).show()
                    return@registerForActivityResult
                }
                val displayName = FileUtility.getFileName(uri, mActivity)
                val fileModel = FileModel()
                fileModel.file = file
                // A display name without a dot, such as "report", is replaced by the cached file's
                // own name before addAndUploadFile validates it.
                fileModel.fileName = if (displayName.contains(".")) displayName else file.name
                fileModel.fileType = EFileType.FILE.code
                addAndUploadFile(fileModel)
            } catch (e: Exception) {
                MISACommon.handleException(e)
            }
        }

    override fun getPresenter(): AddDraftTaskPresenter {
        return AddDraftTaskPresenter(this, compositeDisposable)
    }

    override fun getLayoutId(): Int {
        return R.layout.dialog_add_draft_task
    }

    /**
     * The order of steps matters. getBundleData fills taskItem before the rows draw it,
     * setUpDescRow creates toolAre before initEvents wires its buttons, and the adapters exist
     * before any presenter reply can refill them.
     */
    override fun initView(view: View) {
        try {
            // Checked first because registering the same subscriber twice makes EventBus throw.
            if (!EventBus.getDefault().isRegistered(this)) {
                EventBus.getDefault().register(this)
            }
            mPresenter.setContext(mActivity)
            getBundleData()
            mActivity.window.statusBarColor = Color.WHITE
            // Resize mode shrinks the form above the keyboard, so the field being typed in stays
            // reachable.
            mActivity.window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE)
            dirPath = context?.let { MISACommon.getExternalPath(it) }

            initRcvCustomField()
            initRecyclerViewPeopleRelate()
            setupSubTaskView()
            setupAttachView()
            setupCheckList()
            setUpDescRow()
            initEvents()

            view.findViewById<EditText>(R.id.edtTaskName).setText(taskItem.taskName ?: "")
            // Save starts disabled when the copied name is blank.
            enableBtnCreate(!taskItem.taskName.isNullOrBlank())
            setUpViewProject()
            setUpViewImplementer()
            setTagView()

            // The project object's id comes first; the plain projectID is the fallback when no
            // project object was passed.
            val projectID = taskItem.project?.projectID ?: taskItem.projectID
            // The source task is loaded by the id the clone screen passed, and the reply reaches
            // getDetailSuccess.
            mPresenter.getDraftTaskDetail(draftTask?.idTask, true)
            mPresenter.getAutomationLockSetting(projectID)
            mPresenter.getAllowsSubTasksDiffer(projectID)
            mPresenter.getKanbanByProjectId(projectID)
            mPresenter.getProjectAndCustomFieldForAddTask()
            // getRepeatSuccess stores the rule for checkUpdateListChoose.
            if (isChosen(ECloneTask.REPEAT)) {
                mPresenter.getRepeat(draftTask?.idTask)
            }
            MISACommon.setFirebaseCurrentScreen(mActivity, DialogAddDraftTask::class.java)
        } catch (ex: Exception) {
            MISACommon.handleException(ex)
        }
    }

    /**
     * Puts what CloneTaskFragment chose into the new task: name, project, column and, when its
     * switch was on, the parent.
     */
    private fun getBundleData() {
        val json = arguments?.getString(KEY_DRAFT_TASK)
        if (!json.isNullOrEmpty()) {
            draftTask = MISACommon.convertJsonToObject(json, DraftTaskEvent::class.java)
        }
        // Without a draft, the default task is kept unchanged.
        val draft = draftTask ?: return
        taskItem.taskName = draft.taskName
        // The project object, projectID, projectName and departmentID are all set, because later
        // code reads whichever is present, mostly the project object first.
        taskItem.project = draft.project
        taskItem.projectID = draft.project?.projectID
        taskItem.projectName = draft.project?.projectName
        taskItem.departmentID = draft.project?.departmentID
        taskItem.kanbanItem = draft.kanbanItem
        taskItem.kanbanName = draft.kanbanItem?.columnName
        kabansSetting = draft.project?.kanbans ?: arrayListOf()
        // The parent is copied only when the switch was on and a parent was given; otherwise the
        // copy has no parent.
        if (draft.isCheckTaskParent == true && draft.taskParent != null) {
            taskItem.parentID = draft.taskParent?.taskID
            taskItem.parentName = draft.taskParent?.taskName
        }
    }

    private fun isChosen(part: ECloneTask): Boolean {
        // Compares the enum's name with the strings in listChoose. For example, listChoose ["TAG",
        // "DEADLINE"] makes isChosen(ECloneTask.TAG) true; a missing list gives false.
        return draftTask?.listChoose?.contains(part.name) == true
    }

    //region view setup
    private fun initRcvCustomField() {
        listConfigCustomViewForDisplay = ArrayList()
        // The adapter is built on the fresh list just assigned, and every later update refills
        // that list in place.
        customFieldAdapter = CustomFieldAdapter(
            null,
            true,
            listConfigCustomViewForDisplay,
            CustomFieldChangeListener(this)
        )
        requireView().findViewById<RecyclerView>(R.id.rcvCustomField).layoutManager =
            LinearLayoutManager(context, RecyclerView.VERTICAL, false)
        requireView().findViewById<RecyclerView>(R.id.rcvCustomField).adapter = customFieldAdapter
    }

    private fun initRecyclerViewPeopleRelate() {
        requireView().findViewById<RecyclerView>(R.id.rvPeopleRelate).layoutManager =
            LinearLayoutManager(context, RecyclerView.HORIZONTAL, false)
        // Without a context, no adapter is made and related people are never drawn.
        adapterPeopleRelate = context?.let { PeopleRelateAdapter(it) }
        adapterPeopleRelate?.setNewData(arrayListOf())
        requireView().findViewById<RecyclerView>(R.id.rvPeopleRelate).adapter = adapterPeopleRelate
        requireView().findViewById<AppCompatImageView>(R.id.ivAddRelateLayout).onClick {
            MISACommon.hideSoftKeyboard(mActivity)
            selectRelatePeople()
        }
    }

    private fun setupSubTaskView() {
        subTaskAdapter = SubTaskAdapter(mActivity, null,
            { item, actionSubTask, position ->
                when (actionSubTask) {
                    // Pressing Done in the last sub-task redraws that row and calls addSubTask. If
                    // the row is still empty, addSubTask focuses it instead of adding another.
                    SubTaskActionEnum.ACTION_IME_DONE -> {
                        subTaskAdapter.notifyItemChanged(subTaskAdapter.itemCount - 1)
                        addSubTask()
                    }
                    SubTaskActionEnum.CHOOSE_IMPLEMENTER -> selectImplementerForSubTask(item, position)
                    SubTaskActionEnum.CHOOSE_DUE_DATE -> selectDueDateForSubTask(item, position)
                    else -> {
                    }
                }
            },
            {
                // With more than one row, the last row's typed text is copied into its taskName
                // and the row is redrawn.
                if (subTaskAdapter.itemCount > 1) {
                    val lastItem = subTaskAdapter.getItem(subTaskAdapter.itemCount - 1)
                    lastItem?.taskName = lastItem?.editText?.text.toString()
                    subTaskAdapter.notifyItemChanged(subTaskAdapter.itemCount - 1)
                }
            })
        val rvSubTask = requireView().findViewById<RecyclerView>(R.id.rvSubTask)
        rvSubTask.layoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, false)
        // Rows can be reordered by dragging but not swiped away.
        val itemTouchHelper = ItemTouchHelper(SwipeAndDragHelper(subTaskAdapter, false, true))
        subTaskAdapter.touchHelper = itemTouchHelper
        itemTouchHelper.attachToRecyclerView(rvSubTask)
        rvSubTask.adapter = subTaskAdapter
    }

    private fun setupAttachView() {
        // The remove callback ignores the file; it only hides the attachment section once the list
        // is empty.
        fileAdapter = FileChooserAdapter(mActivity, null,
            { item: FileModel? -> openFile(item) },
            { checkVisibleLayoutAttachment() })
        val rvFile = requireView().findViewById<RecyclerView>(R.id.rvFile)
        rvFile.adapter = fileAdapter
        rvFile.layoutManager = LinearLayoutManager(context, RecyclerView.HORIZONTAL, false)
        rvFile.addItemDecoration(HorizSpaceLayoutDecorationForFileList(mActivity))
    }

    private fun setupCheckList() {
        checkListAdapter = TaskCheckListAdapter(mActivity, object : TaskCheckListAdapter.ItemListener {
            override fun onUpdate() {
                // Changes stay local until the task is saved.
            }
        })
        // Marks the checklist adapter as a draft and hands it the same taskItem this screen edits.
        checkListAdapter.isDraftTask = true
        checkListAdapter.taskDetailEntity = taskItem
        val rcvCheckList = requireView().findViewById<RecyclerView>(R.id.rcvCheckList)
        rcvCheckList.layoutManager = LinearLayoutManager(mActivity)
        checkListAdapter.setData(arrayListOf())
        rcvCheckList.adapter = checkListAdapter
        val touchHelper = ItemTouchHelper(SwipeAndDragHelper(checkListAdapter, isSwipeEnabled = false, isDragEnabled = true))
        checkListAdapter.touchHelper = touchHelper
        touchHelper.attachToRecyclerView(rcvCheckList)
        val edEnterCheckList = requireView().findViewById<EditText>(R.id.edEnterCheckList)
        // Leaving the input, or pressing Done, adds its text as a new item.
        edEnterCheckList.onFocusChangeListener = View.OnFocusChangeListener { _, hasFocus ->
            if (!hasFocus) {
                val content = edEnterCheckList.text.toString()
                if (content.isNotBlank()) {
                    // The third argument is the current count plus one, e.g. 4 when three items
                    // are listed; the new item starts unchecked.
                    checkListAdapter.add(TaskChecklistEntity(false, content, (checkListAdapter.data?.size ?: 0) + 1))
                    checkListAdapter.notifyDataSetChanged()
                    edEnterCheckList.setText("")
                }
                // The input row is hidden whether or not text was added.
                requireView().findViewById<RelativeLayout>(R.id.rlEnterCheckList).gone()
            }
        }
        edEnterCheckList.setOnEditorActionListener { _: TextView?, actionId: Int, _: KeyEvent? ->
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                // Clearing focus fires the focus listener above, which adds the text. Returning
                // false keeps the keyboard's default Done handling.
                edEnterCheckList.clearFocus()
            }
            false
        }
    }

    private fun setUpDescRow() {
        try {
            val avDesc = requireView().findViewById<AREditor>(R.id.avDesc)
            avDesc.mAre.setHint(R.string.title_task_description)
            avDesc.getARE().setHintTextColor(Color.parseColor("#b7b7b7"))
            avDesc.getARE().textSize = 16f
            toolAre = avDesc.getmToolbar()
            // toolAre is moved out of the editor into lnContainer, and its style buttons show only
            // while the description has focus.
            toolAre.useNormalStyle()
            requireView().findViewById<LinearLayout>(R.id.lnContainer).addView(toolAre)
            toolAre.showStyle(false)
            avDesc.mAre.setOnFocusChangeListener { _, hasFocus ->
                toolAre.showStyle(hasFocus)
            }
        } catch (e: Exception) {
            MISACommon.handleException(e)
        }
    }

    private fun initEvents() {
        val root = requireView()
        toolAre.ivAttach.setOnClickListener {
            MISACommon.disableView(toolAre)
            processOpenFile()
        }
        toolAre.ivSubTask.onClick {
            MISACommon.hideSoftKeyboard(mActivity)
            addSubTask()
            root.findViewById<LinearLayout>(R.id.rlSubTask).visible()
        }
        toolAre.ivPeopleRelate.onClick {
            MISACommon.hideSoftKeyboard(mActivity)
            selectRelatePeople()
        }
        root.findViewById<AppCompatImageView>(R.id.ivClose).onClick {
            mActivity.onBackPressed()
        }
        root.findViewById<RelativeLayout>(R.id.rlImplementerNoData).onClick {
            MISACommon.hideSoftKeyboard(mActivity)
            selectImplementer()
        }
        root.findViewById<RelativeLayout>(R.id.rlImplementer).onClick {
            MISACommon.hideSoftKeyboard(mActivity)
            selectImplementer()
        }
        root.findViewById<RelativeLayout>(R.id.rlDueDate).onClick {
            MISACommon.hideSoftKeyboard(mActivity)
            selectDueDate()
        }
        root.findViewById<RelativeLayout>(R.id.rlDueDateNoData).onClick {
            MISACommon.hideSoftKeyboard(mActivity)
            selectDueDate()
        }
        root.findViewById<LinearLayout>(R.id.clProject).setOnClickListener {
            MISACommon.disableView(it)
            MISACommon.hideSoftKeyboard(mActivity)
            showChooseProject()
        }
        root.findViewById<LinearLayout>(R.id.lnKanbanColumn).onClick {
            MISACommon.hideSoftKeyboard(mActivity)
            // If the project's columns are not loaded yet, they are fetched first and the picker
            // opens from KanbansLoadedCallback; otherwise it opens on the loaded columns at once.
            if (taskItem.project?.kanbans.isNullOrEmpty()) {
                mPresenter.getKanbanByProjectIdCallBack(
                    taskItem.project?.projectID ?: taskItem.projectID,
                    KanbansLoadedCallback(this)
                )
            } else chooseKanban()
        }
        root.findViewById<RelativeLayout>(R.id.rlAddSubTask).onClick {
            MISACommon.hideSoftKeyboard(mActivity)
            addSubTask()
        }
        root.findViewById<AppCompatImageView>(R.id.ivRelationPerson).onClick {
            MISACommon.hideSoftKeyboard(mActivity)
            selectRelatePeople()
        }
        root.findViewById<LinearLayout>(R.id.rllAddTag).onClick {
            MISACommon.hideSoftKeyboard(mActivity)
            AddTagPermissionAction(this)()
        }
        root.findViewById<TextView>(R.id.tvAddCheckList).onClick {
            AddCheckListAction(this)()
        }
        root.findViewById<TextView>(R.id.tvSave).setOnClickListener {
            MISACommon.disableView(it)
            MISACommon.hideSoftKeyboard(mActivity)
            root.findViewById<RelativeLayout>(R.id.bottomSheetContainer).clearFocus()
            // Save is refused only when the column has neither an id nor a name.
            if (taskItem.kanbanItem?.kanbanID == null && taskItem.kanbanItem?.columnName == null) {
                showToastError(getString(R.string.you_have_not_selected_task_group))
                return@setOnClickListener
            }
            createTask()
        }
        root.findViewById<EditText>(R.id.edtTaskName).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // The name turns bold once it has text, and Save is enabled whenever the name is
                // not empty.
                root.findViewById<EditText>(R.id.edtTaskName)
                    .setTypeface(null, if (s.isNullOrEmpty()) Typeface.NORMAL else Typeface.BOLD)
                enableBtnCreate(!s.isNullOrEmpty())
            }

            override fun afterTextChanged(s: Editable?) {
            }
        })
        // Any touch on the form hides the keyboard, drops an empty last sub-task and clears focus.
        // Returning false lets the scroll view still scroll.
        root.findViewById<NestedScrollView>(R.id.nsScroll).setOnTouchListener { v, _ ->
            v.hideKeyboard()
            deleteTaskChild()
            v.clearFocus()
            false
        }
    }
    //endregion

    //region helpers called by the draft's callbacks
    fun isExist(item: CustomFieldUpdate, list: ArrayList<CustomFieldUpdate>?): Boolean {
        // Matched by customFieldID only.
        return list?.any { it.customFieldID == item.customFieldID } == true
    }

    fun isExist(item: CustomFieldListWithListData, list: ArrayList<CustomFieldListWithListData>?): Boolean {
        return list?.any { it.customFieldId == item.customFieldId } == true
    }

    /**
     * Runs consumer when the current user may do action on the new task; otherwise shows the
     * no-permission message.
     */
    fun checkPermissionTask(action: TaskPermissionEnum, consumer: () -> Unit) {
        // getDetailSuccess sets ownerID to the current user, so once the source has loaded, the
        // owner test lets every action through.
        if (MISACommon.hasTaskPermissionV2(taskItem, action, context) || userLogin.userID == taskItem.ownerID) {
            consumer()
        } else {
            showToastError(getString(R.string.error_no_permission_for_task))
        }
    }

    fun showViewAddCheckList() {
        val rlEnterCheckList = requireView().findViewById<RelativeLayout>(R.id.rlEnterCheckList)
        // If the input is already shown, nothing happens and the keyboard is not shown again.
        if (rlEnterCheckList.visibility != View.VISIBLE) {
            rlEnterCheckList.visible()
            MISACommon.showKeyboardWithEditText(requireView().findViewById(R.id.edEnterCheckList))
        }
    }

    /**
     * AddTagFragment works on the draft without saving; each pick comes back as an AddTagEvent.
     */
    fun showAddTag() {
        AloneFragmentActivity.with(mActivity)
            .parameters(AddTagFragment.newBundle(taskItem, true))
            .start(AddTagFragment::class.java)
    }

    fun addFragment(f: Fragment) {
        // The fragment is added over frmContainer with slide animations and put on the back stack,
        // so back returns to this form. Allowing state loss keeps the commit from throwing after
        // the state was saved.
        parentFragmentManager.beginTransaction()
            .setCustomAnimations(
                R.anim.slide_right_in,
                R.anim.slide_left_out,
                R.anim.slide_left_in,
                R.anim.slide_right_out
            )
            .add(R.id.frmContainer, f)
            .addToBackStack(DialogAddDraftTask::class.java.simpleName)
            .commitAllowingStateLoss()
    }

    internal fun showDialogChooseEmployee(
        listMember: ArrayList<Member?>?,
        customField: CustomField,
        position: Int,
        isEdit: Boolean
    ) {
        val dialog = SelectEmployeeDialog()
        dialog.isEdit = isEdit
        dialog.customField = customField
        // Null members are dropped before the dialog sees the list.
        dialog.selectedListMember = listMember?.filterNotNull()?.let { ArrayList(it) }
        dialog.consumer = CustomFieldMembersUpdater(customField, this, position)
        dialog.show(parentFragmentManager, dialog.tag)
    }

    internal fun navigateChooseDate(chooseHour: Boolean, customField: CustomField) {
        // The same pattern parses the current value and formats the result, so a field keeps one
        // format, with or without the hour.
        val pattern = if (chooseHour) "dd/MM/yyyy HH:mm" else "dd/MM/yyyy"
        // An empty value, or one that does not parse with the pattern, starts the picker at the
        // current time.
        val current: Date = if (customField.customFieldValue.isNullOrEmpty()) Date()
        else DateTimeUtil.convertStringToDate(customField.customFieldValue ?: "", format = pattern) ?: Date()
        addFragment(
            ChooseTimeFragment.newInstance(
                current,
                current,
                chooseHour,
                object : ChooseTimeFragment.IChooseTimeListener {
                    override fun onDone(fromDate: Calendar?, endDate: Calendar?) {
                        // Only the start calendar is used; a null result stores an empty value.
                        val value = DateTimeUtil.convertDateToString(fromDate?.time, pattern) ?: ""
                        customField.customFieldValue = value
                        // Going through the same listener as typed fields puts the date into the
                        // update list like any other value.
                        CustomFieldChangeListener(this@DialogAddDraftTask).onCustomFieldLostFocus(
                            CustomFieldUpdate(
                                customFieldID = customField.customFieldID ?: 0,
                                customFieldName = customField.customFieldName,
                                currentDataType = customField.dataType ?: EnumCustomFieldDataType.TEXT.value,
                                taskValue = value
                            )
                        )
                        customFieldAdapter.notifyDataSetChanged()
                    }
                }
            ))
    }

    /**
     * Combines each picked day with its picked hour and minute into a server-format time.
     */
    internal fun setupDueDateForTask(itemTask: TaskDetailEntity?) {
        try {
            // For example, a start day with startHour 9 and startMinutes 30 becomes that day at
            // 09:30. A missing hour or minute counts as 0.
            itemTask?.timeRange?.let { range ->
                range.startDate?.let {
                    val start = Calendar.getInstance()
                    start.time = it.time
                    start.set(Calendar.HOUR_OF_DAY, range.startHour ?: 0)
                    start.set(Calendar.MINUTE, range.startMinutes ?: 0)
                    itemTask.startDate = DateTimeUtil.convertServerTime(start.time)
                }
                range.endDate?.let {
                    val end = Calendar.getInstance()
                    end.time = it.time
                    end.set(Calendar.HOUR_OF_DAY, range.endHour ?: 0)
                    end.set(Calendar.MINUTE, range.endMinutes ?: 0)
                    itemTask.endDate = DateTimeUtil.convertServerTime(end.time)
                }
                // A time counts as picked only when its day and its hour are both set.
                itemTask.isSelectStartTime = range.startDate != null && range.startHour != null
                itemTask.isSelectEndTime = range.endDate != null && range.endHour != null
            }
        } catch (ex: Exception) {
            MISACommon.handleException(ex)
        }
    }

    internal fun chooseKanban() {
        val chosenKanban: ObjectPopup? = taskItem.kanbanItem?.let {
            // The current column is offered preselected by name and id.
            ObjectPopup(it.columnName ?: "", id = it.kanbanID)
        }
        val listColumnKanban = taskItem.project?.kanbanListToObjectPopup() ?: arrayListOf()
        // The picked position indexes the project's column list; a position outside it leaves the
        // task with no column.
        ChooseKanbanDialog(listColumnKanban, chosenKanban) { _: String, position: Int ->
            taskItem.kanbanItem = taskItem.project?.kanbans?.getOrNull(position)
            taskItem.kanbanName = taskItem.kanbanItem?.columnName
            requireView().findViewById<TextView>(R.id.tvProjectStatus).text = taskItem.kanbanItem?.columnName ?: ""
            // The new column may or may not carry settings, so the automation flag is worked out
            // again.
            setKanbanAuto()
        }.show(parentFragmentManager)
    }

    fun onChooseImageDone(files: ArrayList<FileModel>) {
        try {
            fileAdapter.addAll(files)
            checkVisibleLayoutAttachment()
            // The whole list is sent, not only the new files. The callback hides the loading
            // dialog and shows an error when the upload failed.
            mPresenter.uploadFile(fileAdapter.getItems()) {
                hideDialogLoading()
                if (!it) showToastError(getString(R.string.ApplicationError))
            }
        } catch (e: Exception) {
            MISACommon.handleException(e)
        }
    }
    //endregion

    //region actions
    private fun addSubTask() {
        try {
            requireView().findViewById<LinearLayout>(R.id.rlSubTask).visible()
            val last = subTaskAdapter.getItem(subTaskAdapter.itemCount - 1)
            val et = last?.editText
            // An empty last row is focused instead of adding another blank one.
            if (et != null && et.text.isNullOrEmpty()) {
                MISACommon.showKeyboardWithEditText(et)
                return
            }
            // Typed text is copied into each taskName before the redraw, so the stored names match
            // what is on screen.
            subTaskAdapter.getItems()?.forEach { item ->
                item?.editText?.let { item.taskName = it.text.toString() }
            }
            subTaskAdapter.notifyDataSetChanged()
            val newTask = TaskDetailEntity.createDefaultTask()
            // A new sub-task takes the task's project and column.
            newTask.projectID = taskItem.project?.projectID ?: taskItem.projectID
            newTask.kanbanID = taskItem.kanbanItem?.kanbanID
            newTask.canEditableTaskName = true
            subTaskAdapter.addItem(newTask)
        } catch (e: Exception) {
            MISACommon.handleException(e)
        }
    }

    private fun deleteTaskChild() {
        // The last row is removed only when both its stored name and its typed text are blank,
        // such as a row just added and left empty.
        if (subTaskAdapter.getItems()?.lastOrNull()?.taskName.isNullOrBlank() &&
            subTaskAdapter.getItems()?.lastOrNull()?.editText?.text.isNullOrBlank()
        ) {
            subTaskAdapter.getItems()?.remove(subTaskAdapter.getItems()?.lastOrNull())
            subTaskAdapter.notifyDataSetChanged()
        }
    }

    private fun enableBtnCreate(isEnable: Boolean) {
        val tvSave = requireView().findViewById<TextView>(R.id.tvSave)
        tvSave.isClickable = isEnable
        tvSave.isEnabled = isEnable
        // A disabled Save is shown at half opacity.
        tvSave.alpha = if (isEnable) 1f else 0.5f
    }

    private fun checkVisibleLayoutAttachment() {
        val lnAttachment = requireView().findViewById<LinearLayout>(R.id.lnAttachment)
        if (fileAdapter.itemCount > 0) lnAttachment.visible() else lnAttachment.gone()
    }

    private fun addAndUploadFile(fileModel: FileModel) {
        // A file with no name is dropped without a message; this check is also what makes the !!
        // below hold.
        if (fileModel.fileName.isNullOrEmpty()) return
        if (MISACommon.isValidateFile(fileModel.fileName!!)) {
            fileAdapter.addItem(fileModel)
            checkVisibleLayoutAttachment()
            mPresenter.uploadFile(fileAdapter.getItems()) {
                hideDialogLoading()
                if (!it) showToastError(getString(R.string.ApplicationError))
            }
        } else {
            MISACommon.showToastError(mActivity, getString(R.string.invalid_file), 0)
        }
    }

    private fun openFile(item: FileModel?) {
        if (item == null) return
        // A file with no File object is looked for at dirPath/fileName.
        val file = item.file ?: File(dirPath.toString() + "/" + item.fileName)
        // When the file is not there, storage permission is requested if it is missing. If the
        // permission is already granted, nothing happens.
        if (MISACommon.isFileExist(file) == true) {
            startActivity(MISACommon.getIntentViewFile(mActivity, file))
        } else if (ContextCompat.checkSelfPermission(mActivity, Manifest.permission.WRITE_EXTERNAL_STORAGE)
            != PackageManager.PERMISSION_GRANTED
        ) {
            ActivityCompat.requestPermissions(mActivity, arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE), 0)
        }
    }

    private fun processOpenFile() {
        DialogFileUpload(getString(R.string.add_document)).setConsumer { type ->
            when (type) {
                // Camera and documents go through requestPermissionCamerasOrFile here; the gallery
                // asks for permission inside showChooseImage.
                FileUpLoadEnum.CAMERA -> {
                    MISACommon.hideSoftKeyboard(mActivity)
                    mActivity.requestPermissionCamerasOrFile(OpenCameraAction(this))
                }
                FileUpLoadEnum.GALLERY -> {
                    MISACommon.hideSoftKeyboard(mActivity)
                    showChooseImage()
                }
                FileUpLoadEnum.DOCUMENT -> {
                    mActivity.requestPermissionCamerasOrFile(OpenFileChooserAction(this))
                }
                else -> {
                }
            }
        }.show(childFragmentManager)
    }

    private fun showChooseImage() {
        mActivity.requestPermissionCamerasOrFile {
            // Picked images come back through ChooseImageDoneCallback. The dialog is kept so that
            // a crop event from the gallery can dismiss it.
            mChooseImageDialogFragment = ChooseImageDialogFragment.newInstance(
                images = arrayListOf(),
                cropEnable = EnumEnableCropImage.IMAGE_NO_COMMENT.type,
                navigateScreen = EnumImageCropScreen.SCREEN_ADD_TASK.navigateScreen
            )
            mChooseImageDialogFragment?.setDoneConsumer(ChooseImageDoneCallback(this))
            mChooseImageDialogFragment?.show(parentFragmentManager, null)
        }
    }

    private fun selectDueDate() {
        // With no range yet, the dialog starts from an empty RangeDateTimeEntity.
        FormDateDialog().setCurrentTimeSelected(taskItem.timeRange ?: vn.com.cyretro.tms.entity.RangeDateTimeEntity())
            .setConsumer { dateValue, selectType ->
                taskItem.timeRange = dateValue
                // A single date clears any start date left on the task.
                if (selectType == ESelectDateType.SINGLE_DATE) {
                    taskItem.startDate = null
                }
                setViewDueDate()
            }.show(parentFragmentManager)
    }

    private fun selectDueDateForSubTask(item: TaskDetailEntity?, adapterPos: Int) {
        FormDateDialog().setCurrentTimeSelected(item?.timeRange ?: vn.com.cyretro.tms.entity.RangeDateTimeEntity())
            .setConsumer(DueDateRangeSelector(item, this, adapterPos))
            .show(parentFragmentManager)
    }

    private fun projectMembers(): ArrayList<Member> {
        // With no project known, the dialogs get an empty list.
        val projectID = taskItem.project?.projectID ?: taskItem.projectID ?: return arrayListOf()
        return MISACommon.cloneMemberList(hasMapUsersOfProject[projectID] ?: arrayListOf()) ?: arrayListOf()
    }

    private fun cacheProjectMembers(users: ArrayList<Member>?) {
        val projectID = taskItem.project?.projectID ?: taskItem.projectID ?: return
        // A null list keeps what was cached before.
        if (users != null) hasMapUsersOfProject[projectID] = users
    }

    private fun selectImplementer() {
        // The assigner of a copy is fixed when the project does not let the user change it.
        if (!isAllowChangeAssigner && isAutomationLock) {
            showToastError(getString(R.string.no_permission))
            return
        }
        ImplementAndRelateDialog().apply {
            setChooseImplementerMode(true)
            setTaskDetail(taskItem)
            setListMember(projectMembers())
            setCurrentMember(taskItem.assignee)
            setProjectId(taskItem.project?.projectID ?: taskItem.projectID)
            setRelatePeopleList(currentRelatePeople)
            // Picking an assignee redraws the implementer row. Related people picked in the same
            // dialog are kept as well.
            setSelectImplementerConsumer { member ->
                taskItem.assignee = member
                setUpViewImplementer()
            }
            setSelectRelatePeopleConsumer { people ->
                this@DialogAddDraftTask.currentRelatePeople = people
                setRelatePeopleView(people)
            }
            setGetListMemberSuccess { users -> cacheProjectMembers(users) }
        }.show(parentFragmentManager)
    }

    private fun selectImplementerForSubTask(item: TaskDetailEntity?, adapterPos: Int) {
        ImplementAndRelateDialog().apply {
            setChooseImplementerMode(true)
            setTaskDetail(item)
            setListMember(projectMembers())
            // The sub-task's current assignee is rebuilt from its flat id and name fields.
            setCurrentMember(Member(userID = item?.assigneeID, fullName = item?.assigneeName))
            setProjectId(taskItem.project?.projectID ?: taskItem.projectID)
            setRelatePeopleList(item?.peopleRelate)
            setSelectImplementerConsumer(AssigneeSelectCallback(item, this@DialogAddDraftTask, adapterPos))
            setSelectRelatePeopleConsumer(PeopleRelateCallback(item))
            setGetListMemberSuccess { users -> cacheProjectMembers(users) }
        }.show(parentFragmentManager)
    }

    private fun selectRelatePeople() {
        ImplementAndRelateDialog().apply {
            setChooseImplementerMode(false)
            setTaskDetail(taskItem)
            setListMember(projectMembers())
            setCurrentMember(taskItem.assignee)
            setRelatePeopleList(currentRelatePeople)
            setProjectId(taskItem.project?.projectID ?: taskItem.projectID)
            setSelectRelatePeopleConsumer {
                currentRelatePeople = it
                setRelatePeopleView(it)
            }
            setSelectImplementerConsumer {
                taskItem.assignee = it
                setUpViewImplementer()
            }
            setGetListMemberSuccess { users -> cacheProjectMembers(users) }
        }.show(parentFragmentManager)
    }

    private fun showChooseProject() {
        DialogChooseProjectV2().also { dialog ->
            dialog.setCurrentProject(taskItem.project)
            dialog.setConsumer { project ->
                taskItem.project = project
                // A new project invalidates the column, the assignee, the related people and the
                // sub-task assignees, so all are cleared before the rows are redrawn.
                taskItem.projectID = project?.projectID
                taskItem.projectName = project?.projectName
                taskItem.departmentID = project?.departmentID
                taskItem.kanbanItem = null
                taskItem.assignee = null
                currentRelatePeople = null
                subTaskAdapter.clearAssignMembers()
                subTaskAdapter.notifyDataSetChanged()
                setRelatePeopleView(ArrayList())
                setUpViewImplementer()
                setUpViewProject()
                // The new project's columns reach onSuccessKanbanProject, which picks the first
                // column because none is kept now.
                mPresenter.getKanbanByProjectId(project?.projectID)
                mPresenter.getAutomationLockSetting(project?.projectID)
                // Custom fields are redrawn for the new project, or hidden when it has none.
                checkProjectCustomField()
            }.show(parentFragmentManager, null)
        }
    }

    private fun createTask() {
        try {
            // The automation flag goes to the presenter as well as onto the task below.
            mPresenter.automationKanbanSetting = kanbanAutoSetting
            // Each value from the project object wins; the plain field is kept when no project
            // object is set.
            taskItem.departmentID = taskItem.project?.departmentID ?: taskItem.departmentID
            taskItem.projectID = taskItem.project?.projectID ?: taskItem.projectID
            taskItem.projectName = taskItem.project?.projectName ?: taskItem.projectName
            taskItem.kanbanID = taskItem.kanbanItem?.kanbanID
            taskItem.kanbanName = taskItem.kanbanItem?.columnName
            taskItem.kanbanSortOrder = 1
            taskItem.automation = kanbanAutoSetting
            taskItem.taskName = requireView().findViewById<EditText>(R.id.edtTaskName).text.toString()
            // The description is taken as HTML with its line breaks removed.
            taskItem.description = requireView().findViewById<AREditor>(R.id.avDesc).mAre.html?.replace("\n", "")
            setupDueDateForTask(taskItem)
            // Each value takes the permissions of its field's config; a value whose field is not
            // shown gets null.
            listCustomFieldWithDataForUpdate?.forEach { update ->
                update.permissions = listConfigCustomViewForDisplay.firstOrNull {
                    it.customFieldID == update.customFieldID
                }?.permissions
            }
            if (!listCustomFieldWithDataForUpdate.isNullOrEmpty()) {
                // Set only when there are values; otherwise customFieldValue keeps what it had.
                taskItem.customFieldValue = Gson().toJson(listCustomFieldWithDataForUpdate)
            }
            // The last row's typed text is used only when it is not empty, so a stored name is not
            // wiped.
            subTaskAdapter.getItems()?.lastOrNull()?.let { last ->
                last.editText?.text?.toString()?.takeIf { it.isNotEmpty() }?.let { last.taskName = it }
            }
            // Rows with a blank name are not sent, such as the empty row left by addSubTask.
            val subTasks = subTaskAdapter.getItems()?.filter { !it?.taskName.isNullOrBlank() }
                ?.let { ArrayList(it) }
            mPresenter.createTask(
                taskItem,
                subTasks,
                fileAdapter.getItems(),
                currentRelatePeople,
                false
            )
        } catch (e: Exception) {
            MISACommon.handleException(e)
        }
    }
    //endregion

    //region views drawn from the task
    private fun setRelatePeopleView(list: ArrayList<Member>?) {
        requireView().findViewById<LinearLayout>(R.id.lnRelate).visibility =
            if (list.isNullOrEmpty()) View.GONE else View.VISIBLE
        adapterPeopleRelate?.setNewData(list)
    }

    private fun setUpViewImplementer() {
        val root = requireView()
        val assignee = taskItem.assignee
        // A null assignee shows the implementer prompt, while MEMBER_NOTHING shows the unassign
        // label.
        if (assignee == null || assignee.type == EMemberType.MEMBER_NOTHING.code) {
            root.findViewById<RelativeLayout>(R.id.rlImplementer).gone()
            root.findViewById<RelativeLayout>(R.id.rlImplementerNoData).visible()
            root.findViewById<TextView>(R.id.tvImplementerNoData).text =
                getString(if (assignee == null) R.string.implementer else R.string.unassign)
        } else {
            root.findViewById<RelativeLayout>(R.id.rlImplementer).visible()
            root.findViewById<RelativeLayout>(R.id.rlImplementerNoData).gone()
            root.findViewById<TextView>(R.id.tvImplementer).text = assignee.fullName ?: ""
            root.findViewById<TextView>(R.id.tvTitleImplementer).text = getString(R.string.implementer)
            root.findViewById<AvatarView>(R.id.avAvatar).setTextAvatar(
                assignee.fullName,
                MISACommon.getUserAvatarColor(Member(userID = assignee.userID), mActivity)
            ).setAvatarFromId(assignee.userID)
        }
    }

    private fun setUpViewProject() {
        val root = requireView()
        if (taskItem.project == null) {
            root.findViewById<LinearLayout>(R.id.llProject).gone()
            root.findViewById<RelativeLayout>(R.id.rlProjectNoData).visible()
        } else {
            root.findViewById<LinearLayout>(R.id.llProject).visible()
            root.findViewById<RelativeLayout>(R.id.rlProjectNoData).gone()
            root.findViewById<TextView>(R.id.tvProject).text = taskItem.project?.projectName ?: ""
            val ivProject = root.findViewById<AppCompatImageView>(R.id.ivProject)
            // An archived project shows the archive icon as the background, with the image
            // cleared.
            if (taskItem.project?.isProjectArchive == true) {
                ivProject.setImageResource(0)
                ivProject.setBackgroundResource(R.drawable.ic_luutru_chitiet)
            } else {
                Glide.with(mActivity)
                    .load(taskItem.project?.icon?.let { MISACommon.getLinkIcon(it) })
                    .placeholder(R.drawable.ic_project_24)
                    .into(ivProject)
            }
        }
        // The column label is set in both branches, with a prompt when no column is chosen.
        root.findViewById<TextView>(R.id.tvProjectStatus).text =
            taskItem.kanbanItem?.columnName ?: getString(R.string.select_task_group)
    }

    private fun setViewDueDate() {
        val root = requireView()
        val range = taskItem.timeRange
        // With no end date, no due date is shown, even when a start date is set.
        if (range?.endDate == null) {
            root.findViewById<RelativeLayout>(R.id.rlDueDateNoData).visible()
            root.findViewById<RelativeLayout>(R.id.rlDueDate).gone()
            return
        }
        val builder = StringBuilder()
        // The text is built as "start - end", and each hour is added only when it was picked, e.g.
        // dd/MM/yyyy HH:mm - dd/MM/yyyy. Without a start day, only the end appears.
        range.startDate?.let {
            builder.append(DateTimeUtil.convertDateToString(it.time, "dd/MM/yyyy"))
            if (range.isSelectStartHour) {
                builder.append(" ").append(MISACommon.getTextHourFormat(range.startHour, range.startMinutes))
            }
            builder.append(" - ")
        }
        builder.append(DateTimeUtil.convertDateToString(range.endDate?.time, "dd/MM/yyyy"))
        if (range.isSelectEndHour) {
            builder.append(" ").append(MISACommon.getTextHourFormat(range.endHour, range.endMinutes))
        }
        root.findViewById<TextView>(R.id.tvDueDate).text = builder
        root.findViewById<RelativeLayout>(R.id.rlDueDateNoData).gone()
        root.findViewById<RelativeLayout>(R.id.rlDueDate).visible()
    }

    private fun setTagView() {
        // Null and empty names are skipped, so tags "A", "" and "B" show as "A, B". With none
        // left, the add prompt is shown in grey.
        val names = taskItem.listTags?.mapNotNull { it?.tagName }?.filter { it.isNotEmpty() }
        val tvTagNames = requireView().findViewById<TextView>(R.id.tvTagNames)
        if (names.isNullOrEmpty()) {
            tvTagNames.text = getString(R.string.add_tag)
            tvTagNames.setTextColor(ContextCompat.getColor(mActivity, R.color.textGray))
        } else {
            tvTagNames.text = names.joinToString(", ")
            tvTagNames.setTextColor(ContextCompat.getColor(mActivity, R.color.textBlack))
        }
    }

    private fun setKanbanAuto() {
        val settings = taskItem.kanbanItem?.kanbanSettings
        // Any settings at all on the column give 1; a missing column gives 0.
        kanbanAutoSetting = if (settings.isNullOrEmpty()) 0 else 1
    }

    /**
     * Shows the custom fields of the task's project, taken from the project list the presenter
     * loaded, with the copied values when CUSTOM_FIELD_DATA was chosen.
     */
    private fun checkProjectCustomField() {
        val projectID = taskItem.project?.projectID ?: taskItem.projectID
        // Looks for the task's project in every department's project list loaded by the presenter.
        val project = listDepartmentAndProjects?.flatMap { it.listProject ?: arrayListOf() }
            ?.firstOrNull { it?.projectID == projectID }
        val fields = project?.projectCustomField
        if (fields.isNullOrEmpty()) {
            listCustomFieldWithDataForUpdate?.clear()
            requireView().findViewById<LinearLayout>(R.id.frCustomField).gone()
            return
        }
        // Copied values are used only when CUSTOM_FIELD_DATA was chosen; otherwise the fields
        // start empty.
        val copiedValues = if (isChosen(ECloneTask.CUSTOM_FIELD_DATA)) mPresenter.taskCloneDetail?.customFieldValue else null
        updateCustomFieldDraft(fields, copiedValues)
    }
    //endregion

    //region IAddTaskView
    override fun getDetailSuccess(isFirstLoad: Boolean) {
        try {
            // Nothing is copied until the source detail is loaded.
            val source = mPresenter.taskCloneDetail ?: return
            // The copy is owned by the current user, which also lets checkPermissionTask pass from
            // here on.
            taskItem.ownerID = userLogin.userID
            if (isChosen(ECloneTask.DESCRIPTION)) {
                taskItem.description = source.description
                // The editor shows the copied HTML, and taskItem stores it too.
                requireView().findViewById<AREditor>(R.id.avDesc).mAre.fromHtml(source.description ?: "")
            }
            if (isChosen(ECloneTask.IMPORTANCE)) {
                taskItem.markImportance = source.markImportance
            }
            // The assignee is copied only when the source has one.
            if (isChosen(ECloneTask.IMPLEMENTER) && source.assigneeID != null) {
                taskItem.assignee = Member(userID = source.assigneeID, fullName = source.assigneeName, email = source.assigneeEmail)
                setUpViewImplementer()
            }
            if (isChosen(ECloneTask.PERSON_INVOLVED)) {
                currentRelatePeople = source.peopleRelate
                setRelatePeopleView(currentRelatePeople)
            }
            if (isChosen(ECloneTask.DEADLINE)) {
                taskItem.startDate = source.startDate
                taskItem.endDate = source.endDate
                taskItem.isSelectStartTime = source.isSelectStartTime
                taskItem.isSelectEndTime = source.isSelectEndTime
                taskItem.timeRange = source.timeRange
                setViewDueDate()
            }
            if (isChosen(ECloneTask.REMIND)) {
                taskItem.reminderTime = source.reminderTime
                taskItem.reminderType = source.reminderType
                taskItem.remindTimeBeforeDeadline = source.remindTimeBeforeDeadline
            }
            if (isChosen(ECloneTask.TAG)) {
                taskItem.listTags = source.listTags
                setTagView()
            }
            // An empty source checklist leaves the list as it is; a null parse result gives an
            // empty list.
            if (isChosen(ECloneTask.CHECKLIST) && !source.checkList.isNullOrEmpty()) {
                val items: ArrayList<TaskChecklistEntity>? = MISACommon.convertJsonToList(
                    source.checkList ?: "",
                    object : TypeToken<ArrayList<TaskChecklistEntity>>() {}.type
                )
                checkListAdapter.setData(items ?: arrayListOf())
                checkListAdapter.notifyDataSetChanged()
            }
            if (isChosen(ECloneTask.ATTACHMENT)) {
                val files = source.attachFiles ?: arrayListOf()
                // Files of the source are on the server already: they keep their file IDs and are
                // attached to the new task when it is saved.
                files.forEach { file ->
                    if (file.saveFileObject == null && file.fileId != null) {
                        file.saveFileObject = DataUploadFileEntity(fileName = file.fileName, fileID = file.fileId)
                    }
                }
                fileAdapter.addAll(files)
                checkVisibleLayoutAttachment()
            }
            if (draftTask?.isCheckTaskChild == true) {
                val chosen = draftTask?.mListChildSubTaskID ?: arrayListOf()
                val children: ArrayList<TaskDetailEntity>? = source.taskChilds?.let {
                    MISACommon.convertJsonToList(it, object : TypeToken<ArrayList<TaskDetailEntity>>() {}.type)
                }
                // An empty choice list copies every child; choosing ids [5, 9] keeps only those
                // two. Each copy keeps the child's name, assignee and dates but takes the new
                // task's project.
                children?.filter { chosen.isEmpty() || chosen.contains(it.taskID) }?.forEach { child ->
                    val copy = TaskDetailEntity.createDefaultTask()
                    copy.taskName = child.taskName
                    copy.projectID = taskItem.projectID
                    copy.assigneeID = child.assigneeID
                    copy.assigneeName = child.assigneeName
                    copy.assigneeEmail = child.assigneeEmail
                    copy.startDate = child.startDate
                    copy.endDate = child.endDate
                    subTaskAdapter.addItem(copy)
                }
                // The sub-task section is shown only when at least one sub-task is listed.
                if (subTaskAdapter.itemCount > 0) {
                    requireView().findViewById<LinearLayout>(R.id.rlSubTask).visible()
                }
            }
            // Runs again here so the copied values apply whichever of the source detail and the
            // project list arrives last.
            checkProjectCustomField()
        } catch (ex: Exception) {
            MISACommon.handleException(ex)
        }
    }

    /**
     * Runs after the new task is saved: the chosen parts that are not part of the task itself are
     * written to it.
     */
    override fun checkUpdateListChoose() {
        try {
            val newTaskID = mPresenter.taskID
            // Tags are sent whenever the task has any, whether copied or added by hand; the
            // checklist below works the same way.
            if (!taskItem.listTags.isNullOrEmpty()) {
                mPresenter.updateTag(ArrayList(taskItem.listTags!!.filterNotNull()))
            }
            val checkList = checkListAdapter.data?.filterNotNull()
            if (!checkList.isNullOrEmpty()) {
                mPresenter.updateTaskChecklist(ArrayList(checkList))
            }
            if (isChosen(ECloneTask.REPEAT) && repeatEntity != null) {
                // The rule is moved to the new task and its id is cleared, so it is saved as a new
                // rule.
                repeatEntity?.taskID = newTaskID
                repeatEntity?.taskRepeatID = null
                mPresenter.updateRepeat(repeatEntity)
            }
            if (!listCustomFieldWithDataForUpdate.isNullOrEmpty()) {
                // Custom values also go out as a separate update once the task exists.
                mPresenter.updateField(UpdateCustomFieldParam(Gson().toJson(listCustomFieldWithDataForUpdate)))
            }
        } catch (ex: Exception) {
            MISACommon.handleException(ex)
        }
    }

    /**
     * Each follow-up request calls this when it ends; once none is pending the new task is opened
     * and this screen closes.
     */
    override fun onSuccessAll() {
        try {
            // Returns while any request is still pending, so only the last one to finish goes on.
            if (mPresenter.countApi > 0) return
            hideDialogLoading()
            if (!isStartDetailTask) {
                isStartDetailTask = true
                context?.let {
                    AloneFragmentActivity.with(it)
                        .parameters(TaskDetailFragment.newBundle(mPresenter.taskID))
                        .start(TaskDetailFragment::class.java)
                }
                // The activity that holds this form finishes once the new task has been opened.
                mActivity.finish()
            }
        } catch (e: Exception) {
            MISACommon.handleException(e)
        }
    }

    override fun onSuccessCustomField(listDepartmentAndProjects: ArrayList<DataDepartmentEntity>?) {
        this.listDepartmentAndProjects = listDepartmentAndProjects
        // Runs again so the fields match the current project now that the list is loaded.
        checkProjectCustomField()
    }

    override fun onFailCustomField() {
        // A failed load hides the custom field section.
        requireView().findViewById<LinearLayout>(R.id.frCustomField).gone()
    }

    override fun onSuccessKanbanProject(dataKanbanItems: ArrayList<KanbansItem>) {
        try {
            taskItem.project?.kanbans = dataKanbanItems
            // Each loaded column gets the settings of the column with the same kanbanID from the
            // clone screen, or null when none matches.
            dataKanbanItems.forEach { item ->
                item.kanbanSettings = kabansSetting.firstOrNull { it.kanbanID == item.kanbanID }?.kanbanSettings
            }
            // The column chosen on the clone screen is kept when it belongs to this project.
            taskItem.kanbanItem = dataKanbanItems.firstOrNull { it.kanbanID == taskItem.kanbanItem?.kanbanID }
                ?: dataKanbanItems.firstOrNull()
            // With no columns loaded, the task has no column and the label shows the prompt.
            taskItem.kanbanName = taskItem.kanbanItem?.columnName
            setUpViewProject()
            // The automation flag follows the chosen column's settings.
            setKanbanAuto()
        } catch (e: Exception) {
            MISACommon.handleException(e)
        }
    }

    override fun updateCustomFieldDraft(listCustomField: MutableList<CustomField>, customFieldValue: String?) {
        try {
            // The lists are cleared and refilled in place, because the adapter keeps its reference
            // to listConfigCustomViewForDisplay.
            listCustomFieldItemInList?.clear()
            listCustomFieldWithDataForUpdate?.clear()
            listConfigCustomViewForDisplay.clear()
            // Only fields marked to show are listed; a null isShow counts as hidden.
            listConfigCustomViewForDisplay.addAll(listCustomField.filter { it.isShow == true })
            customFieldValue?.let {
                val saved: ArrayList<CustomFieldUpdate>? = MISACommon.convertJsonToList(
                    it, object : TypeToken<ArrayList<CustomFieldUpdate>>() {}.type
                )
                // The copied values replace the update list, and each value is also written into
                // its field so that its row shows it.
                listCustomFieldWithDataForUpdate = saved ?: arrayListOf()
                saved?.forEach { update ->
                    listCustomField.firstOrNull { field -> field.customFieldID == update.customFieldID }
                        ?.customFieldValue = update.taskValue
                }
            }
            // Highest listPosition first, so positions 1, 3, 2 show as 3, 2, 1.
            listConfigCustomViewForDisplay.sortByDescending { it.listPosition }
            requireView().findViewById<LinearLayout>(R.id.frCustomField).visibility =
                if (listConfigCustomViewForDisplay.isEmpty()) View.GONE else View.VISIBLE
            customFieldAdapter.notifyDataSetChanged()
        } catch (ex: Exception) {
            MISACommon.handleException(ex)
        }
    }

    override fun onSuccessGetAutomationLockSetting(isAutomationLock: Boolean?) {
        // A null setting counts as not locked.
        this.isAutomationLock = isAutomationLock == true
    }

    override fun onGetTaskFail() {
        hideDialogLoading()
    }

    override fun onNoPermission() {
        // The message is shown first, then the activity closes, because the copy cannot be made.
        showToastError(getString(R.string.error_no_permission_for_task))
        mActivity.finish()
    }

    override fun errorPersonal() {
        showToastError(getString(R.string.error_personal))
        mActivity.finish()
    }

    override fun getRepeatSuccess(entity: TaskRepeatEntity?) {
        repeatEntity = entity
    }

    override fun allowChangeAssigner(isAllowChangeAssigner: Boolean) {
        this.isAllowChangeAssigner = isAllowChangeAssigner
    }

    override fun onSuccessLicenseUpload(responseLicense: ResponseLicenseEntity) {
        try {
            // Without data, no dialog is shown.
            DialogMessageAlertLicense.newInstance(responseLicense.data ?: return).show(parentFragmentManager)
        } catch (e: Exception) {
            MISACommon.handleException(e)
        }
    }

    override fun showToastError(error: String?) {
        MISACommon.showToastError(mActivity, error ?: "", 0)
    }

    override fun showDialogLoading() {
        mActivity.showDialogLoading()
    }

    override fun hideDialogLoading() {
        mActivity.hideDialogLoading()
    }
    //endregion

    //region events
    @Subscribe
    fun onAddTagEvent(event: AddTagEvent) {
        val tag: TaskTagEntity = event.tag ?: return
        if (event.isAdd) {
            // A tag already listed with the same tagID is not added twice.
            if (taskItem.listTags?.any { it?.tagID == tag.tagID } != true) taskItem.addTag(tag)
        } else {
            // Removal matches by tagID.
            taskItem.listTags = taskItem.listTags?.filter { it?.tagID != tag.tagID }?.let { ArrayList(it) }
        }
        // The tag row is redrawn on the main thread, since the event may be delivered on the
        // thread that posted it.
        Handler(Looper.getMainLooper()).post { setTagView() }
    }

    @Subscribe
    fun onUploadImageCropSuccess(event: EventCropImageByAddTaskScreen) {
        event.arrFileFolder?.let { onChooseImageDone(it) }
        // When the crop started from the gallery picker, the picker is dismissed as well.
        if (event.typeScreen == EnumCropByTypeScreen.FROM_GALLERY.type) {
            mChooseImageDialogFragment?.dismissAllowingStateLoss()
        }
    }

    @Subscribe
    fun uploadImageByTakeCameraSuccess(event: EvenTakePictureDontCrop) {
        // Events meant for other screens are ignored.
        if (event.navigateScreen == EnumImageCropScreen.SCREEN_ADD_TASK.navigateScreen) {
            event.fileModel?.let { addAndUploadFile(it) }
        }
    }

    @Subscribe
    fun onTakePictureAgain(event: EventTakePictureAgain) {
        if (event.navigateScreen == EnumImageCropScreen.SCREEN_ADD_TASK.navigateScreen) {
            MISACommon.hideSoftKeyboard(mActivity)
            // Taking the picture again repeats the camera flow started from processOpenFile.
            mActivity.requestPermissionCamerasOrFile(OpenCameraAction(this))
        }
    }
    //endregion

    override fun onDestroy() {
        super.onDestroy()
        // Unregisters only when registered, matching the check in initView.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this)
        }
    }
}
