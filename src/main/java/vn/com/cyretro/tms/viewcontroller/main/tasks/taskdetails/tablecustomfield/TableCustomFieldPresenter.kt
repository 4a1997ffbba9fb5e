/*
 * Presenter that sends each view request to the API through the model's async helper and passes
 * each success result to the view. The paging and save requests show a loading dialog from start
 * to finish, while the detail request shows none. Saving first rebuilds, from the given fields,
 * the fields of one table row, then sends them with the table field's id.
 */
package vn.com.cyretro.tms.viewcontroller.main.tasks.taskdetails.tablecustomfield

import com.google.gson.reflect.TypeToken
import io.reactivex.disposables.CompositeDisposable

import java.util.ArrayList

import vn.com.cyretro.tms.base.BaseModel
import vn.com.cyretro.tms.base.BaseParams
import vn.com.cyretro.tms.base.BasePresenter
import vn.com.cyretro.tms.base.entity.BaseListResponse
import vn.com.cyretro.tms.common.MISACommon
import vn.com.cyretro.tms.entity.enums.EnumCustomFieldDataType
import vn.com.cyretro.tms.entity.tasks.CustomField
import vn.com.cyretro.tms.entity.tasks.CustomFieldItemInList
import vn.com.cyretro.tms.model.callbackmodel.ICallbackResponse

class TableCustomFieldPresenter(view: ITableCustomFieldContact.ITableCustomFieldView, disposable: CompositeDisposable)
    : BasePresenter<ITableCustomFieldContact.ITableCustomFieldView, BaseModel>(view, disposable), ITableCustomFieldContact.ITableCustomFieldPresenter {
    /**
     * Runs without a loading dialog, and the result list is passed on even when it is null.
     */
    override fun getCustomFieldDetail(body: CustomField) {
        model?.async(this, apiService.getCustomFieldDetail(body), object : ICallbackResponse<java.util.ArrayList<CustomField>> {
            override fun onSuccess(t: java.util.ArrayList<CustomField>?) {
                view.onSuccessCustomFieldDetail(t)
            }

            override fun onFail(errorDefines: String?) {
            }
        })
    }

    override fun getPagingTable(param: BaseParams) {
        model?.async(this, apiService.getPagingTable(param), object : ICallbackResponse<BaseListResponse<CustomField>> {
            override fun onStart() {
                super.onStart()
                view.showDialogLoading()
            }

            override fun onFinish() {
                super.onFinish()
                view.hideDialogLoading()
            }

            override fun onSuccess(t: BaseListResponse<CustomField>?) {
                // Only pageData is forwarded, and a null response forwards null.
                view.onSuccessPagingTable(t?.pageData)
            }

            override fun onFail(errorDefines: String?) {
            }
        })
    }

    /**
     * Keeps only fields whose customFieldTaskDetailID is nonzero and whose orderID equals
     * countRow. For example, items with orderIDs 1, 2 and 2 and countRow 2 send two fields. A null
     * or empty param still triggers the request, with an empty list.
     */
    override fun saveListCustomFieldToTable(param: ArrayList<CustomField>?, countRow: Int?, state: Int, taskID: Int?, customField: CustomField?) {
        val list = ArrayList<CustomField>()
        param?.forEach {
            // A null customFieldTaskDetailID counts as 0, so the field is skipped.
            if ((it.customFieldTaskDetailID ?: 0) != 0) {
                // The copy takes orderID from countRow, parentID from the table field's
                // customFieldTaskDetailID, taskDetailID from currentDetailID and the caller's
                // state. It always sets isShow true, isRequired false and dataOption null.
                var field = CustomField(
                        customFieldID = it.customFieldID,
                        customFieldName = it.customFieldName,
                        orderID = countRow,
                        taskID = taskID,
                        customFieldTaskDetailID = it.customFieldTaskDetailID,
                        taskDetailID = it.currentDetailID,
                        isShow = true,
                        tenantID = it.tenantID,
                        createdDate = it.createdDate,
                        createdBy = it.createdBy,
                        modifiedDate = it.modifiedDate,
                        state = state,
                        parentID = customField?.customFieldTaskDetailID,
                        permissionsView = it.permissionsView,
                        taskValue = it.taskValue,
                        isRequired = false,
                        dataType = it.dataType,
                        dataOption = null

                )
                // Only LIST fields get listDetail, and other data types do not set it here.
                if (it.dataType == EnumCustomFieldDataType.LIST.value) {
                    // The stored value is a JSON array of list items; fall back to an empty list
                    field.listDetail = it.value?.let { value ->
                        MISACommon.convertJsonToList(value,
                                object : TypeToken<ArrayList<CustomFieldItemInList>>() {}.type)
                    } ?: ArrayList()
                }
                // The copy is built before this check, so fields from other rows are built and
                // then dropped.
                if (it.orderID == countRow) {
                    list.add(field)
                }
            }
        }
        // The table field's customFieldID goes with the list, and a null customField sends null.
        model?.async(this, apiService.saveListCustomFieldToTable(list, customField?.customFieldID), object : ICallbackResponse<Int> {
            override fun onStart() {
                super.onStart()
                view.showDialogLoading()
            }

            override fun onFinish() {
                super.onFinish()
                view.hideDialogLoading()
            }

            override fun onSuccess(t: Int?) {
                // Passes the returned Int on unchanged, including null.
                view.onSuccessSaveListCustomFieldToTable(t)
            }

            override fun onFail(errorDefines: String?) {
            }
        })
    }

    /**
     * Supplies a plain BaseModel, with no extra setup.
     */
    override fun createModel(): BaseModel {
        return BaseModel()
    }
}
