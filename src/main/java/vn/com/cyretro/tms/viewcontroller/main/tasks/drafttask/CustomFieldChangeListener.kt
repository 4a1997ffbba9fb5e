/*
 * Handles the custom-field adapter's callbacks for the draft-task dialog and keeps three owner
 * lists in step: listCustomFieldWithDataForUpdate holds pending updates by custom field ID,
 * listCustomFieldItemInList caches each list-type field's options, and
 * listConfigCustomViewForDisplay holds the configs the adapter shows. Typed input and both select
 * dialogs end in onCustomFieldLostFocus, which merges and normalizes the value. showDialog reads
 * the options cached by onUpdateListCustomFieldListType, so that call has to come first for a
 * field. Date, organization and employee picks are handed to the owner's screens.
 */
package vn.com.cyretro.tms.viewcontroller.main.tasks.drafttask

import android.view.View
import com.google.gson.reflect.TypeToken
import vn.com.cyretro.tms.AloneFragmentActivity
import vn.com.cyretro.tms.R
import vn.com.cyretro.tms.common.MISACommon
import vn.com.cyretro.tms.entity.project.member.Member
import vn.com.cyretro.tms.entity.OrganizationEntity
import vn.com.cyretro.tms.entity.enums.EnumCustomFieldDataType
import vn.com.cyretro.tms.entity.tasks.CustomField
import vn.com.cyretro.tms.entity.tasks.CustomFieldItemInList
import vn.com.cyretro.tms.entity.tasks.CustomFieldUpdate
import vn.com.cyretro.tms.viewcontroller.main.tasks.taskdetails.CustomFieldListDialog
import vn.com.cyretro.tms.viewcontroller.main.tasks.taskdetails.CustomFieldSelectListDialog
import vn.com.cyretro.tms.viewcontroller.main.tasks.taskdetails.adapters.CustomFieldAdapter
import vn.com.cyretro.tms.viewcontroller.main.tasks.taskdetails.chooseunit.ProcessChooseOrganizationFragment

class CustomFieldChangeListener(private val owner: DialogAddDraftTask) : CustomFieldAdapter.ICallback {
    /**
     * Merges by customFieldID: an existing entry takes only the new taskValue and
     * taskValueMultiID, while a new ID appends the update object itself, so the normalization
     * below also changes the caller's object.
     */
    override fun onCustomFieldLostFocus(customFieldUpdate: CustomFieldUpdate) {
        //update để kiểm tra validate
        if (owner.listCustomFieldWithDataForUpdate == null) {
            owner.listCustomFieldWithDataForUpdate = ArrayList()
        }
        // An empty list takes the update directly, since the loop below would not run.
        if (owner.listCustomFieldWithDataForUpdate.isNullOrEmpty()) {
            owner.listCustomFieldWithDataForUpdate?.add(customFieldUpdate)
        } else {
            // An entry with another ID lets owner.isExist decide whether to append. Example:
            // pending IDs 1 and 2 with an update for 3 append it at the first step; an update for
            // 2 copies its values at the second step if isExist finds it.
            for (item in owner.listCustomFieldWithDataForUpdate!!) {
                if (item.customFieldID == customFieldUpdate.customFieldID) {
                    item.taskValue = customFieldUpdate.taskValue
                    item.taskValueMultiID = customFieldUpdate.taskValueMultiID
                } else if (!owner.isExist(
                        customFieldUpdate,
                        owner.listCustomFieldWithDataForUpdate
                    )
                ) {
                    // the loop ends right after adding, so the list is not changed while iterating
                    owner.listCustomFieldWithDataForUpdate?.add(customFieldUpdate)
                    break
                }
            }
        }
        // Only the entry just merged is normalized on each call.
        owner.listCustomFieldWithDataForUpdate?.filter { it.customFieldID == customFieldUpdate.customFieldID }?.forEach {
            // The greedy match strips from the first double quote to the last: "abc" becomes abc,
            // and x"a"y becomes xay; an empty pair "" stays, because .+ needs at least one
            // character.
            if (it.currentDataType == EnumCustomFieldDataType.TEXT.value)
                it.taskValue = it.taskValue?.let { value -> "\"(.+)\"".toRegex().replace(value, "$1") }
            else if (it.currentDataType == EnumCustomFieldDataType.DECIMAL.value)
                // Dot grouping and a decimal comma become a plain number: 1.234,5 becomes 1234.5.
                it.taskValue =
                    it.taskValue?.replace(".", "")?.replace(",", ".")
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
     * After the default handling the tap only shows the validate_number_random_table text as an
     * error toast, and nothing at all without a context.
     */
    override fun clickTable(customField: CustomField) {
        super.clickTable(customField)
        owner.context?.let { context ->
            owner.context?.apply {
                val randomNumberTable =
                    getString(R.string.validate_number_random_table)
                randomNumberTable?.let {
                    MISACommon.showToastError(context, it)
                }
            }
        }
    }

    override fun clickOrganization(customField: CustomField, adapterPosition: Int) {
        super.clickTable(customField)
        // The organization picker opens only inside an AloneFragmentActivity; the field's JSON is
        // its starting selection, empty when the value is null.
        if (owner.activity is AloneFragmentActivity) {
            val organizations: ArrayList<OrganizationEntity> = customField.customFieldValue?.let {
                MISACommon.convertJsonToList(
                    it,
                    object : TypeToken<ArrayList<OrganizationEntity>>() {}.type
                )
            } ?: arrayListOf()
            owner.addFragment(
                ProcessChooseOrganizationFragment(
                    true,
                    organizations,
                    customField.customFieldName,
                    OrganizationFieldCallback(customField, owner)
                )
            )
        }
    }

    /**
     * Caches a list-type field's options parsed from value, using an empty string when it is null,
     * after marking which option matches the field's saved single choice.
     */
    override fun onUpdateListCustomFieldListType(value: String?, customFieldId: Int) {
        val list: ArrayList<CustomFieldItemInList>? = MISACommon.convertJsonToList(
            value ?: "", object : TypeToken<ArrayList<CustomFieldItemInList>>() {}.type
        )
        val customFieldListWithListData =
            DialogAddDraftTask.CustomFieldListWithListData(list, customFieldId)

        // The !! needs onCustomFieldLostFocus to have created the pending list first; the break
        // keeps only the first entry with this ID.
        for (item in owner.listCustomFieldWithDataForUpdate!!) {
            if (customFieldListWithListData.customFieldId == item.customFieldID) {
                for (checkItem in (customFieldListWithListData.list ?: arrayListOf())) {
                    val customFieldItemInListSaved = MISACommon.convertJsonToObject(
                        item.taskValue ?: "",
                        CustomFieldItemInList::class.java
                    )
                    // taskValue is parsed as one saved option again for each option. Example: a
                    // saved ID 5 with options 3, 5 and 7 leaves only 5 checked.
                    checkItem.isCheck =
                        checkItem.ID == customFieldItemInListSaved.ID

                }
                break
            }
        }
        // Nothing is stored when isExist reports the set or when listCustomFieldItemInList is
        // null.
        if (!owner.isExist(customFieldListWithListData, owner.listCustomFieldItemInList))
            owner.listCustomFieldItemInList?.add(customFieldListWithListData)
    }

    /**
     * Rebuilds a multi-select value from the checked options: IDs go into taskValueMultiID, names
     * into the shown and pending value. Example: checked 4 Red and 9 Blue give 4;9 and Red;Blue,
     * and no checks give empty strings.
     */
    override fun removeMutilSelect(
        list: ArrayList<CustomFieldItemInList>?, customField: CustomField, adapterPosition: Int
    ) {
        val listRecodeID = ArrayList<String>()
        list?.forEach { item ->
            item.takeIf { it.isCheck }?.apply { listRecodeID.add(item.ID.toString()) }
        }
        customField.taskValueMultiID = listRecodeID.joinToString(";")
        // Only the first matching MUTIL_SELECT config is updated.
        for (customFieldForEdit in owner.listConfigCustomViewForDisplay) {
            if (customFieldForEdit.dataType == EnumCustomFieldDataType.MUTIL_SELECT.value
                && customFieldForEdit.customFieldID == customField.customFieldID
            ) {

                val customFieldForUpdate = CustomFieldUpdate(
                    customFieldID = customFieldForEdit.customFieldID ?: 0,
                    customFieldName = customFieldForEdit.customFieldName ?: "",
                    currentDataType = EnumCustomFieldDataType.MUTIL_SELECT.value,
                    taskValue = if ((list?.filter { it.isCheck }?.size ?: 0) > 0) list?.filter { it.isCheck }
                        ?.joinToString(";") { it.name.toString() } else "",
                    permissions = customFieldForEdit.permissions,
                    customFieldForEdit.value,
                    true,
                    returnFormulaType = customFieldForEdit.returnFormulaType,
                    permissionsView = customFieldForEdit.permissionsView ?: "",
                    taskValueMultiID = customField.taskValueMultiID
                )

                // Display value, adapter row and pending list are updated in that order, the last
                // through the same merge as typed input.
                customFieldForEdit.customFieldValue = customFieldForUpdate.taskValue
                owner.customFieldAdapter.notifyItemChanged(adapterPosition)
                onCustomFieldLostFocus(customFieldForUpdate)
                break
            }
        }
    }

    override fun removeOrganization(field: CustomField, i: Int) {
        super.removeOrganization(field, i)
    }

    /**
     * Opens the single-select list with the cached options; listCustomFieldItemInList must be
     * non-null, and a field without a cached set gives the dialog null options.
     */
    override fun showDialog(
        v: View, listInString: String?, name: String, customFieldId: Int, pos: Int
    ) {
        owner.context?.apply {
            val fragmentManager = owner.parentFragmentManager
            val dialog = CustomFieldListDialog(this, owner.listCustomFieldItemInList!!.firstOrNull {
                customFieldId == it.customFieldId
            }?.list, name, object : CallbackSingleSelect {
                override fun callBackSingleSelect(item: CustomFieldItemInList?) {
                    // Writes the choice into every pending entry with this ID, since
                    // return@forEach only ends the current element's lambda; this is how
                    // taskValueID reaches an existing entry, because the merge in
                    // onCustomFieldLostFocus copies just taskValue and taskValueMultiID.
                    owner.listCustomFieldWithDataForUpdate?.forEach {
                        if (customFieldId == it.customFieldID) {
                            it.taskValue = item?.name ?: ""
                            it.taskValueID = item?.ID.toString()
                            return@forEach
                        }
                    }
                    owner.listCustomFieldItemInList?.forEach {
                        // The set to recheck is found by the chosen item's own customFieldId;
                        // inside it only the option with the chosen ID stays checked.
                        if (item?.customFieldId == it?.customFieldId) {
                            for (item1 in (it?.list ?: arrayListOf())) {
                                item1?.isCheck = item1?.ID == item?.ID
                            }
                        }
                    }
                    // The matching LIST config is then refreshed and merged in the same order as
                    // in removeMutilSelect.
                    owner.listConfigCustomViewForDisplay.forEach { customFieldForEdit ->
                        if (customFieldForEdit.dataType == EnumCustomFieldDataType.LIST.value
                            && customFieldForEdit.customFieldID == customFieldId
                        ) {
                            val customFieldForUpdate = CustomFieldUpdate(
                                customFieldID = customFieldForEdit.customFieldID ?: 0,
                                customFieldName = customFieldForEdit.customFieldName ?: "",
                                currentDataType = EnumCustomFieldDataType.LIST.value,
                                taskValue = item?.name ?: "",
                                permissions = customFieldForEdit.permissions,
                                permissionsView = customFieldForEdit.permissionsView ?: "",
                                listDataInList = customFieldForEdit.value,
                                returnFormulaType = customFieldForEdit.returnFormulaType,
                                taskValueID = item?.ID.toString()
                            )
                            customFieldForEdit.customFieldValue = customFieldForUpdate.taskValue
                            owner.customFieldAdapter.notifyItemChanged(pos)
                            onCustomFieldLostFocus(customFieldForUpdate)
                            return@forEach
                        }
                    }
                }
            })
            dialog.show(fragmentManager)
        }
    }

    /**
     * Only shown fields open the dialog; an empty or null option set from value shows the
     * permission_has_pending_approval message instead.
     */
    override fun showDialogMutiSelect(customField: CustomField, adapterPosition: Int) {
        if (customField.isShow == true) {
            val datasBeforeConverted: ArrayList<CustomFieldItemInList>? = MISACommon.convertJsonToList(
                customField.value ?: "", object : TypeToken<ArrayList<CustomFieldItemInList>?>() {
                }.type
            )
            if (datasBeforeConverted.isNullOrEmpty()) {
                owner.context?.apply {
                    MISACommon.showToastError(
                        this,
                        owner.context!!.getString(R.string.permission_has_pending_approval)
                    )
                }
            } else {
                val listDataCustomFieldForDisplay: ArrayList<CustomFieldItemInList>? = MISACommon.convertJsonToList(
                    customField.value ?: "", object : TypeToken<ArrayList<CustomFieldItemInList>?>() {}.type
                )
                // Saved IDs come from taskValueMultiID split on ';': 4;9 checks options 4 and 9,
                // and an empty string splits into one empty ID that matches no option.
                val listRecordCustomfieldSaved =
                    customField.taskValueMultiID?.split(";")
                if (!listRecordCustomfieldSaved.isNullOrEmpty() && listDataCustomFieldForDisplay != null) {
                    listDataCustomFieldForDisplay.forEach {
                        listRecordCustomfieldSaved.forEach { id ->
                            if (it.ID.toString() == id) {
                                it.isCheck = true
                            }
                        }
                    }
                }

                owner.context?.apply {
                    val fragmentManager = owner.parentFragmentManager
                    val dialog = CustomFieldSelectListDialog(
                        this,
                        listDataCustomFieldForDisplay, customField.customFieldName ?: "",
                        MultiSelectCallback(customField, owner, adapterPosition, this@CustomFieldChangeListener)
                    )
                    dialog.show(fragmentManager)
                }
            }
        }
    }

    override fun showDialogSelectEmployee(
        customField: CustomField, adapterPosition: Int
    ) {
        // Only shown fields open the employee picker, which receives the members parsed from
        // customFieldValue as the current selection.
        if (customField.isShow == true) {
            val dataCandidatesBeforeConvert: ArrayList<Member?>? = MISACommon.convertJsonToList(
                customField.customFieldValue ?: "",
                object : TypeToken<ArrayList<Member?>>() {}.type
            )
            owner.showDialogChooseEmployee(
                dataCandidatesBeforeConvert, customField, adapterPosition, true
            )

        }
    }

    override fun showPermissionWarning() {
        owner.showToastError(owner.getString(R.string.no_permission))
    }
}
