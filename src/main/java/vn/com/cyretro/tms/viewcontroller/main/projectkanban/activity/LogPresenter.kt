/*
 * Loads a project's activity log one page at a time and builds the filter options offered for it.
 * getAllProjectLog packs a project filter, a fixed sort, the page number and an optional keyword
 * into BaseParams, hands the API call to the model's async helper, and reports back to the view as
 * either a success carrying the page items or a failure. getListFilter builds the options, taking
 * each label from getTextFilter for the same type constant, and only the all-activity option
 * starts selected.
 */
package vn.com.cyretro.tms.viewcontroller.main.projectkanban.activity

import android.util.Base64
import android.util.Log

import io.reactivex.disposables.CompositeDisposable

import vn.com.cyretro.tms.R
import vn.com.cyretro.tms.base.BaseModel
import vn.com.cyretro.tms.base.BaseParams
import vn.com.cyretro.tms.base.BasePresenter
import vn.com.cyretro.tms.common.MISACommon
import vn.com.cyretro.tms.entity.kanban.log.LogDataEntity
import vn.com.cyretro.tms.entity.project.member.ObjectPopup
import vn.com.cyretro.tms.extension.toJson
import vn.com.cyretro.tms.model.callbackmodel.ICallbackResponse

class LogPresenter(view: ILogContact.ILogView, disposable: CompositeDisposable) : BasePresenter<ILogContact.ILogView, BaseModel>(view, disposable),
    ILogContact.ILogPresenter {
    override fun createModel(): BaseModel {
        return BaseModel()
    }

    override fun getAllProjectLog(projectId: String, type: Int, pageIndex: Int, keyword: String?) {
        try {
            // The filter is a JSON array holding one condition, ProjectID equals the given id; for
            // example, id P1 gives [["ProjectID","=","P1"]], which is then Base64 encoded before
            // sending.
            val filterString = "[[\"ProjectID\",\"=\",\"$projectId\"]]"
            val base64String =  Base64.encodeToString(filterString.toByteArray(), Base64.DEFAULT)
            // The sort is sent as an already encoded constant, unlike the filter, which is built
            // at run time.
            val sortString = "W3sic2VsZWN0b3IiOiJMb2dUaW1lIiwiZGVzYyI6dHJ1ZX1d"
            // The page size is fixed at 10, so pageIndex steps through the log ten entries at a
            // time; keyword may be null.
            val baseParams = BaseParams(
                    pageSize = 10,
                    filter = base64String,
                    sort =  sortString,
                    pageIndex = pageIndex,
                    Keyword = keyword
            )
            // model is nullable; when it is null no request is sent and the view gets neither
            // callback.
            model?.async(this,apiService.getAllProjectLog(baseParams,projectId,type),object : ICallbackResponse<LogDataEntity?>{
                override fun onFail(error: String?) {
                    view.onFailProjectLog(error)
                }

                override fun onSuccess(response: LogDataEntity?) {
                    Log.e("pageLogData", "${response?.toJson()?:"devuser1"}")
                    val logDataList = response?.pageLogData
                    // A null response, a null list and an empty list all go to onFailProjectLog
                    // with an empty message, the same callback that carries server errors.
                    if(!logDataList.isNullOrEmpty()) {
                        view.onSuccessProjectLog(logDataList)
                    }else{
                        view.onFailProjectLog("")
                    }
                }

            } )

        }catch (ex: Exception){
            // Exceptions thrown while building the request end here, and the view is not told.
            MISACommon.handleException(ex)
        }
    }

    fun getListFilter(): ArrayList<ObjectPopup> {
        val listFilter = ArrayList<ObjectPopup>()
        // The order added here is the order the popup shows.
        listFilter.add(ObjectPopup(option = getTextFilter(LogFragment.ALL_ACTIVITY), type = LogFragment.ALL_ACTIVITY, isSelected = true))
        listFilter.add(ObjectPopup(option = getTextFilter(LogFragment.RELATE_TO_ME), type = LogFragment.RELATE_TO_ME, isSelected = false))
        listFilter.add(ObjectPopup(option = getTextFilter(LogFragment.PROJECT_ACTIVITY), type = LogFragment.PROJECT_ACTIVITY, isSelected = false))
        listFilter.add(ObjectPopup(option = getTextFilter(LogFragment.TASK_ACTIVITY), type = LogFragment.TASK_ACTIVITY, isSelected = false))
        return listFilter
    }

    /**
     * Any type other than the first three constants falls to the task-activity label,
     * TASK_ACTIVITY included.
     */
    fun getTextFilter(type: Int): String {
        return when (type) {
            LogFragment.ALL_ACTIVITY -> {
                mContext.getString(R.string.activity_filter_all_activity)
            }
            LogFragment.RELATE_TO_ME -> {
                mContext.getString(R.string.activity_filter_related_me)
            }
            LogFragment.PROJECT_ACTIVITY -> {
                mContext.getString(R.string.activity_filter_project_activity)
            }
            else -> {
                mContext.getString(R.string.activity_filter_task_activity)
            }
        }
    }
}
