/*
 * Fetches per-user task report lists for a view: each of the three request methods passes its body
 * to a different apiService call (all, done or undone tasks) and hands that call to model.async
 * with an anonymous callback. Every success reaches the view through the same
 * onSuccessReportEmployee, so the view cannot tell from the callback which query produced the
 * list. The fail, error and network-error paths all collapse into onFailed.
 */
package vn.com.cyretro.tms.viewcontroller.main.overview.bottomsheet

import io.reactivex.disposables.CompositeDisposable
import java.util.ArrayList
import vn.com.cyretro.tms.base.BaseModel
import vn.com.cyretro.tms.base.BasePresenter
import vn.com.cyretro.tms.common.MISACommon
import vn.com.cyretro.tms.entity.overview.reportemployee.ReportEmployeeEntity
import vn.com.cyretro.tms.entity.overview.reportemployee.ReportEmployeeParam
import vn.com.cyretro.tms.model.callbackmodel.ICallbackResponse

class SumTaskEmployeeBottomSheetPresenter(
    view: ISumTaskEmployeeBottomSheet.ISumTaskEmployeeBottomSheetView,
    disposable: CompositeDisposable
) : BasePresenter<ISumTaskEmployeeBottomSheet.ISumTaskEmployeeBottomSheetView, BaseModel>(
    view,
    disposable
), ISumTaskEmployeeBottomSheet.ISumTaskEmployeeBottomSheetPresenter {

    override fun createModel(): BaseModel {
        return BaseModel()
    }

    override fun getAllTaskByUser(body: ReportEmployeeParam?) {
        try {
            // model is nullable, so if it is null the safe call skips the request and the view
            // gets neither success nor failure; a null response list is passed on to the view
            // unchanged.
            model?.async(this, apiService.getAllTaskByUser(body), object : ICallbackResponse<ArrayList<ReportEmployeeEntity>?> {
                override fun onSuccess(response: ArrayList<ReportEmployeeEntity>?) {
                    view.onSuccessReportEmployee(response)
                }

                override fun onFail(error: String?) {
                    // The error text is dropped, so the view only learns that the request failed,
                    // not why.
                    view.onFailed()
                }

                override fun onError(e: Throwable) { view.onFailed() }

                override fun onErrorNetwork() { view.onFailed() }
            })
        } catch (e: Exception) {
            // Only exceptions thrown synchronously while the call is built and started land here;
            // they go to handleException and the view is not told.
            MISACommon.handleException(e)
        }
    }

    /**
     * Same flow as getAllTaskByUser against the done-tasks call; results go to the same view
     * method.
     */
    override fun getTaskDoneByUser(body: ReportEmployeeParam?) {
        try {
            model?.async(this, apiService.getTaskDoneByUser(body), object : ICallbackResponse<ArrayList<ReportEmployeeEntity>?> {
                override fun onSuccess(response: ArrayList<ReportEmployeeEntity>?) {
                    view.onSuccessReportEmployee(response)
                }

                override fun onFail(error: String?) {
                    view.onFailed()
                }

                override fun onError(e: Throwable) { view.onFailed() }

                override fun onErrorNetwork() { view.onFailed() }
            })
        } catch (e: Exception) {
            MISACommon.handleException(e)
        }
    }

    /**
     * Same flow again for the undone-tasks call, with identical success and failure routing.
     */
    override fun getUndoneTaskByUser(body: ReportEmployeeParam?) {
        try {
            model?.async(this, apiService.getUndoneTaskByUser(body), object : ICallbackResponse<ArrayList<ReportEmployeeEntity>?> {
                override fun onSuccess(response: ArrayList<ReportEmployeeEntity>?) {
                    view.onSuccessReportEmployee(response)
                }

                override fun onFail(error: String?) {
                    view.onFailed()
                }

                override fun onError(e: Throwable) { view.onFailed() }

                override fun onErrorNetwork() { view.onFailed() }
            })
        } catch (e: Exception) {
            MISACommon.handleException(e)
        }
    }

}
