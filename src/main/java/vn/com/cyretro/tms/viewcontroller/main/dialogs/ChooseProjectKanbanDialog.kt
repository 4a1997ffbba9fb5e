/*
 * Lets the user move a task to another project and pick one of that project's kanban columns, then
 * hands the chosen Project to the consumer callback. initView builds a working Project from the
 * task, sets whether the column row is enabled, draws the project row and loads the project's
 * columns. When the columns arrive, listKanbansItem is filled and the column row is drawn. Picking
 * a project replaces the working Project and reloads the columns, while picking a column edits the
 * working Project in place. Saving compares the working Project with the task and may ask for
 * confirmation before calling the consumer and closing.
 */
package vn.com.cyretro.tms.viewcontroller.main.dialogs

import android.annotation.SuppressLint
import android.graphics.Color
import android.graphics.PorterDuff
import android.view.View
import androidx.core.content.ContextCompat
import com.bumptech.glide.Glide
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.observers.DisposableObserver
import io.reactivex.schedulers.Schedulers
import kotlinx.android.synthetic.main.dialog_choose_project_kanban.view.*
import vn.com.cyretro.tms.R
import vn.com.cyretro.tms.base.BaseDialogFragment
import vn.com.cyretro.tms.base.entity.BaseAppResponse
import vn.com.cyretro.tms.common.MISACommon
import vn.com.cyretro.tms.customview.dialog.DialogConfimrMessage
import vn.com.cyretro.tms.entity.EStatusArchive
import vn.com.cyretro.tms.entity.enums.TaskPermissionEnum
import vn.com.cyretro.tms.entity.kanban.KanbansItem
import vn.com.cyretro.tms.entity.project.Project
import vn.com.cyretro.tms.entity.project.member.ObjectPopup
import vn.com.cyretro.tms.entity.tasks.CustomField
import vn.com.cyretro.tms.entity.tasks.TaskDetailEntity
import vn.com.cyretro.tms.entity.tasks.TaskDetailResponse
import vn.com.cyretro.tms.extension.onClick
import vn.com.cyretro.tms.model.TaskBusiness
import vn.com.cyretro.tms.service.ServiceRetrofit
import vn.com.cyretro.tms.viewcontroller.main.dialogs.chooseproject.DialogChooseProjectV2

class ChooseProjectKanbanDialog(
    var taskDetailEntity: TaskDetailEntity?,
    var listConfigCustomViewForDisplay: ArrayList<CustomField>?,
    var responseDataDetail: TaskDetailResponse?,
    var consumer: ((Project?) -> Unit)?
) : BaseDialogFragment() {
    /**
     * Working copy of the selection, whose kanbanID and kanbanName are the column handed back. It
     * is built in initView, replaced by changeProject, and updated by setupViewKanban and
     * chooseKanban.
     */
    var project: Project? = null
    /**
     * Columns of the current project from the last load. It is null before the first reply and
     * after a failed load, and chooseKanban sorts it in place.
     */
    var listKanbansItem: ArrayList<KanbansItem>? = null

    /**
     * Called from processSave with this.project itself, so changeProject sees the same projectID
     * and leaves the selection as it is, and the current project and column are reported.
     */
    private fun confirmChangeProjectDialog(project: Project?) {
        changeProject(project, true)
        consumer?.invoke(project)
        dismissAllowingStateLoss()
    }

    /**
     * Returns at once when the project ID is unchanged. Otherwise it asks first when moving an
     * archived task to a non-archived project, or an active task to an archived project, and
     * returns directly in every other case. For example, an active task moved to an archived
     * project shows the confirm_archive message, and the project is reported only on accept.
     */
    private fun processSave() {
        // không thay đổi gì, hoặc không có project
        if (project?.projectID == taskDetailEntity?.projectID) {
            // Equal IDs also cover both being null, so a task without a project closes here too.
            consumer?.invoke(project)
            dismissAllowingStateLoss()
            return
        }
        // Both branches below apply the same status and archive rules.
        if (listConfigCustomViewForDisplay?.isEmpty() == true) {
            if (taskDetailEntity?.taskStatus == EStatusArchive.ARCHIVE.value) {
                if (project?.isProjectArchive() == true) {
                    confirmChangeProjectDialog(project)
                    return
                }
                // The lambda runs only on accept; cancelling leaves this dialog open with the
                // selection intact.
                DialogConfimrMessage.newInstance(
                    null,
                    getString(R.string.are_you_sure_to_move_task_to_this_project, project?.projectName),
                    getString(R.string.accept), getString(R.string.cancel),
                    {
                        changeProject(project, true)
                        consumer?.invoke(project)
                        dismissAllowingStateLoss()
                    }
                ).show(parentFragmentManager)
            } else if (taskDetailEntity?.taskStatus == EStatusArchive.ACTIVITY.value) {
                if (project?.isProjectArchive() == true) {
                    DialogConfimrMessage.newInstance(
                        null,
                        getString(R.string.confirm_archive, project?.projectName),
                        getString(R.string.accept), getString(R.string.cancel),
                        {
                            changeProject(project, true)
                            consumer?.invoke(project)
                            dismissAllowingStateLoss()
                        }
                    ).show(parentFragmentManager)
                } else {
                    confirmChangeProjectDialog(project)
                }
            } else {
                confirmChangeProjectDialog(project)
            }
        } else {
            if (taskDetailEntity?.taskStatus == EStatusArchive.ARCHIVE.value) {
                if (project?.isProjectArchive() == true) {
                    confirmChangeProjectDialog(project)
                } else {
                    DialogConfimrMessage.newInstance(
                        null,
                        getString(R.string.are_you_sure_to_move_task_to_this_project, project?.projectName),
                        getString(R.string.accept), getString(R.string.cancel),
                        {
                            changeProject(project, true)
                            consumer?.invoke(project)
                            dismissAllowingStateLoss()
                        }
                    ).show(parentFragmentManager)
                }
            } else if (taskDetailEntity?.taskStatus == EStatusArchive.ACTIVITY.value) {
                if (project?.isProjectArchive() == true) {
                    DialogConfimrMessage.newInstance(
                        null,
                        getString(R.string.confirm_archive, project?.projectName),
                        getString(R.string.accept), getString(R.string.cancel),
                        {
                            changeProject(project, true)
                            consumer?.invoke(project)
                            dismissAllowingStateLoss()
                        }
                    ).show(parentFragmentManager)
                } else {
                    confirmChangeProjectDialog(project)
                }
            } else {
                confirmChangeProjectDialog(project)
            }
        }
    }

    /**
     * Fetches the columns off the main thread and delivers them on it. A null projectID is sent as
     * 0, and the subscription is kept in compositeDisposable.
     */
    private fun getKanbanByProjectId() {
        compositeDisposable.add(
            ServiceRetrofit.newInstance().getKanbanByProjectID(project?.projectID ?: 0).observeOn(
                AndroidSchedulers.mainThread(),
            ).subscribeOn(Schedulers.io()).subscribeWith(object : DisposableObserver<BaseAppResponse<ArrayList<KanbansItem>>?>() {
                override fun onComplete() {

                }

                override fun onError(e: Throwable) {
                    // Clears the list and column name so the previous project's column is not left
                    // on screen; project.kanbanID itself is left unchanged.
                    listKanbansItem = null
                    view?.tvNameKanban?.text = ""
                    MISACommon.handleException(Exception(e))
                }

                override fun onNext(t: BaseAppResponse<ArrayList<KanbansItem>>) {
                    listKanbansItem = t.data
                    // When the selected project is the parent task's project and that project does
                    // not allow subtasks to differ, the column is forced to the parent's column,
                    // matching the disabled row set by validateKanban.
                    if (project?.projectID == responseDataDetail?.taskParent?.projectID) {
                        if (responseDataDetail?.projectData?.isAllowsSubTasksDiffer == false) {
                            project?.kanbanID = responseDataDetail?.taskParent?.kanbanID
                            project?.kanbanName = responseDataDetail?.taskParent?.kanbanName
                        }
                    }
                    // Resolves the working kanbanID against the new list and draws it.
                    setupViewKanban()
                }

            })
        )
    }

    private fun initListener() {
        view!!.tvSave.onClick {
            processSave()
        }
        view!!.tvCancel.onClick {
            dismissAllowingStateLoss()
        }
        view!!.rlProject.onClick {
            // Only the project row is permission-checked; the column row is controlled by the
            // enabled state from validateKanban.
            if (MISACommon.hasTaskPermissionV2(taskDetailEntity, TaskPermissionEnum.EditProjectTask, context)) {
                showChooseProject()
            } else {
                MISACommon.showToastError(requireContext(), getString(R.string.no_permission))
            }
        }
        view!!.rlKanban.onClick {
            chooseKanban()
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.dialog_choose_project_kanban
    }

    override fun getLayoutWidth(): Int {
        // Leaves a _50sdp margin out of the screen width.
        return MISACommon.getScreenWidth(requireContext()) - resources.getDimensionPixelOffset(R.dimen._50sdp)
    }

    override fun initView(view: View) {
        try {
            // The working project is built before the calls below because all of them read it. An
            // exception anywhere skips the remaining setup, including the listeners.
            TaskBusiness.checkSettingGeneralTask(taskDetailEntity)
            // Icon, colour and column fall back from the task's own fields to its nested project's
            // fields.
            project = Project(
                taskDetailEntity?.projectID,
                taskDetailEntity?.projectName,
                taskDetailEntity?.departmentID,
                projectIcon = taskDetailEntity?.project?.projectIcon ?: taskDetailEntity?.project?.icon,
                projectIconColor = taskDetailEntity?.project?.projectIconColor ?: taskDetailEntity?.project?.iconColor,
                kanbans = taskDetailEntity?.project?.kanbans,
                kanbanID = taskDetailEntity?.kanbanID ?: taskDetailEntity?.project?.kanbanID,
                kanbanName = taskDetailEntity?.kanbanName ?: taskDetailEntity?.project?.kanbanName
            )
            validateKanban()
            setViewProject()
            getKanbanByProjectId()
            initListener()
        } catch (e: Exception) {
            MISACommon.handleException(e)
        }
    }

    private fun setViewProject() {
        try {
            // Uses projectIcon, then icon, then an empty string, with the default project drawable
            // shown while loading or on error.
            Glide.with(mActivity!!).load(MISACommon.getLinkIcon(project?.projectIcon ?: project?.icon ?: ""))
                .error(R.drawable.ic_project_24)
                .placeholder(R.drawable.ic_project_24).into(view!!.ivProject)
            val drawable = ContextCompat.getDrawable(mActivity!!, R.drawable.bg_border_project)
            // The inner try lets a colour that fails to parse still reach the white tint and the
            // name below.
            try {
                drawable?.setColorFilter(
                    MISACommon.parseColor(
                        project?.projectIconColor ?: project?.iconColor ?: ""
                    ), PorterDuff.Mode.SRC
                )
                view!!.ivProject.background = drawable
            } catch (e: Exception) {
                MISACommon.handleException(e)
            }
            // Draws the icon in white over the coloured background.
            view!!.ivProject.setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_ATOP)
            view!!.tvNameProject.text = project?.projectName
        } catch (e: Exception) {
            MISACommon.handleException(e)
        }
    }

    private fun setupViewKanban() {
        try {
            // The selected column is found by kanbanID; icon, colour and name fall back to the
            // first column when there is no match.
            val kanbanSelected = listKanbansItem?.find { e -> e?.kanbanID == project?.kanbanID }
            Glide.with(mActivity!!).load(MISACommon.getLinkIcon(kanbanSelected?.icon ?: listKanbansItem?.firstOrNull()?.icon ?: ""))
                .error(R.drawable.ic_project_24)
                .placeholder(R.drawable.ic_project_24).into(view!!.ivKanban)
            val drawable = ContextCompat.getDrawable(mActivity!!, R.drawable.bg_border_project)
            try {
                drawable?.setColorFilter(
                    MISACommon.parseColor(
                        kanbanSelected?.headerColor ?: listKanbansItem?.firstOrNull()?.headerColor ?: ""
                    ), PorterDuff.Mode.SRC
                )
                view!!.ivKanban.background = drawable
            } catch (e: Exception) {
                MISACommon.handleException(e)
            }
            view!!.ivKanban.setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_ATOP)
            view!!.tvNameKanban.text = kanbanSelected?.columnName ?: listKanbansItem?.firstOrNull()?.columnName ?: ""
            // Writes the resolved column back into the project. For example, with kanbanID null
            // and columns [A, B], kanbanID becomes A's id and kanbanName A's columnName. With a
            // null or empty list, kanbanID becomes null and kanbanName becomes "".
            project?.kanbanID = listKanbansItem?.find { e -> e?.kanbanID == project?.kanbanID }?.kanbanID ?: listKanbansItem?.firstOrNull()?.kanbanID
            // Runs after the line above, so the lookup uses the kanbanID just resolved.
            project?.kanbanName = listKanbansItem?.find { e -> e?.kanbanID == project?.kanbanID }?.columnName ?: listKanbansItem?.firstOrNull()?.columnName ?: ""
        } catch (e: Exception) {
            MISACommon.handleException(e)
        }
    }

    private fun showChooseProject() {
        try {
            // The picked project goes through changeProject without hasKanban, so its column is
            // cleared and later set to the first loaded column.
            DialogChooseProjectV2().setCurrentProject(project).setConsumer { project ->
                changeProject(project)
            }.show(parentFragmentManager, null)
        } catch (e: Exception) {
            MISACommon.handleException(e)
        }
    }


    /**
     * kiem tra xem co the chon kabban khong
     */
    private fun validateKanban() {
        // Locks the column only when the task is a subtask, isAllowsSubTasksDiffer is exactly
        // false (a null value keeps it enabled), and the selected project is the parent's project.
        if (taskDetailEntity?.parentID != null && responseDataDetail?.projectData?.isAllowsSubTasksDiffer == false && project?.projectID == responseDataDetail?.taskParent?.projectID) {
            view!!.rlKanban.isEnabled = false
            view!!.rlKanban.alpha = 0.5f
        } else {
            view!!.rlKanban.isEnabled = true
            view!!.rlKanban.alpha = 1f
        }
    }


    /**
     * chon du an
     */
    private fun changeProject(project: Project?, hasKanban: Boolean = false) {
        // Null is ignored, and so is reselecting the same project ID, which keeps its current
        // column.
        if (project == null) {
            return
        }
        if (this.project?.projectID != project.projectID) {
            this.project = project
            // Clearing the column makes setupViewKanban fall back to the first column of the newly
            // loaded list.
            if (!hasKanban){
                this.project!!.kanbanID = null
                this.project!!.kanbanName = null
            }
            // The lock state is rechecked before redrawing and reloading, because it depends on
            // the project ID.
            validateKanban()
            setViewProject()
            getKanbanByProjectId()
        }

    }

    /**
     * chọn cột
     * */
    @SuppressLint("NewApi")
    private fun chooseKanban() {
        // Sorting the list itself keeps the popup's indices equal to the list's indices, which the
        // callback relies on. A null sortOrder counts as 0.
        listKanbansItem?.sortBy { it?.sortOrder ?: 0 }
        val data = arrayListOf<ObjectPopup>()
        listKanbansItem?.forEach {
            data.add(
                ObjectPopup(
                    name = it?.columnName ?: "",
                    id = it?.kanbanID,
                    isSelect = project?.kanbanID == it?.kanbanID
                )
            )
        }
        ChooseKanbanDialog(
            data, null, { item: String, index: Int ->
                project?.kanbanID = listKanbansItem?.get(index)?.kanbanID
                project?.kanbanName = listKanbansItem?.get(index)?.columnName
                setupViewKanban()
            }).show(parentFragmentManager)
    }
}
