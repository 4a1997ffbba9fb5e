/*
 * Handles custom-field row events from CustomFieldAdapter on behalf of DialogAddTask, working on
 * state the dialog owns. listCustomFieldWithDataForUpdate holds the pending field values,
 * listCustomFieldItemInList caches parsed option lists, and listConfigCustomViewForDisplay holds
 * the display configs. Picker events open dialogs or fragments and hand them callbacks built
 * around the owner; the list pickers' callbacks are also built around this handler. Edited values
 * arrive through onCustomFieldLostFocus, which merges one entry per field ID and normalises text
 * and decimal values. showDialog depends on onUpdateListCustomFieldListType having cached that
 * field's options first.
 */
package vn.com.cyretro.tms.viewcontroller.main.tasks.addtask

import android.view.View
import com.google.gson.reflect.TypeToken
import vn.com.cyretro.tms.AloneFragmentActivity
import vn.com.cyretro.tms.R
import vn.com.cyretro.tms.common.MISACommon
import vn.com.cyretro.tms.entity.enums.EnumCustomFieldDataType
import vn.com.cyretro.tms.entity.OrganizationEntity
import vn.com.cyretro.tms.entity.project.member.Member
import vn.com.cyretro.tms.entity.tasks.CustomField
import vn.com.cyretro.tms.entity.tasks.CustomFieldItemInList
import vn.com.cyretro.tms.entity.tasks.CustomFieldUpdate
import vn.com.cyretro.tms.viewcontroller.main.tasks.taskdetails.CustomFieldListDialog
import vn.com.cyretro.tms.viewcontroller.main.tasks.taskdetails.CustomFieldSelectListDialog
import vn.com.cyretro.tms.viewcontroller.main.tasks.taskdetails.adapters.CustomFieldAdapter
import vn.com.cyretro.tms.viewcontroller.main.tasks.taskdetails.chooseunit.ProcessChooseOrganizationFragment

class DialogAddTaskCustomFieldCallback(private val owner: DialogAddTask) : CustomFieldAdapter.ICallback {
    override fun showPermissionWarning() {
        owner.showToastError(owner.getString(R.string.no_permission))
    }

    /**
     * Runs the interface's default clickTable first. Then, only when hosted by
     * AloneFragmentActivity, it decodes the field's stored JSON as the current member selection
     * and opens the employee chooser for this row; the selection falls back to an empty list when
     * conversion gives null.
     */
    override fun showDialogSelectEmployee(customField: CustomField, adapterPosition: Int) {
        super.clickTable(customField)
        if (owner.activity is AloneFragmentActivity) {
            val listMembersSelected = MISACommon.convertJsonToList<Member>(
                customField.customFieldValue ?: "",
                object : TypeToken<java.util.ArrayList<Member?>>() {}.type
            ) ?: arrayListOf()
            owner.showDialogChooseEmployee(listMembersSelected, customField, adapterPosition, true)
        }
    }

    override fun removeOrganization(field: CustomField, i: Int) {
        super.removeOrganization(field, i)
    }

    /**
     * Follows the same flow as employee selection, but for organizations. A null stored value
     * skips conversion, and the chooser's result goes to a CustomFieldMemberCallback bound to this
     * field and the owner.
     */
    override fun clickOrganization(customField: CustomField, adapterPosition: Int) {
        super.clickTable(customField)
        if (owner.activity is AloneFragmentActivity) {
            val listOrganizationSelect = customField.customFieldValue?.let {
                MISACommon.convertJsonToList<OrganizationEntity>(
                    it,
                    object : TypeToken<ArrayList<OrganizationEntity>>() {}.type
                )
            } ?: arrayListOf()
            owner.addFragment(
                ProcessChooseOrganizationFragment(
                    true,
                    listOrganizationSelect,
                    customField.customFieldName,
                    CustomFieldMemberCallback(
                        customField,
                        owner
                    )::onMembersSelected
                )
            )
        }
    }

    /**
     * Runs the default handling, then shows the validation message; nothing is shown when the
     * fragment has no context.
     */
    override fun clickTable(customField: CustomField) {
        super.clickTable(customField)
        owner.context?.let {
            owner.context?.getString(R.string.validate_number_random_table)?.let { it1 ->
                MISACommon.showToastError(
                    it,
                    it1,
                )
            }
        }
    }

    override fun chooseDate(customField: CustomField) {
        if (owner.mPresenter.isTypeDateTime(customField)) {
            owner.navigateChooseDate(true, customField)
        } else {
            owner.navigateChooseDate(false, customField)
        }
    }

    /**
     * Merges one edited value into the pending update list, keyed by customFieldID, and creates
     * the list on first use. When the list is empty, the entry is simply appended.
     */
    override fun onCustomFieldLostFocus(customFieldUpdate: CustomFieldUpdate) {
        if (owner.listCustomFieldWithDataForUpdate == null) {
            owner.listCustomFieldWithDataForUpdate = arrayListOf()
        }

        if (owner.listCustomFieldWithDataForUpdate?.isNotEmpty() == true) {
            // A matching entry takes the new taskValue and taskValueMultiID. At a non-matching
            // entry, the update is appended only if owner.isExist reports it absent.
            for (it in owner.listCustomFieldWithDataForUpdate!!) {
                if (it.customFieldID == customFieldUpdate.customFieldID) {
                    it.taskValue = customFieldUpdate.taskValue
                    it.taskValueMultiID = customFieldUpdate.taskValueMultiID
                } else {
                    if (!owner.isExist(
                            customFieldUpdate,
                            owner.listCustomFieldWithDataForUpdate,
                        )
                    ) {
                        owner.listCustomFieldWithDataForUpdate?.add(customFieldUpdate)
                        // Leaving right after add keeps the for-loop from advancing its iterator
                        // over a list it has just grown.
                        break
                    }
                }
            }
        } else {
            owner.listCustomFieldWithDataForUpdate?.add(customFieldUpdate)
        }

        // Normalisation runs over every stored entry on each call, but decimals only for the
        // entry passed in; the others were normalised when they were stored.
        owner.listCustomFieldWithDataForUpdate?.forEach {
            if (it.currentDataType == EnumCustomFieldDataType.TEXT.value) {
                // Strips outer quotes, so "abc" becomes abc; the greedy match spans from the first
                // quote to the last one.
                it.taskValue = it.taskValue?.replace("\"(.+)\"".toRegex(), "$1")
            } else {
                if (it.currentDataType == EnumCustomFieldDataType.DECIMAL.value && it.customFieldID == customFieldUpdate.customFieldID) {
                    // Turns comma-decimal input into dot form, so 1.234,5 becomes 1234.5.
                    it.taskValue = it.taskValue?.replace(".", "")?.replace(",", ".")
                }
            }
        }
    }

    /**
     * Parses the field's option list and checks the option whose ID equals that of the pending
     * value decoded as one CustomFieldItemInList. It then caches the list under customFieldId
     * unless owner.isExist finds it already present.
     */
    override fun onUpdateListCustomFieldListType(string: String?, customFieldId: Int) {
        val result = DialogAddTask.CustomFieldListWithListData(
            MISACommon.convertJsonToList(
                string ?: "",
                object : TypeToken<ArrayList<CustomFieldItemInList>>() {}.type
            ), customFieldId
        )
        // The !! requires listCustomFieldWithDataForUpdate to exist already; when this field has
        // no pending value, no option is checked.
        for (update in owner.listCustomFieldWithDataForUpdate!!) {
            if (result.customFieldId == update.customFieldID) {
                result.list?.forEach { item ->
                    item.isCheck = item.ID == MISACommon.convertJsonToObject(
                        update.taskValue ?: "",
                        CustomFieldItemInList::class.java
                    ).ID
                }
                break
            }
        }
        if (!owner.isExist(result, owner.listCustomFieldItemInList)) {
            owner.listCustomFieldItemInList?.add(result)
        }
    }

    /**
     * Rebuilds a multi-select field's value from the checked options. Checked IDs go into
     * taskValueMultiID and checked names into taskValue, each joined with ';', so checked IDs 3
     * and 7 give 3;7.
     */
    override fun removeMutilSelect(
        list: ArrayList<CustomFieldItemInList>?,
        customField: CustomField,
        adapterPosition: Int
    ) {
        val listID = mutableListOf<String>()
        list?.forEach {
            if (it.isCheck) {
                listID.add(it.ID.toString())
            }
        }
        customField.taskValueMultiID = listID.joinToString(";")
        // Only the display config of the same multi-select field changes: its value is set, its
        // row is redrawn, and the update is stored through onCustomFieldLostFocus.
        for (config in owner.listConfigCustomViewForDisplay) {
            if (config.dataType == EnumCustomFieldDataType.MUTIL_SELECT.value &&
                config.customFieldID == customField.customFieldID
            ) {
                val customFieldUpdate = CustomFieldUpdate(
                    config.customFieldID ?: 0,
                    config.customFieldName ?: "",
                    EnumCustomFieldDataType.MUTIL_SELECT.value,
                    if ((list?.filter { it.isCheck }?.size ?: 0) > 0)
                        list?.filter { it.isCheck }
                            ?.joinToString(";") { lst -> lst.name.toString() }
                    else "",
                    config.permissions,
                    config.value,
                    true,
                    config.returnFormulaType,
                    permissionsView = config.permissionsView ?: "",
                    taskValueMultiID = customField.taskValueMultiID,
                )
                config.customFieldValue = customFieldUpdate.taskValue
                owner.customFieldAdapter.notifyItemChanged(adapterPosition)
                onCustomFieldLostFocus(customFieldUpdate)
                break
            }
        }
    }

    /**
     * Opens the picker only for fields with isShow true. When customField.value holds no option
     * list or an empty one, the pending-approval toast is shown instead.
     */
    override fun showDialogMutiSelect(customField: CustomField, adapterPosition: Int) {
        if (customField.isShow == true) {
            val listData: ArrayList<CustomFieldItemInList>? =
                MISACommon.convertJsonToList(
                    customField.value ?: "",
                    object : TypeToken<ArrayList<CustomFieldItemInList>?>() {}.type
                )
            if (listData == null || listData?.isEmpty() == true) {
                owner.context?.let {
                    MISACommon.showToastError(
                        it,
                        owner.context!!.getString(R.string.permission_has_pending_approval)
                    )
                }
            } else {
                // A second parse gives the list handed to the dialog, with options pre-checked
                // from taskValueMultiID; the value 3;7 checks the options whose ID prints as 3 or
                // 7.
                val list: ArrayList<CustomFieldItemInList>? =
                    MISACommon.convertJsonToList(
                        customField.value ?: "",
                        object : TypeToken<ArrayList<CustomFieldItemInList>?>() {}.type
                    )
                val listCheck = customField.taskValueMultiID?.split(";")
                // split always returns at least one element, so this test only excludes a null
                // taskValueMultiID.
                if (listCheck != null && listCheck.isNotEmpty()) {
                    list?.forEach { item ->
                        listCheck.forEach { it ->
                            if (item.ID.toString() == it)
                                item.isCheck = true
                        }
                    }
                }
                owner.context?.let {
                    CustomFieldSelectListDialog(
                        it,
                        list,
                        customField.customFieldName ?: "",
                        MultiSelectCallback(
                            customField,
                            owner,
                            adapterPosition,
                            this
                        )::onMultiItemsSelected
                    ).show(owner.parentFragmentManager)
                }
            }
        }
    }

    /**
     * Uses the options that onUpdateListCustomFieldListType cached for customFieldId, and the
     * dialog gets null when none are cached. listCustomFieldItemInList itself must be non-null
     * because of the !!.
     */
    override fun showDialog(
        v: View,
        listInString: String?,
        name: String,
        customFieldId: Int,
        pos: Int
    ) {
        owner.context?.let {
            CustomFieldListDialog(
                it,
                owner.listCustomFieldItemInList!!.firstOrNull {
                    it.customFieldId == customFieldId
                }?.list,
                name,
                SingleListSelectCallback(
                    owner,
                    customFieldId,
                    pos,
                    this
                )::onSingleItemSelected
            ).show(owner.parentFragmentManager)
        }
    }
}
