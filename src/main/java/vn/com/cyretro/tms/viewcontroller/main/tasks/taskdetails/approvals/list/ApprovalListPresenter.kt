/*
 * Loads, revokes and pre-checks the approvals of one task and reports the results to an
 * IApprovalList view. getApprovalList and revokeApproval run through the model's async helper,
 * whose onStart and onFinish callbacks switch the shimmer or the loading dialog around each
 * request. checkValidateSendApproval subscribes directly to a new ServiceRetrofit instance.
 * taskDetail has to be set before the list is requested, or a null task ID is sent. Subscriptions
 * go into the CompositeDisposable passed to the constructor, so whoever owns that container
 * disposes them.
 */
package vn.com.cyretro.tms.viewcontroller.main.tasks.taskdetails.approvals.list

import androidx.core.text.HtmlCompat
import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import vn.com.cyretro.tms.R
import vn.com.cyretro.tms.base.BasePresenter
import vn.com.cyretro.tms.common.MISACommon
import vn.com.cyretro.tms.entity.ValidateApprovalResponse
import vn.com.cyretro.tms.entity.tasks.TaskApproval
import vn.com.cyretro.tms.entity.tasks.TaskDetailEntity
import vn.com.cyretro.tms.extension.toJson
import vn.com.cyretro.tms.model.callbackmodel.ICallbackResponse
import vn.com.cyretro.tms.service.ServiceRetrofit

class ApprovalListPresenter(view: IApprovalList, disposable: CompositeDisposable) :
    BasePresenter<IApprovalList, ApprovalListModel>(view, disposable), IApprovalListPresenter {

    /**
     * Assigned from outside this class; getApprovalList reads only its taskID.
     */
    var taskDetail: TaskDetailEntity? = null

    /**
     * The same CompositeDisposable handed to BasePresenter; checkValidateSendApproval adds its
     * Disposable here in onSubscribe.
     */
    private val subscriptions = disposable

    /**
     * On success the view receives the response list as it is, which may be null; on failure it
     * gets the ServiceError toast and no list.
     */
    override fun getApprovalList() {
        model?.async(
            this, apiService.getListApproval(taskDetail?.taskID),
            callback = object : ICallbackResponse<java.util.ArrayList<TaskApproval>> {
                override fun onFail(error: String?) {
                    view.showToastError(mContext.getString(R.string.ServiceError))
                }

                override fun onSuccess(response: java.util.ArrayList<TaskApproval>?) {
                    view.getListSuccess(response)
                }

                override fun onFinish() {
                    view.visibleShimmer(false)
                }

                override fun onStart() {
                    view.visibleShimmer(true)
                }

            }
        )
    }

    /**
     * The response body is ignored; the same item that was passed in is handed back to
     * revokeSuccess.
     */
    override fun revokeApproval(item: TaskApproval?) {
        model?.async(
            this, apiService.revokeApproval(item?.taskApprovalID, taskID = item?.taskID),
            callback = object : ICallbackResponse<Any> {
                // A failed revoke shows the service error toast. Only revokeSuccess reports
                // success back to the view.
                override fun onFail(error: String?) {
                    view.showToastError(mContext.getString(R.string.ServiceError))
                }

                // Thrown errors get the same ServiceError toast as a reported failure, so the view
                // cannot tell the two apart.
                override fun onError(e: Throwable) {
                    view.showToastError(mContext.getString(R.string.ServiceError))
                }

                override fun onSuccess(response: Any?) {
                    view.revokeSuccess(item)
                }

                override fun onFinish() {
                    view.hideDialogLoading()
                }

                override fun onStart() {
                    view.showDialogLoading()
                }

            }
        )
    }

    override fun createModel(): ApprovalListModel {
        return ApprovalListModel()
    }

    /**
     * consumer runs only when the response has a null or empty validateInfo. Otherwise a toast
     * names the fields that must be filled in, and consumer is not called.
     */
    override fun checkValidateSendApproval(projectID: Int?, taskID: Int?, consumer: (() -> Unit)?) {
        try {
            view.showDialogLoading()
            // The request runs on the io scheduler and its callbacks run on the main thread,
            // because each callback touches the view.
            ServiceRetrofit.newInstance()
                .checkValidateSendApproval(projectID, taskID)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(object : Observer<ValidateApprovalResponse> {
                    override fun onComplete() {}

                    override fun onSubscribe(d: Disposable) {
                        subscriptions.add(d)
                    }

                    override fun onNext(response: ValidateApprovalResponse) {
                        view.hideDialogLoading()
                        // Only the first validateInfo entry is read; if its errorMessage is not a
                        // String, it is serialised with toJson before the quotes are stripped.
                        if (!response.validateInfo.isNullOrEmpty()) {
                            // The error message lists the missing fields as ["a","b"]; strip brackets and quotes
                            val contentMessge = response.validateInfo!![0].errorMessage?.let { it as? String ?: it.toJson() }?.replace(
                                "[\"",
                                ""
                            )?.replace("\"]", "")?.replace("\"", "")
                            // For example, the cleaned text "a,b" splits into ["a","b"] and is
                            // rebuilt as "a, b", with no separator after the last entry.
                            val listCustomField = contentMessge?.split(",")
                            val contentMessgeConvert = StringBuilder()
                            listCustomField?.forEachIndexed { i, s ->
                                contentMessgeConvert.append(s)
                                if (i < listCustomField.size - 1) {
                                    contentMessgeConvert.append(", ")
                                }
                            }
                            // The builder is empty when errorMessage is null or empty, and that
                            // case falls back to the generic ApplicationError toast.
                            if (contentMessgeConvert.isNotEmpty()) {
                                // The field list is formatted into the string resource, and the
                                // result is parsed as HTML and turned back into plain text, so
                                // markup in the resource is removed before the toast shows it.
                                view.showToastError(
                                    HtmlCompat.fromHtml(
                                        String.format(
                                            mContext.getString(
                                                R.string.show_toast_require_custom_field_before_approval
                                            ), contentMessgeConvert.toString()
                                        ),
                                        HtmlCompat.FROM_HTML_MODE_LEGACY
                                    ).toString()
                                )
                            } else {
                                view.hideDialogLoading()
                                view.showToastError(mContext.getString(R.string.ApplicationError))
                            }
                        } else {
                            consumer?.invoke()
                        }
                    }

                    // The loading dialog is hidden and consumer is not run.
                    override fun onError(e: Throwable) {
                        view.hideDialogLoading()
                        view.showToastError(mContext.getString(R.string.ApplicationError))
                    }

                })

        } catch (e: Exception) {
            // Exceptions thrown while the request is being built or subscribed go to
            // MISACommon.handleException and do not reach the caller.
            MISACommon.handleException(e)
        }
    }

}
