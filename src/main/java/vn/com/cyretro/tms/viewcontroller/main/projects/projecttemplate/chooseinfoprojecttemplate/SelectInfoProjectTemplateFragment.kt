/*
 * Shows a checklist of project template parts and turns the ticked rows into the duplicate option
 * code lists on the project before opening AddProjectTempFragment. initView loads the rows from
 * the presenter, seeds the code lists from the current ticks, binds the list, wires the continue
 * button and requests role areas and user info. An OnSuccessUserInfo event can then re-tick the
 * rows from the user's saved JSON option. The row consumer keeps dependent task rows consistent,
 * and the continue handler rebuilds both code lists from scratch. EventBus registration is tied to
 * onAttach and onDetach so the subscriber only receives events while attached.
 */
package vn.com.cyretro.tms.viewcontroller.main.projects.projecttemplate.chooseinfoprojecttemplate

import android.content.Context
import android.graphics.Color
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import com.drakeet.multitype.MultiTypeAdapter
import de.greenrobot.event.EventBus
import de.greenrobot.event.Subscribe
import kotlinx.android.synthetic.main.fragment_select_info_project_template.*
import vn.com.cyretro.tms.AloneFragmentActivity
import vn.com.cyretro.tms.R
import vn.com.cyretro.tms.base.fragment.BaseFragment
import vn.com.cyretro.tms.common.MISACommon
import vn.com.cyretro.tms.entity.CreateProjectFromTemplateEntity
import vn.com.cyretro.tms.entity.RoleAreaEntity
import vn.com.cyretro.tms.entity.project.EProjectTemp
import vn.com.cyretro.tms.entity.project.ETaskTemp
import vn.com.cyretro.tms.entity.project.Project
import vn.com.cyretro.tms.entity.project.SelectProjectTempEntity
import vn.com.cyretro.tms.eventbus.OnSuccessUserInfo
import vn.com.cyretro.tms.extension.onClick
import vn.com.cyretro.tms.viewcontroller.main.projects.projecttemplate.addprojecttemp.AddProjectTempFragment
import vn.com.cyretro.tms.viewcontroller.main.projects.projecttemplate.holder.SelectProjectTempViewHolder

class SelectInfoProjectTemplateFragment :
    BaseFragment<SelectInfoProjectTemplatePresenter>(),
    ISelectInfoProjectTemplateContact.ISelectInfoProjectTemplateView {
    /**
     * Project being templated; its two duplicate option lists are filled here and it is passed on
     * unchanged otherwise.
     */
    var project: Project? = null
    /**
     * Rows shown in the list; the adapter holds this same list object, so ticks changed here
     * appear after notifyDataSetChanged.
     */
    var items: ArrayList<SelectProjectTempEntity> = arrayListOf()
    var adapter: MultiTypeAdapter = MultiTypeAdapter()
    var selectProjectTempViewHolder: SelectProjectTempViewHolder = SelectProjectTempViewHolder()
    /**
     * Starts true, so the checklist and description codes are added on continue unless the base
     * detail row is unticked.
     */
    var isEnableTaskBaseDetail: Boolean? = true
    /**
     * Role areas from the presenter, forwarded to AddProjectTempFragment on continue.
     */
    var listRole: ArrayList<RoleAreaEntity>? = arrayListOf()

    override fun getPresenter(): SelectInfoProjectTemplatePresenter {
        return SelectInfoProjectTemplatePresenter(this, getCompositeDisposable())
    }

    /**
     * Khởi tạo một giá trị mặc định cho việc select duplicate
     */
    private fun initDefaultDuplicate() {
        try {
            // Lists are only created when null or empty, so existing codes stay and new codes are
            // appended after them.
            if (project?.duplicateProjectOption.isNullOrEmpty()) {
                project?.duplicateProjectOption = arrayListOf()
            }
            if (project?.duplicateProjectTaskOption.isNullOrEmpty()) {
                project?.duplicateProjectTaskOption = arrayListOf()
            }
            // Unlike the continue handler, the Task row's own code is not added here, only the
            // codes of its ticked sub-tasks.
            items.forEach { itemProject ->
                if (itemProject.codeProject == EProjectTemp.Task) {
                    if (itemProject.isSelect == true) {
                        itemProject.taskList?.forEach { itemTask ->
                            if (itemTask.isSelect == true) {
                                itemTask.codeTask?.let {
                                    project?.duplicateProjectTaskOption?.add(it.code)
                                }
                            }
                        }
                    }
                } else if (itemProject.isSelect == true) {
                    itemProject.codeProject?.let {
                        project?.duplicateProjectOption?.add(it.code)
                    }
                }
            }
        } catch (ex: Exception) {
            MISACommon.handleException(ex)
        }
    }

    /**
     * Khởi tạo sự kiện
     */
    private fun initListener() {
        try {
            tvContinues.onClick {
                // Both lists are reset on every tap so repeated taps after going back never keep
                // stale codes.
                project?.duplicateProjectOption = arrayListOf()
                project?.duplicateProjectTaskOption = arrayListOf()
                items.forEach { itemProject ->
                    when {
                        itemProject.isSelect == true -> {
                            when {
                                itemProject.codeProject == EProjectTemp.Task -> {
                                    // add code dự án con task
                                    project?.duplicateProjectOption?.add(EProjectTemp.Task.code)
                                    itemProject.taskList?.forEach { itemTask ->
                                        if (itemTask.isSelect == true) {
                                            itemTask.codeTask?.let {
                                                // TaskBaseDetail is never sent as a code; when
                                                // isEnableTaskBaseDetail is true it is replaced by
                                                // the checklist and description codes added below.
                                                if (it.code != ETaskTemp.TaskBaseDetail.code) {
                                                    project?.duplicateProjectTaskOption?.add(it.code)
                                                }
                                            }
                                        } else {
                                            itemTask.codeTask?.let {
                                                project?.duplicateProjectTaskOption?.remove(it.code)
                                            }
                                        }
                                    }
                                }
                                // Adds a project code only when it is not already present, which
                                // prevents duplicates within one pass.
                                project?.duplicateProjectOption?.firstOrNull { it == itemProject.codeProject?.code } == null -> {
                                    // add code dự án con
                                    itemProject.codeProject?.let {
                                        project?.duplicateProjectOption?.add(
                                            it.code
                                        )
                                    }
                                }
                                else -> {
                                }
                            }
                        }
                        itemProject.codeProject == EProjectTemp.Task -> {
                            // An unticked Task row drops the whole task list, so the later add
                            // calls through ?. do nothing and no task codes are sent.
                            project?.duplicateProjectTaskOption = null
                        }
                        else -> {
                            itemProject.codeProject?.let {
                                project?.duplicateProjectOption?.remove(
                                    it.code
                                )
                            }
                        }
                    }
                }

                // Example: base detail ticked and Task ticked with only the assignee sub-task
                // ticked gives the assignee code plus TaskChecklist and TaskDescription.
                if (isEnableTaskBaseDetail == true) {
                    project?.duplicateProjectTaskOption?.add(ETaskTemp.TaskChecklist.code)
                    project?.duplicateProjectTaskOption?.add(ETaskTemp.TaskDescription.code)
                }
                (mActivity as? AloneFragmentActivity)?.addFragment(
                    AddProjectTempFragment.newInstance(
                        project,
                        listRole
                    )
                )
            }
        } catch (ex: Exception) {
            MISACommon.handleException(ex)
        }
    }

    /**
     * Khởi tạo recyclerview
     */
    private fun initRecyclerview() {
        try {
            // set layout manager
            rvProjectTemplate.layoutManager = LinearLayoutManager(context)
            // Row sizes do not change the RecyclerView size, so item updates skip a full relayout.
            rvProjectTemplate.setHasFixedSize(true)
            // set adapter
            adapter.register(SelectProjectTempEntity::class.java, selectProjectTempViewHolder)
            // Must run after initView assigns items; otherwise the adapter keeps the earlier empty
            // list.
            adapter.items = items
            adapter.notifyDataSetChanged()
            rvProjectTemplate.adapter = adapter
            selectProjectTempViewHolder.setConsumer { selectProjectTemp ->
                if (selectProjectTemp.isProject == true) {
                    // Only the Members row can disable the dependent task options. A tap on any
                    // other project row keeps the current state of the Members row.
                    val isEnable =
                        if (selectProjectTemp.codeProject == EProjectTemp.Members) selectProjectTemp.isSelect
                            ?: false
                        else items.firstOrNull { it.codeProject == EProjectTemp.Members }?.isSelect ?: true

                    // Without a Task row there is nothing to enable or disable, so the list is
                    // only redrawn.
                    val task = items.firstOrNull { it.codeProject == EProjectTemp.Task }
                    if (task == null) {
                        adapter.notifyDataSetChanged()
                        return@setConsumer
                    }
                    // Example: unticking Members gives isEnable false, so TaskRelevant, TaskRepeat
                    // and TaskAssignee become disabled and unticked; ticking it again enables them
                    // but leaves them unticked.
                    task.taskList?.forEach { select ->
                        if (select.codeTask == ETaskTemp.TaskRelevant) {
                            select.isEnable = isEnable
                            if (!isEnable) {
                                select.isSelect = isEnable
                            }
                        }
                        if (select.codeTask == ETaskTemp.TaskRepeat) {
                            select.isEnable = isEnable
                            if (!isEnable) {
                                select.isSelect = isEnable
                            }
                        }
                        if (select.codeTask == ETaskTemp.TaskAssignee) {
                            select.isEnable = isEnable
                            if (!isEnable) {
                                select.isSelect = isEnable
                            }
                            // Repeat depends on assignee, so an unticked assignee also unticks
                            // repeat.
                            if (select.isSelect == false) {
                                task.taskList?.firstOrNull { it.codeTask == ETaskTemp.TaskRepeat }
                                    ?.let {
                                        it.isSelect = false
                                    }
                            }
                        }
                    }
                } else {
                    // Only the base detail row changes isEnableTaskBaseDetail; a null isSelect
                    // counts as false.
                    if (selectProjectTemp.codeTask == ETaskTemp.TaskBaseDetail) {
                        isEnableTaskBaseDetail = selectProjectTemp.isSelect == true
                    }
                    if (selectProjectTemp.codeTask == ETaskTemp.TaskAssignee) {
                        // Remind needs an assignee, so unticking assignee unticks remind.
                        if (selectProjectTemp.isSelect == false) {
                            val taskProject =
                                items.firstOrNull { it.codeProject == EProjectTemp.Task }
                            taskProject?.taskList?.firstOrNull { it.codeTask == ETaskTemp.TaskRemind }
                                ?.let {
                                    it.isSelect = false
                                }
                        }
                    }
                    // Remind also needs a finish date, so unticking it unticks remind too.
                    if (selectProjectTemp.codeTask == ETaskTemp.TaskFinishDate) {
                        if (selectProjectTemp.isSelect == false) {
                            val task = items.firstOrNull { it.codeProject == EProjectTemp.Task }
                            if (task == null) {
                                adapter.notifyDataSetChanged()
                                return@setConsumer
                            }
                            task.taskList?.firstOrNull { it.codeTask == ETaskTemp.TaskRemind }
                                ?.let {
                                    it.isSelect = false
                                }
                        }
                    }
                }
                // Redraws every row, because one tap can change the enabled and ticked state of
                // several other rows.
                adapter.notifyDataSetChanged()
            }
        } catch (ex: Exception) {
            MISACommon.handleException(ex)
        }
    }

    /**
     * Khởi tạo giá trị mặc định cho fragment
     */
    override fun initView(view: View) {
        try {
            // Sets the status bar color of the host activity, which stays changed after this
            // screen closes.
            mActivity.window.statusBarColor = Color.WHITE
            // A missing context yields an empty list, so the screen shows no rows.
            items = context?.let { mPresenter.getDataProject(it) } ?: arrayListOf()
            // Seeding must follow loading items, because the codes are read from their ticks.
            initDefaultDuplicate()
            tvNameProjectTemp.text = project?.projectName
            initRecyclerview()
            initListener()
            // A null project ID is passed on as is; the result arrives in onSuccessGetRoleArea.
            mPresenter.callServiceGetRoleArea(project?.projectID)
            // Requests user info; the OnSuccessUserInfo subscriber below handles that event type.
            MISACommon.getServiceUserInfo()
            ivBack.setOnClickListener {
                mActivity.onBackPressed()
            }
        } catch (ex: Exception) {
            MISACommon.handleException(ex)
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Registered on attach and removed on detach so the subscriber never fires for a detached
        // fragment.
        EventBus.getDefault().register(this)
    }

    override fun onDetach() {
        super.onDetach()
        EventBus.getDefault().unregister(this)
    }

    /**
     * Lấy về danh sách phân vùng
     */
    override fun onSuccessGetRoleArea(listData: ArrayList<RoleAreaEntity>?) {
        try {
            // Stored before the index access, so listRole is kept even when get(1) throws for a
            // list with fewer than two entries and the catch handles it.
            listRole = listData
            // Marks the entry at index 1 as checked; the same list object is later passed to
            // AddProjectTempFragment.
            listData?.get(1)?.apply {
                isCheck = true
            }
        } catch (ex: Exception) {
            MISACommon.handleException(ex)
        }
    }

    /**
     * nghe event lấy thông tin user thành công để cập nhật các lựa chọn nhân bản
     */
    @Subscribe
    fun onSuccessUserInfoEvent(event: OnSuccessUserInfo) {
        try {
            val createProjectFromTemplate =
                MISACommon.cacheUser.userOptions?.CreateProjectFromTemplate
            // With no saved option the ticks from getDataProject stay and only the default codes
            // are seeded.
            if (createProjectFromTemplate.isNullOrEmpty()) {
                initDefaultDuplicate()
            } else {
                val createProjectObj = MISACommon.convertJsonToObject(
                    createProjectFromTemplate,
                    CreateProjectFromTemplateEntity::class.java
                )

                // Saved codes are appended to the existing lists, not replacing them.
                if (project?.duplicateProjectOption.isNullOrEmpty()) {
                    project?.duplicateProjectOption = arrayListOf()
                }
                createProjectObj?.duplicateProjectOption?.let { project?.duplicateProjectOption?.addAll(it)}
                if (project?.duplicateProjectTaskOption.isNullOrEmpty()) {
                    project?.duplicateProjectTaskOption = arrayListOf()
                }
                createProjectObj?.duplicateProjectTaskOption?.let { project?.duplicateProjectTaskOption?.addAll(it)}
                // Each row's tick is replaced by whether its code appears in the saved option; a
                // null parsed object leaves isSelect null, which counts as unticked.
                items.forEach { dataDesktop ->
                    dataDesktop.isSelect =
                        createProjectObj?.duplicateProjectOption?.contains(dataDesktop.codeProject?.code)
                    if (dataDesktop.codeProject == EProjectTemp.Task) {
                        dataDesktop.taskList?.forEachIndexed { indexTask, dataTask ->
                            if (indexTask != 0) {
                                dataTask.isSelect =
                                    createProjectObj?.duplicateProjectTaskOption?.contains(dataTask.codeTask?.code)
                            }
                        }
                    }
                }
                // Refreshes the list, because the ticks were changed directly on the shared items.
                adapter.notifyDataSetChanged()
            }
        } catch (ex: Exception) {
            MISACommon.handleException(ex)
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_select_info_project_template
    }

    companion object {
        /**
         * Sets the project field directly on the new instance instead of passing it through
         * fragment arguments.
         */
        fun newInstance(project: Project?): SelectInfoProjectTemplateFragment {
            val selectInfoProjectTemplateFragment = SelectInfoProjectTemplateFragment()

            selectInfoProjectTemplateFragment.apply {
                this.project = project
            }

            return selectInfoProjectTemplateFragment
        }
    }
}
