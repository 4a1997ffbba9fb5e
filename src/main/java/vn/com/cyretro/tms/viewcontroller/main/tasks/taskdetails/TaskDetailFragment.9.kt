package vn.com.cyretro.tms.viewcontroller.main.tasks.taskdetails

import android.widget.LinearLayout
import androidx.appcompat.widget.AppCompatTextView
import com.google.gson.reflect.TypeToken
import vn.com.cyretro.tms.AloneFragmentActivity
import vn.com.cyretro.tms.R
import vn.com.cyretro.tms.base.fragment.BaseFragment
import vn.com.cyretro.tms.common.MISACommon
import vn.com.cyretro.tms.customview.avatars.AvatarView
import vn.com.cyretro.tms.customview.dialog.DialogMessage
import vn.com.cyretro.tms.customview.dialog.DialogMessage.OnClickAccept
import vn.com.cyretro.tms.entity.enums.EnumCustomFieldDataType
import vn.com.cyretro.tms.entity.project.member.Member
import vn.com.cyretro.tms.entity.tasks.CustomField
import vn.com.cyretro.tms.entity.tasks.CustomFieldUpdate
import vn.com.cyretro.tms.entity.tasks.ETaskApprovalStatus
import vn.com.cyretro.tms.entity.tasks.TaskApprovalRequest
import vn.com.cyretro.tms.entity.tasks.TaskApprovalUser
import vn.com.cyretro.tms.entity.tasks.TaskDetailEntity
import vn.com.cyretro.tms.extension.gone
import vn.com.cyretro.tms.extension.onClick
import vn.com.cyretro.tms.extension.visible
import vn.com.cyretro.tms.viewcontroller.main.tasks.taskdetails.clone.CloneTaskFragment

class TaskDetailFragment : BaseFragment<TaskDetailPresenter>(), ITaskDetailView {

    lateinit var listConfigCustomViewForDisplay: ArrayList<CustomField>
    private var taskOriginal: TaskDetailEntity? = null
    private var listCustomFieldWithDataForUpdate: ArrayList<CustomFieldUpdate>? = arrayListOf()

    private fun processApprovalForward(approvalUsers: ArrayList<TaskApprovalUser>?) {
        try {
            // The forward row is updated only while the status is NO_ONE_HAS_APPROVED or NONE; for
            // any other status it keeps its current visibility and content.
            if (mPresenter.getResponseDataDetail()?.taskApprovalStatus == ETaskApprovalStatus.NO_ONE_HAS_APPROVED.code || mPresenter.getResponseDataDetail()?.taskApprovalStatus == ETaskApprovalStatus.NONE.code) {
                // This takes the entry of the logged-in user. Its approvalChildIDsJson is parsed
                // below as a single TaskApprovalUser.
                val json = approvalUsers?.firstOrNull { it?.userID == MISACommon.getCacheUser().userID }?.approvalChildIDsJson
                if (json.isNullOrEmpty()) {
                    requireView().findViewById<LinearLayout>(R.id.lnApprovalForward).gone()
                } else {
                    requireView().findViewById<LinearLayout>(R.id.lnApprovalForward).visible()
                }

                // When the JSON is null, userForward is null and the avatar, name and cancel
                // dialog get null values while the row stays hidden.
                val userForward = json?.let {
                    MISACommon.convertJsonToObject(it, TaskApprovalUser::class.java)
                }
                requireView().findViewById<AvatarView>(R.id.ivAvatarForward).setTextAvatar(
                    userForward?.fullName,
                    MISACommon.getUserAvatarColor(Member(userID = userForward?.userID), mActivity)
                )
                    .setAvatarFromId(userForward?.userID)
                requireView().findViewById<AppCompatTextView>(R.id.tvApprovalNameForward).text = userForward?.fullName
                requireView().findViewById<AppCompatTextView>(R.id.tvCancelApprovalForward).onClick {
                    DialogMessage.newInstance(
                        "",
                        String.format(getString(R.string.forward_cancel), userForward?.fullName)
                    )
                        .apply {
                            setOnClickAccept(object : OnClickAccept {
                                override fun onClickAccept(tag: Any?, obj: Any?) {
                                    try {
                                        val rq = TaskApprovalRequest(
                                            mPresenter.getTaskDetail()?.taskID,
                                            userForward?.approvalID,
                                            false
                                        )
                                        // The request carries the task ID and the forwarded user's
                                        // approvalID.
                                        mPresenter.forwardCancel(rq)
                                    } catch (e: Exception) {
                                        MISACommon.handleException(e)
                                    }
                                }

                            })
                        }.show(parentFragmentManager)
                }
            }
        } catch (e: Exception) {
            MISACommon.handleException(e)
        }
    }

    /**
     * clone task
     */
    internal fun processCloneTask() {
        try {
            // taskOriginal is captured only on the first clone; later calls keep that first value,
            // while the clone screen always gets the current detail.
            if (taskOriginal == null) {
                taskOriginal = mPresenter.getTaskDetail()
            }
            // If listConfigCustomViewForDisplay or the presenter data is not ready, the exception
            // is passed to handleException instead of crashing.
            AloneFragmentActivity.with(mActivity)
                .parameters(CloneTaskFragment.newBundle(mPresenter.getTaskDetail()))
                .start(CloneTaskFragment::class.java)
        } catch (e: Exception) {
            MISACommon.handleException(e)
        }
    }

    /**
     * process custom field not in project
     */
    private fun processCustomFieldNotInProject() {
        try {
            // The saved values are parsed from the task's customFieldValue JSON only when the
            // cached list is empty; later calls reuse the parsed list.
            if (listCustomFieldWithDataForUpdate.isNullOrEmpty()) {
                if (mPresenter.getTaskDetail()?.customFieldValue.isNullOrEmpty()) {
                    // With no cached list and no saved JSON, the display list is left unchanged.
                    return
                } else {
                    val listType = object : TypeToken<ArrayList<CustomFieldUpdate>>() {}.type
                    listCustomFieldWithDataForUpdate =
                        MISACommon.convertJsonToList(
                            mPresenter.getTaskDetail()?.customFieldValue ?: "",
                            listType
                        )
                }
            }
            listCustomFieldWithDataForUpdate?.forEach { field ->
                mPresenter.getResponseDataDetail()?.projectCustomField?.forEach {
                    // A saved field counts as the same project field when dataType and name match
                    // but the ID differs. Its saved value and permissions are then copied onto the
                    // project field.
                    if (it.customFieldID != field.customFieldID &&
                        it.dataType == field.currentDataType &&
                        it.customFieldName == field.customFieldName
                    ) {
                        if (field.currentDataType != EnumCustomFieldDataType.LIST.value) {
                            it.customFieldTaskDetailID = field.customFieldTaskDetailID
                            it.customFieldValue = field.taskValue
                            // A null permissions value is stored as an empty string.
                            it.permissions = field.permissions ?: ""
                            it.permissionsView = field.permissionsView
                            it.returnFormulaType = field.returnFormulaType

                        } else {
                            // For LIST fields, data is copied only when the option value also
                            // matches, so each saved option maps onto one project field.
                            if (it.value == field.listDataInList) {
                                it.customFieldValue = field.taskValue
                                it.permissions = field.permissions ?: ""
                                it.permissionsView = field.permissionsView
                                it.returnFormulaType = field.returnFormulaType
                                it.value = field.listDataInList
                            }
                        }

                    }
                }
                if (field.currentDataType != EnumCustomFieldDataType.LIST.value) {
                    // A non-list field is added only when it is shown and no shown top-level entry
                    // (parentID null) of the same type and name is already displayed. This keeps
                    // repeated calls from adding duplicates.
                    if (listConfigCustomViewForDisplay.filter { it.dataType == field.currentDataType }
                            .filter { it.customFieldName == field.customFieldName }
                            .filter { it.parentID == null }.filter { it.isShow == true }
                            .isEmpty() && field.isShow == true
                    ) {
                        listConfigCustomViewForDisplay.add(
                            CustomField(
                                customFieldID = field.customFieldID,
                                dataType = field.currentDataType,
                                customFieldName = field.customFieldName,
                                value = field.listDataInList,
                                defaultValue = field.taskValue,
                                customFieldTaskDetailID = field.customFieldTaskDetailID,
                                permissions = field.permissions ?: "",
                                permissionsView = field.permissionsView,
                                returnFormulaType = field.returnFormulaType,
                                isShow = field.isShow,
                                taskValueMultiID = field.taskValueMultiID
                            )
                        )
                    }
                } else {
                    // LIST fields with no option value are skipped. Otherwise one entry is kept
                    // per distinct option value.
                    if (!field.listDataInList.isNullOrEmpty()) {
                        if (listConfigCustomViewForDisplay.filter { it.dataType == field.currentDataType }
                                .filter { it.customFieldName == field.customFieldName }
                                .filter { it.isShow == true }
                                .filter { it.value == field.listDataInList }.isEmpty()
                        ) {
                            listConfigCustomViewForDisplay.add(
                                CustomField(
                                    customFieldID = field.customFieldID,
                                    dataType = field.currentDataType,
                                    customFieldName = field.customFieldName,
                                    value = field.listDataInList,
                                    isShow = true,
                                    defaultValue = field.taskValue,
                                    permissions = field.permissions ?: "",
                                    permissionsView = field.permissionsView,
                                    returnFormulaType = field.returnFormulaType
                                )
                            )
                        }
                    }
                }
                // Drop the first displayed field matching a project field that is hidden or not viewable
                mPresenter.getResponseDataDetail()?.projectCustomField?.forEach {
                    // This pass sits inside the loop over saved fields, so it runs once for every
                    // saved field, after that field may have been added above.
                    for (el in listConfigCustomViewForDisplay) {
                        if (el.dataType == it.dataType && el.customFieldName == it.customFieldName) {
                            if (it.isShow == false || !MISACommon.checkPerViewCustomFieldInTask(
                                    mPresenter.getListProject()?.firstOrNull { project -> project?.projectID == mPresenter.getTaskDetail()?.projectID },
                                    el, mPresenter.getResponseDataDetail()
                                )
                            ) {
                                // Removing inside the for-each loop would throw
                                // ConcurrentModificationException on the next step, so the loop
                                // breaks straight after. Only the first matching displayed field
                                // is dropped for each project field; duplicates stay until a later
                                // pass.
                                listConfigCustomViewForDisplay.remove(el)
                                break
                            }
                        }
                    }
                }
            }
        } catch (e: Exception) {
            MISACommon.handleException(e)
        }
    }
}
