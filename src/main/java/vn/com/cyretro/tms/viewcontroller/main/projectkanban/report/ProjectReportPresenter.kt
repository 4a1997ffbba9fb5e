/*
 * Loads the project report data shown by the report view: each method sends one request through
 * apiService and gives it to model.async together with an anonymous ICallbackResponse. The
 * callbacks then pass the result or the error message to the view and hide the loading dialog.
 * Several endpoints return a list of lists, and most methods pass on only the first inner list.
 * The view, model and apiService all come from BasePresenter, and the view must already be showing
 * the loading dialog that these callbacks close.
 */
package vn.com.cyretro.tms.viewcontroller.main.projectkanban.report

import io.reactivex.disposables.CompositeDisposable
import vn.com.cyretro.tms.base.BaseModel
import vn.com.cyretro.tms.base.BasePresenter
import vn.com.cyretro.tms.common.MISACommon
import vn.com.cyretro.tms.entity.project.EisenhowerItem
import vn.com.cyretro.tms.entity.project.ParamReportTaskUserByDate
import vn.com.cyretro.tms.entity.project.ReportProjectTaskCount
import vn.com.cyretro.tms.entity.reportproject.DataReportSumByTaskByUser
import vn.com.cyretro.tms.entity.reportproject.DataReportTaskUserByDate
import vn.com.cyretro.tms.entity.reportproject.EmployeeReportParam
import vn.com.cyretro.tms.model.callbackmodel.ICallbackResponse

/**
 * Passes the view and the CompositeDisposable straight to BasePresenter; this class keeps no state
 * of its own.
 */
class ProjectReportPresenter(view: IProjectReportContract.IProjectReportView, compositeDisposable: CompositeDisposable) :
    BasePresenter<IProjectReportContract.IProjectReportView, BaseModel>(view, compositeDisposable),
    IProjectReportContract.IProjectReportPresenter {
    /**
     * The plain BaseModel built here supplies the async helper that every request method in this
     * class calls through model.
     */
    override fun createModel(): BaseModel = BaseModel()

    override fun getReportTaskUserByDate(body: ParamReportTaskUserByDate) {
        try {
            // With the safe call, a null model means no request is made and none of these
            // callbacks runs.
            model?.async(this, apiService.getReportTaskUserByDate(body), object : ICallbackResponse<List<List<DataReportTaskUserByDate>>?> {
                override fun onSuccess(response: List<List<DataReportTaskUserByDate>>?) {
                    // Only the first inner list reaches the view, so a response of [[a, b], [c]]
                    // delivers [a, b]; a null response delivers null.
                    view.onSuccessReportTaskUserByDate(response?.get(0))
                    view.hideDialogLoading()
                }

                override fun onFail(error: String?) {
                    view.onFail(error)
                    view.hideDialogLoading()
                }

                override fun onError(e: Throwable) {
                    // Keeps the base error handling and then closes the dialog, because the view
                    // gets no other signal on a transport error.
                    super.onError(e)
                    view.hideDialogLoading()
                }
            })
        } catch (e: Exception) {
            // Catches exceptions thrown while the request is being built or handed to model.async,
            // not failures reported later by the callbacks.
            MISACommon.handleException(e)
        }

    }

    /**
     * lấy báo cáo công việc theo người dùng theo ngày
     */
    override fun getReportSumTaskByUser(body: ParamReportTaskUserByDate) {
        try {
            // The inner lists are nullable, so the view can receive null even when the outer
            // response is present.
            model?.async(this, apiService.getReportSumTaskByUser(body), object : ICallbackResponse<List<List<DataReportSumByTaskByUser>?>> {
                override fun onSuccess(response: List<List<DataReportSumByTaskByUser>?>?) {
                    view.onSuccessReportSumTaskByUser(response?.get(0))
                    view.hideDialogLoading()
                }

                override fun onFail(error: String?) {
                    view.onFail(error)
                    view.hideDialogLoading()
                }

                override fun onError(e: Throwable) {
                    super.onError(e)
                    view.hideDialogLoading()
                }

            })
        } catch (ex: Exception) {
            // If handleException throws while handling the first exception, that second exception
            // is handled once more; a third throw escapes the method.
            try {
                MISACommon.handleException(ex)
            } catch (ec: Exception) {
                MISACommon.handleException(ec)
            }
        }
    }
    /**
     * lấy báo cáo tổng số công việc trong dự án theo trạng thái
     */
    override fun getProjectTaskCount(projectID: Int) {
        // Unlike the other methods, this call has no surrounding try, and onFinish is the hook
        // that hides the dialog.
        model?.async(this, apiService.getProjectTaskCount(projectID), object : ICallbackResponse<ArrayList<ArrayList<ReportProjectTaskCount>>>{
            override fun onFinish() {
                view.hideDialogLoading()
            }

            override fun onStart() {
            }
            override fun onFail(error: String?) {
                view.onFail(error)
                view.hideDialogLoading()
            }

            override fun onSuccess(response: ArrayList<ArrayList<ReportProjectTaskCount>>?) {
                // A null response skips the view's success method, which leaves hiding the dialog
                // to onFinish.
                if (response != null) {
                    // The whole nested list is passed on, not just its first element as in the
                    // other report methods.
                    view.onSuccessReportTaskCount(response)
                    view.hideDialogLoading()
                }
            }

        })
    }


    override fun getEisenhower(projectID: Int) {

        try{
            model?.async(this, apiService.getEisenhowerReportByProjectID(projectID),
                object : ICallbackResponse<List<EisenhowerItem>> {
                    // The dialog is not hidden here; onFinish, and onFail on failure, close it.
                    override fun onSuccess(response: List<EisenhowerItem>?) {
                        view.onSuccessEisenhower(response)
                    }

                    override fun onFail(error: String?) {
                        view.onFail(error)
                        view.hideDialogLoading()
                    }

                    override fun onFinish() {
                        super.onFinish()
                        view.hideDialogLoading()
                    }

                })
        }catch (e:Exception){
            MISACommon.handleException(e)
        }

    }

    /**
     * Requests the project's average progress as a single Float, which reaches the view as a
     * nullable value.
     */
    override fun getAvgProcessProject(projectID: Int) {
        try{
            model?.async(this, apiService.getAvgProcessProject(projectID),
                object : ICallbackResponse<Float> {
                override fun onSuccess(response: Float?) {
                    view.onSuccessAvgProcessProject(response)
                    view.hideDialogLoading()
                }

                override fun onFail(error: String?) {
                    view.onFail(error)
                    view.hideDialogLoading()
                }

                override fun onFinish() {
                    super.onFinish()
                    view.hideDialogLoading()
                }

            })
        }catch (e:Exception){
            MISACommon.handleException(e)
        }
    }

    /**
     * The endpoint returns a flat list, so no unwrapping is needed.
     */
    override fun getEmployeeReportByTaskStatus(body: EmployeeReportParam?) {
       try{
           model?.async(this, apiService.getEmployeeReportByTaskStatus(body), object : ICallbackResponse<List<DataReportSumByTaskByUser>?>{
               override fun onSuccess(response: List<DataReportSumByTaskByUser>?) {
                   // This reuses the view's callback for getReportSumTaskByUser, so the view shows
                   // both reports through one method.
                   view.onSuccessReportSumTaskByUser(response)
                   view.hideDialogLoading()
               }

               override fun onFail(error: String?) {
                   view.onFail(error)
                   view.hideDialogLoading()
               }

               override fun onError(e: Throwable) {
                   super.onError(e)
                   view.hideDialogLoading()
               }

           })
       }catch (e:Exception){
           MISACommon.handleException(e)
       }
    }

    /**
     * Requests the delayed-work counts per employee for the given parameters.
     */
    override fun getEmployeeReportWorkDelayed(param: EmployeeReportParam?) {
        try {
            model?.async(this, apiService.getReportAmountWorkDelayed(param), object : ICallbackResponse<ArrayList<ArrayList<DataReportSumByTaskByUser>>> {
                override fun onFail(error: String?) {
                    view.onFail(error)
                    view.hideDialogLoading()
                }

                override fun onError(e: Throwable) {
                    super.onError(e)
                    view.hideDialogLoading()
                }

                override fun onSuccess(response: ArrayList<ArrayList<DataReportSumByTaskByUser>>?) {
                    // As in getReportTaskUserByDate, only the first inner list reaches the view,
                    // and a null response passes null.
                    view.getEmployeeReportWorkDelayedSuccess(response?.get(0))
                    view.hideDialogLoading()
                }
            })
        }catch (e:Exception){
            MISACommon.handleException(e)
        }

    }


}
