/*
 * Dispatches task-detail menu choices to their actions on the owning TaskDetailFragment. Each
 * TaskDetailEnum case either calls a fragment method, shares a link, or opens a screen through
 * AloneFragmentActivity with a bundle built from the presenter's task detail. Several cases first
 * pass through TaskBusiness.getHasEditPermissionDetail, fragment.checkPermissionTask or both, and
 * each of these takes the action as a callback, so that work runs inside the callback rather than
 * directly. Only the link-share and process cases dismiss the detail dialog here.
 */
package vn.com.cyretro.tms.viewcontroller.main.tasks.taskdetails

import vn.com.cyretro.tms.AloneFragmentActivity
import vn.com.cyretro.tms.common.CommonEnums.TaskDetailEnum
import vn.com.cyretro.tms.common.MISACommon
import vn.com.cyretro.tms.common.NavigateLink
import vn.com.cyretro.tms.entity.enums.TaskImportanceEnum
import vn.com.cyretro.tms.entity.enums.TaskPermissionEnum
import vn.com.cyretro.tms.extension.toJson
import vn.com.cyretro.tms.model.TaskBusiness
import vn.com.cyretro.tms.viewcontroller.main.tasks.taskdetails.addtaskcalendar.AddTaskCalendarFragment
import vn.com.cyretro.tms.viewcontroller.main.tasks.taskdetails.childtaskproportion.ChildTaskProportionFragment
import vn.com.cyretro.tms.viewcontroller.main.tasks.taskdetails.electronicsign.signrequest.SignRequestFragment
import vn.com.cyretro.tms.viewcontroller.main.tasks.taskdetails.repeates.TaskRepeateFragment

/**
 * Acts as a (choice, position) callback that holds the fragment it acts on.
 */
class TaskDetailEnumHandler(
    private val fragment: TaskDetailFragment
) : (TaskDetailEnum, Int) -> Unit {

    override fun invoke(type: TaskDetailEnum, position: Int) {
        handleMenuAction(type, position)
    }

    /**
     * Accepts a null type, which falls into the empty else branch and does nothing, the same as
     * any enum value not listed.
     */
    fun handleMenuAction(type: TaskDetailEnum?, position: Int) {

        when (type) {

            TaskDetailEnum.EXPORT_ACCORDING_TO_FORM -> {
                // Passes the task's project ID, which is null when no task detail is loaded.
                fragment.getAllByProject(fragment.mPresenter.taskDetail?.projectID)
            }

            TaskDetailEnum.SHARE_LINK -> {
                NavigateLink.shareLink(
                    fragment.mActivity,
                    fragment.mPresenter.getLinkDetailApp()
                )
                // The dialog is dismissed after shareLink returns.
                fragment.detailDialog?.dismissAllowingStateLoss()
            }

            TaskDetailEnum.REQUEST_ELECTRONIC_SIGN -> {

                // When sign requests already exist, this opens the request screen with them
                // serialized to JSON, along with the task's attachments. When the list is null or
                // empty, it asks the fragment for a file to sign instead.
                if (!fragment.signRequestList.isNullOrEmpty()) {

                    AloneFragmentActivity.with(fragment.mActivity)
                        .parameters(
                            SignRequestFragment.newBundle(
                                fragment.taskID,
                                fragment.signRequestList?.toJson(),
                                fragment.mPresenter
                                    .taskDetail?.attachments
                            )
                        )
                        .start(SignRequestFragment::class.java)

                } else {
                    fragment.showBottomSheetUploadFileSign()
                }
            }

            TaskDetailEnum.GOOGLE_CALENDAR -> {
                // The calendar screen opens only inside the callback passed to
                // requestPermissionCalendar, with the whole task detail serialized to JSON.
                fragment.mActivity.requestPermissionCalendar {
                    AloneFragmentActivity.with(fragment.mActivity)
                        .parameters(
                            AddTaskCalendarFragment.newBundle(
                                fragment.mPresenter
                                    .taskDetail?.toJson()
                            )
                        )
                        .start(AddTaskCalendarFragment::class.java)
                }
            }

            TaskDetailEnum.PROCESS -> {
                // The dialog is dismissed before processing starts.
                fragment.detailDialog?.dismissAllowingStateLoss()
                fragment.actionProcessTask()
            }

            TaskDetailEnum.CHILD_TASK_PROPORTION -> {
                // Two gates apply in order: first the edit-permission check's callback, then
                // checkFinishTaskSetting must return true. If it returns false, nothing opens
                // here.
                TaskBusiness.getHasEditPermissionDetail(
                    fragment.mPresenter.taskDetail,
                    fragment.mActivity
                ) {
                    if (MISACommon.checkFinishTaskSetting(
                            fragment.mPresenter.taskDetail,
                            fragment.context
                        )
                    ) {

                        AloneFragmentActivity.with(fragment.mActivity)
                            .parameters(
                                ChildTaskProportionFragment.newBundle(
                                    fragment.mPresenter
                                        .taskDetail?.taskID,
                                    fragment.mPresenter
                                        .taskDetail?.typeWorkRate ?: 1,
                                    fragment.mPresenter
                                        .responseDataDetail?.projectData?.autoProcessTaskType
                                )
                            )
                            .start(ChildTaskProportionFragment::class.java)
                    }
                }
            }

            TaskDetailEnum.IMPORTANT -> {
                // IMPORTANT and URGENT go through the same two nested checks and differ only in
                // the importance value sent.
                TaskBusiness.getHasEditPermissionDetail(
                    fragment.mPresenter.taskDetail,
                    fragment.mActivity
                ) {
                    fragment.checkPermissionTask(TaskPermissionEnum.EditMarkImportance) {
                        fragment.updateMarkImportance(TaskImportanceEnum.IMPORTANCE)
                    }
                }
            }

            TaskDetailEnum.URGENT -> {
                TaskBusiness.getHasEditPermissionDetail(
                    fragment.mPresenter.taskDetail,
                    fragment.mActivity
                ) {
                    fragment.checkPermissionTask(TaskPermissionEnum.EditMarkImportance) {
                        fragment.updateMarkImportance(TaskImportanceEnum.URGENT)
                    }
                }
            }

            TaskDetailEnum.REQUEST_APPROVAL -> {
                fragment.processSendRequestApproval()
            }

            TaskDetailEnum.TASK_REPEAT -> {
                // Gated only by the repeat-edit permission, without the edit-permission detail
                // check used by the importance, proportion and store branches.
                fragment.checkPermissionTask(TaskPermissionEnum.EditTaskRepeat) {
                    AloneFragmentActivity.with(fragment.mActivity)
                        .parameters(
                            TaskRepeateFragment.newBundle(
                                fragment.mPresenter
                                    .taskDetail?.taskID
                            )
                        )
                        .start(TaskRepeateFragment::class.java)
                }
            }

            TaskDetailEnum.REMIND_TASK -> {
                fragment.processRemindTask()
            }

            TaskDetailEnum.CLONE -> {
                fragment.processCloneTask()
            }

            TaskDetailEnum.STORE -> {
                // Storing requires the edit-permission check, while cloning, reminding, deleting
                // and requesting approval are handed straight to the fragment.
                TaskBusiness.getHasEditPermissionDetail(
                    fragment.mPresenter.taskDetail,
                    fragment.mActivity
                ) {
                    fragment.processStoreTask()
                }
            }

            TaskDetailEnum.DELETE -> {
                fragment.processDeleteTask()
            }

            else -> {}
        }
    }
}
