/*
 * Turns the values a user entered for one new or edited table row into a list of custom-field
 * entries and sends it to the server as a single save, keyed by the table field's ID. Two lists of
 * allowed fields, filled from outside, decide which entries are sent. State 1 sends every entry as
 * new; other states keep existing detail IDs for fields in the edit list. The view shows a loading
 * dialog while the call runs, gets the returned integer on success, and shows a service-error
 * toast otherwise.
 */
package vn.com.cyretro.tms.viewcontroller.main.tasks.taskdetails.tablecustomfield.addrowtable

import com.google.gson.reflect.TypeToken
import io.reactivex.disposables.CompositeDisposable

import vn.com.cyretro.tms.R
import vn.com.cyretro.tms.base.BaseModel
import vn.com.cyretro.tms.base.BasePresenter
import vn.com.cyretro.tms.common.MISACommon
import vn.com.cyretro.tms.entity.enums.EnumCustomFieldDataType
import vn.com.cyretro.tms.entity.tasks.CustomField
import vn.com.cyretro.tms.entity.tasks.CustomFieldItemInList
import vn.com.cyretro.tms.entity.tasks.EnumValue
import vn.com.cyretro.tms.model.callbackmodel.ICallbackResponse

class AddRowTablePresenter constructor(view: IAddRowTableContact.IAddRowTableView, disposable: CompositeDisposable) :
    BasePresenter<IAddRowTableContact.IAddRowTableView, BaseModel>(view, disposable),
    IAddRowTableContact.IAddRowTablePresenter {

    /**
     * Fields whose existing rows are being edited, matched to input only by customFieldID. A match
     * keeps the input's detail ID, order and audit values instead of starting a fresh entry.
     */
    var editCustomFields = ArrayList<CustomField>()
    /**
     * Fields that may be sent as fresh entries (detail ID 0), matched by customFieldID; input
     * whose ID appears in neither list is dropped.
     */
    var cloneCustomFields = ArrayList<CustomField>()

    override fun saveListCustomFieldToTable(
        param: ArrayList<CustomField>?,
        countRow: Int?,
        state: Int,
        taskID: Int?,
        field: CustomField?
    ) {
        val listParam = ArrayList<CustomField>()
        // State 1 adds a whole new row: every kept entry gets detail ID 0 and orderID countRow.
        // Random-number fields are kept even when absent from cloneCustomFields.
        if (state == 1) {
            param?.forEach { itemParam ->
                if (cloneCustomFields.firstOrNull { itemParent ->
                        itemParent.customFieldID == itemParam.customFieldID
                    } != null
                    || itemParam.dataType == EnumCustomFieldDataType.NUMBER_RANDOM.value
                ) {
                    CustomField(
                        customFieldID = itemParam.customFieldID,
                        customFieldName = itemParam.customFieldName,
                        customFieldTaskID = taskID,
                        customFieldTaskDetailID = 0,
                        customFieldParentID = field?.customFieldTaskDetailID,
                        currentDetailID = itemParam.currentDetailID,
                        taskValue = itemParam.taskValue,
                        isActive = true,
                        isEdit = false,
                        state = state,
                        dataType = itemParam.dataType,
                        orderID = countRow
                    ).apply {
                        // A list field's value holds a JSON array of its items; it is parsed into
                        // listDetail, which is left empty when the value is null.
                        if (itemParam.dataType == EnumCustomFieldDataType.LIST.value) {
                            val list: ArrayList<CustomFieldItemInList> = itemParam.value?.let {
                                MISACommon.convertJsonToList(
                                    it,
                                    object : TypeToken<ArrayList<CustomFieldItemInList>>() {}.type
                                )
                            } ?: ArrayList()
                            listDetail = list
                        }
                        // Formula fields are never sent when adding a row.
                        if (itemParam.dataType != EnumCustomFieldDataType.FORMULA.value)
                            listParam.add(this)
                    }
                }
            }
        } else {
            param?.forEach { itemParam ->
                if (editCustomFields.firstOrNull { itemParent -> itemParent.customFieldID == itemParam.customFieldID } != null
                    || cloneCustomFields.firstOrNull { itemParent -> itemParent.customFieldID == itemParam.customFieldID } != null
                ) {
                    // Presence in editCustomFields is checked first, so a field in both lists is
                    // treated as an existing entry. Only this branch copies the passed state; the
                    // other branch always uses state 1.
                    val itemField = if (editCustomFields.firstOrNull { itemParent ->
                            itemParent.customFieldID == itemParam.customFieldID
                        } != null) {
                        CustomField(
                            customFieldID = itemParam.customFieldID,
                            customFieldName = itemParam.customFieldName,
                            customFieldTaskID = taskID,
                            customFieldTaskDetailID = itemParam.customFieldTaskDetailID,
                            customFieldParentID = field?.customFieldTaskDetailID,
                            currentDetailID = itemParam.currentDetailID,
                            taskValue = itemParam.taskValue,
                            isActive = true,
                            isEdit = false,
                            state = state,
                            dataType = itemParam.dataType,
                            orderID = itemParam.orderID,
                            permissionsView = itemParam.permissionsView,
                            tenantID = itemParam.tenantID,
                            createdDate = itemParam.createdDate,
                            createdBy = itemParam.createdBy,
                            modifiedDate = itemParam.modifiedDate
                        )
                    } else {
                        CustomField(
                            customFieldID = itemParam.customFieldID,
                            customFieldName = itemParam.customFieldName,
                            customFieldTaskID = taskID,
                            customFieldTaskDetailID = 0,
                            customFieldParentID = field?.customFieldTaskDetailID,
                            currentDetailID = itemParam.currentDetailID,
                            taskValue = itemParam.taskValue,
                            isActive = true,
                            isEdit = false,
                            state = 1,
                            dataType = itemParam.dataType,
                            orderID = itemParam.orderID
                        )
                    }
                    if (itemParam.dataType == EnumCustomFieldDataType.LIST.value) {
                        itemField.apply {
                            val list: ArrayList<CustomFieldItemInList> = itemParam.value?.let {
                                MISACommon.convertJsonToList(
                                    it,
                                    object : TypeToken<ArrayList<CustomFieldItemInList>>() {}.type
                                )
                            } ?: ArrayList()
                            listDetail = list
                        }
                    }
                    // Formula fields are sent only when state is 3. With state 2, an edit-list
                    // field is sent only if its input isEdit is true; with state 3, a field is
                    // sent only if its input detail ID is non-zero (null counts as 0). For
                    // example, a state-3 formula field with detail ID 5 is sent, but with a null
                    // ID it is skipped. Any other case is always sent.
                    if (itemParam.dataType != EnumCustomFieldDataType.FORMULA.value || state == 3) {
                        if (itemField.state == 2) {
                            if (itemParam.isEdit)
                                listParam.add(itemField)
                        } else {
                            if (state == 3) {
                                if ((itemParam.customFieldTaskDetailID ?: 0) != 0) {
                                    listParam.add(itemField)
                                }
                            } else {
                                listParam.add(itemField)
                            }
                        }
                    }
                }
            }
        }
        // The list is sent even when it is empty. field?.customFieldID selects the target table.
        model?.async(
            this,
            apiService.saveListCustomFieldToTable(listParam, field?.customFieldID),
            object : ICallbackResponse<Int> {
                override fun onSuccess(response: Int?) {
                    view.onSuccessSaveListCustomFieldToTable(response)
                }

                // A refused or failed save leaves the row open, so it can be saved again.
                override fun onFail(error: String?) {
                    view.showToastError(mContext.getString(R.string.ServiceError))
                }

                override fun onError(e: Throwable) {
                    super.onError(e)
                    view.showToastError(mContext.getString(R.string.ServiceError))
                }

                override fun onFinish() {
                    view.hideDialogLoading()
                }

                override fun onStart() {
                    view.showDialogLoading()
                }

            })
    }

    /**
     * Clears isEdit on the entries held in editCustomFields; any exception is passed to
     * MISACommon.handleException and not rethrown.
     */
    override fun setIsEditAllEditCustomFields() {
        try {
            editCustomFields.forEach {
                it.isEdit = false
            }
        } catch (e: Exception) {
            MISACommon.handleException(e)
        }
    }

    /**
     * True when EnumValue.getType classifies the field's value as date-time.
     */
    fun isTypeDateTime(customField: CustomField): Boolean =
        EnumValue.getType(customField.value) == EnumValue.type_date_time

    override fun createModel(): BaseModel {
        return BaseModel()
    }
}
