/*
 * Turns row events from the custom-field adapter on a task detail screen into actions on the
 * owning TaskDetailFragment. Those actions open date, organization, table, list, multi-select and
 * employee pickers, or build CustomFieldUpdate objects that go out through
 * fragment.postCustomField. All state lives in the fragment: listConfigCustomViewForDisplay holds
 * the displayed field configs, listCustomFieldItemInList caches parsed option lists per field id,
 * and listCustomFieldWithDataForUpdate holds saved values used to pre-check options.
 * onUpdateListCustomFieldListType must have cached a field's options before showDialog runs for
 * it, because showDialog looks them up through a non-null assertion.
 */
package vn.com.cyretro.tms.viewcontroller.main.tasks.taskdetails

import android.util.Log
import android.view.View
import com.google.gson.reflect.TypeToken
import vn.com.cyretro.tms.AloneFragmentActivity
import vn.com.cyretro.tms.R
import vn.com.cyretro.tms.common.MISACommon
import vn.com.cyretro.tms.entity.OrganizationEntity
import vn.com.cyretro.tms.entity.enums.EnumCustomFieldDataType
import vn.com.cyretro.tms.entity.project.member.Member
import vn.com.cyretro.tms.entity.tasks.CustomField
import vn.com.cyretro.tms.entity.tasks.CustomFieldItemInList
import vn.com.cyretro.tms.entity.tasks.CustomFieldUpdate
import vn.com.cyretro.tms.viewcontroller.main.tasks.taskdetails.TaskDetailFragment.CustomFieldListWithListData
import vn.com.cyretro.tms.viewcontroller.main.tasks.taskdetails.adapters.CustomFieldAdapter
import vn.com.cyretro.tms.viewcontroller.main.tasks.taskdetails.chooseunit.ProcessChooseOrganizationFragment
import vn.com.cyretro.tms.viewcontroller.main.tasks.taskdetails.tablecustomfield.TableCustomFieldFragment

class CustomFieldCallback(val fragment: TaskDetailFragment) : CustomFieldAdapter.ICallback {
    override fun chooseDate(customField: CustomField) {
        // The presenter decides whether the field carries a time part, and that flag goes straight
        // to navigateChooseDate, so a date-only field opens the picker with false.
        if (fragment.mPresenter.isTypeDateTime(customField = customField)) {
            fragment.navigateChooseDate(true, customField)
        } else {
            fragment.navigateChooseDate(false, customField)
        }
    }

    override fun clickOrganization(customField: CustomField, adapterPosition: Int) {
        super.clickTable(customField)
        // The picker is pushed only when the host activity is AloneFragmentActivity; in any other
        // host the click does nothing beyond the super call.
        if (fragment.activity is AloneFragmentActivity) {
            val list: ArrayList<OrganizationEntity> = ArrayList()
            // The stored value is a JSON array of organizations. A null value skips parsing and,
            // like a null parse result, leaves the preselected list empty.
            val convertValue = customField.customFieldValue?.let {
                MISACommon.convertJsonToList<OrganizationEntity>(
                    it,
                    object : TypeToken<ArrayList<OrganizationEntity>>() {}.type
                )
            }
            list.addAll(convertValue ?: arrayListOf())
            fragment.addFragment(
                ProcessChooseOrganizationFragment(
                    true, list,
                    customField.customFieldName ,
                    OrganizationFieldAction(customField, fragment, adapterPosition)
                )
            )
        }
    }

    override fun clickTable(customField: CustomField) {
        super.clickTable(customField)
        if (fragment.activity is AloneFragmentActivity) {
            fragment.addFragment(  TableCustomFieldFragment.newInstance(customField, fragment.mPresenter.responseDataDetail))
        }
    }

    override fun onCustomFieldLostFocus(customFieldUpdate: CustomFieldUpdate) {
        Log.e("customFieldUpdate", "" + customFieldUpdate.taskValue)
        // CustomFieldListCallback also routes its updates through here, so list selections are
        // logged and posted the same way as edits that lose focus.
        fragment.postCustomField(customFieldUpdate)
    }

    /**
     * Parses a field's options from JSON, marks the one matching the saved value, and caches the
     * list for showDialog. For example, options with iD 1, 2 and 3 and a saved taskValue that
     * decodes to an item with iD 2 end up with isCheck false, true, false.
     */
    override fun onUpdateListCustomFieldListType(string: String?, customFieldId: Int) {
        // dua vao customFieldId de cap nhat lai isCheck
        val data: CustomFieldListWithListData = MISACommon.convertJsonToList<CustomFieldItemInList>(
            string ?: "",
            object : TypeToken<ArrayList<CustomFieldItemInList>>() {}.type
        ).let {
            CustomFieldListWithListData(it, customFieldId)
        }
        // Only the first saved entry with the same field id is applied, because of the break. With
        // no such entry, or an empty taskValue, the options keep the isCheck they were parsed
        // with.
        for (update in fragment.listCustomFieldWithDataForUpdate ?: arrayListOf()) {
            if (data.customFieldId == update.customFieldID) {
                data.list?.forEach { customFieldItemInList ->
                    if (!MISACommon.isNullOrEmpty(update.taskValue)) {
                        val temp = MISACommon.convertJsonToObject(
                            update.taskValue ?: "",
                            CustomFieldItemInList::class.java
                        )
                        customFieldItemInList.isCheck = customFieldItemInList.iD == temp.iD
                    }
                }
                break
            }
        }
        // The list is added only when fragment.isExist reports it absent; if the cache list is
        // null, the safe call skips the add.
        if (!fragment.isExist(data, fragment.listCustomFieldItemInList)) {
            fragment.listCustomFieldItemInList?.add(data)
        }
    }

    override fun removeMutilSelect(
        list: ArrayList<CustomFieldItemInList>?,
        customField: CustomField,
        adapterPosition: Int
    ) {
        // Checked option ids are joined with ';' into taskValueMultiID on the passed field, so
        // checked ids 4 and 7 give "4;7" and no checked option gives an empty string.
        val listID: ArrayList<String> = ArrayList()
        list?.forEach {
            if (it.isCheck) {
                listID.add(it.iD.toString())
            }
        }
        customField.taskValueMultiID = listID.joinToString(separator = ";")
        // Only the first displayed MUTIL_SELECT config with this id gets updated. Its value holds
        // the checked names joined by ';', or is empty when none is checked, while the ids travel
        // separately in taskValueMultiID.
        for (field in fragment.listConfigCustomViewForDisplay) {
            if (field.dataType == EnumCustomFieldDataType.MUTIL_SELECT.value) {
                if (field.customFieldID == customField.customFieldID) {
                    val customFieldUpdate = CustomFieldUpdate(
                        customFieldID = field.customFieldID ?: 0,
                        customFieldName = field.customFieldName ?: "",
                        dataType = EnumCustomFieldDataType.MUTIL_SELECT.value,
                        customFieldValue = if ((list?.filter { x -> x.isCheck }?.size
                                ?: 0) > 0
                        ) list?.filter { x -> x.isCheck }
                            ?.joinToString(separator = ";") { it.name.toString() } else "",
                        permissions = field.permissions,
                        value = field.value,
                        isValid = true,
                        returnFormulaType = field.returnFormulaType,
                        permissionsView = field.permissionsView ?: "",
                        taskValueMultiID = customField.taskValueMultiID
                    )
                    // The display config takes the update's taskValue and the row is redrawn
                    // before the update is posted.
                    field.customFieldValue = customFieldUpdate.taskValue
                    fragment.customFieldAdapter.notifyItemChanged(adapterPosition)
                    fragment.postCustomField(customFieldUpdate)
                    break
                }
            }
        }
    }

    override fun removeOrganization(customField: CustomField, adapterPosition: Int) {
        // Posts the field's current customFieldValue unchanged, using id 0 when the id is null and
        // the TEXT type when none is set. It neither edits the display config nor refreshes the
        // row.
        val customFieldUpdate = CustomFieldUpdate(
            customFieldID = customField.customFieldID ?: 0,
            customFieldName = customField.customFieldName,
            dataType = customField.dataType ?: EnumCustomFieldDataType.TEXT.value,
            customFieldValue = customField.customFieldValue
        )
        fragment.postCustomField(customFieldUpdate)
    }

    override fun showDialog(v: View, listInString: String?, name: String, customFieldId: Int,pos:Int) {
        // Nothing opens without a context. The dialog lists the options cached for this field id,
        // and its result goes to CustomFieldListCallback together with pos and this callback.
        fragment.context?.let {
            CustomFieldListDialog(
                it,
                fragment.listCustomFieldItemInList!!.find { it.customFieldId == customFieldId }?.list,
                name, CustomFieldListCallback(fragment, customFieldId,pos,this)
            ).show(
                fragment.parentFragmentManager
            )
        }
    }

    override fun showDialogMutiSelect(customField: CustomField, adapterPosition: Int) {
        // Hidden fields ignore the tap. With edit permission the dialog always opens; without it,
        // the dialog opens only when customField.value parses to a non-empty option list,
        // otherwise an error toast is shown, or nothing happens if there is no context.
        if (customField.isShow == true) {
            if (MISACommon.checkPerEditCustomFieldInTask(
                    customField = customField,
                    taskData = fragment.mPresenter.responseDataDetail
                )
            ) {
                fragment.showDialogMutilSelect(customField, adapterPosition)
            } else {
                val convertJsonToList: ArrayList<CustomFieldItemInList>? = MISACommon.convertJsonToList(
                    customField.value ?: "",
                    object : TypeToken<ArrayList<CustomFieldItemInList>>() {}.type
                )
                if (convertJsonToList.isNullOrEmpty()) {
                    MISACommon.showToastError(
                        fragment.context ?: return,
                        fragment.context?.getString(R.string.permission_has_pending_approval)!!
                    )
                } else {
                    fragment.showDialogMutilSelect(customField, adapterPosition)
                }
            }
        }
    }

    override fun showDialogSelectEmployee(customField: CustomField, adapterPosition: Int) {
        // Selected members are parsed from customFieldValue. With edit permission the chooser
        // opens editable (true) even with no selection. Without it, the chooser opens read-only
        // when at least one member is selected, and a no_permission toast appears otherwise.
        if (customField.isShow == true) {
            if (MISACommon.checkPerEditCustomFieldInTask(
                    customField = customField,
                    taskData = fragment.mPresenter.responseDataDetail
                )
            ) {
                // cac gia tri duoc chon
                val convertValue = MISACommon.convertJsonToList<Member>(
                    customField.customFieldValue ?: "",
                    object : TypeToken<ArrayList<Member>>() {}.type
                )
                fragment.showDialogChooseEmployee(
                    convertValue ?: arrayListOf(),
                    customField,
                    adapterPosition, true
                )
            } else {
                val convertValue = MISACommon.convertJsonToList<Member>(
                    customField.customFieldValue ?: "",
                    object : TypeToken<ArrayList<Member>>() {}.type
                )
                if (convertValue.isNullOrEmpty()) {
                    MISACommon.showToastError(
                        fragment.context ?: return,
                        fragment.context?.getString(R.string.no_permission) ?: ""
                    )
                } else {
                    fragment.showDialogChooseEmployee(
                        convertValue,
                        customField,
                        adapterPosition, false
                    )
                }
            }
        }
    }

    override fun showPermissionWarning() {
        // The toast appears only when checkFinishTaskSetting returns true for the task detail and
        // context.
        if (MISACommon.checkFinishTaskSetting(fragment.mPresenter.taskDetail, fragment.context)) {
            fragment.showToastError(fragment.getString(R.string.no_permission))
        }
    }
}
