package vn.com.cyretro.tms.viewcontroller.main.tasks.taskdetails

import androidx.core.text.HtmlCompat
import de.greenrobot.event.EventBus
import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import vn.com.cyretro.tms.R
import vn.com.cyretro.tms.base.BasePresenter
import vn.com.cyretro.tms.common.MISACommon
import vn.com.cyretro.tms.entity.UpdateFieldParams
import vn.com.cyretro.tms.entity.ValidateApprovalResponse
import vn.com.cyretro.tms.entity.files.FileModel
import vn.com.cyretro.tms.entity.login.User
import vn.com.cyretro.tms.entity.project.Project
import vn.com.cyretro.tms.entity.project.member.Member
import vn.com.cyretro.tms.entity.tasks.Assigner
import vn.com.cyretro.tms.entity.tasks.AutomationLockEntity
import vn.com.cyretro.tms.entity.tasks.CommentEntity
import vn.com.cyretro.tms.entity.tasks.TaskActivityLogEntity
import vn.com.cyretro.tms.entity.tasks.TaskApproval
import vn.com.cyretro.tms.entity.tasks.TaskDetailEntity
import vn.com.cyretro.tms.entity.tasks.TaskDetailResponse
import vn.com.cyretro.tms.eventbus.TaskDetailUpdateEvent
import vn.com.cyretro.tms.model.callbackmodel.ICallbackResponse
import vn.com.cyretro.tms.service.ServiceRetrofit

class TaskDetailPresenter(
    view: ITaskDetailView,
    disposable: CompositeDisposable
) :
    BasePresenter<ITaskDetailView, TaskDetailModel>(view, disposable), ITaskDetailPresenter {

    private var approval: java.util.ArrayList<TaskApproval>? = null
    private var automationLockEntity: AutomationLockEntity? = null
    private var listMember: java.util.ArrayList<Member>? = null
    private var listProject: java.util.ArrayList<Project>? = null
    private var taskParent: TaskDetailEntity? = null
    private var listMentions: ArrayList<Member>? = null
    private var loadMoreFailCount: Int = 0
    private var responseDataDetail: TaskDetailResponse? = null
    var taskDetail: TaskDetailEntity? = null
    private val user: User = MISACommon.cacheUser
    private var hasCallRequest: Boolean = true
    private var filesUploads: java.util.ArrayList<FileModel> = java.util.ArrayList()


    /**
     * Chuyển số phút sang chuỗi hiển thị (giờ, ngày, tuần hoặc phút)
     */
    private fun convertMinuteToHour(minute: String): String {
        return try {
            // Only 60, 240, 1440 and 10080 map to hour, day or week labels. Any other value, such
            // as "90", shows the raw number with the minute label after removing ";".
            when (minute.toInt()) {
                60 -> {
                    "1 ${mContext.getString(R.string.hour_add_calendar).lowercase()}"
                }
                240 -> {
                    "4 ${mContext.getString(R.string.hour_add_calendar).lowercase()}"
                }
                1440 -> {
                    "1 ${mContext.getString(R.string.date).lowercase()}"
                }
                10080 -> {
                    "1 ${mContext.getString(R.string.week).lowercase()}"
                }
                else -> {
                    "${minute} ${mContext.getString(R.string.minute).replace(";", "")}"
                }
            }
        } catch (e: java.lang.Exception) {
            // Input that is not a number, such as an empty string, ends here and returns "".
            MISACommon.handleException(e)
            return ""
        }
    }


    /**
     * Lấy danh sách người phụ trách của dự án và kiểm tra quyền đổi người phụ trách
     */
    fun getAssigner(id: Int?, userID: String?) {
        // A null project id is sent as 0.
        model?.async(this, apiService.getAssigner(id ?: 0), object : ICallbackResponse<java.util.ArrayList<Assigner>>{
            override fun onSuccess(response: java.util.ArrayList<Assigner>?) {
                // A null response leaves the view's current permission unchanged.
                if (response == null) return
                // A null userID never matches, so it always leads to allowChangeAssigner(false).
                val isAssigner = response.firstOrNull { userID != null && userID == it?.userID }

                if (isAssigner == null) {
                    view.allowChangeAssigner(false)
                    return
                }
                // Being in the assigner list is not enough. Only the task owner may change the
                // assigner.
                if (userID == taskDetail?.ownerID) {
                    view.allowChangeAssigner(true)
                } else {
                    view.allowChangeAssigner(false)
                }
            }

            override fun onFail(error: String?) {}

        })
    }

    /**
     * lưu người liên quan
     */
    private fun saveTask(peopleRelate: java.util.ArrayList<Member>) {

        // The cached user is read at call time, not taken from the property captured at
        // construction.
        val user = MISACommon.cacheUser

        // The current user is written as owner before saving, replacing any existing owner.
        taskDetail?.ownerID = user.userID
        taskDetail?.ownerName = user.fullName

        model?.async(
            this,
            apiService.saveTask(taskDetail),
            object : ICallbackResponse<TaskDetailEntity> {
                override fun onStart() {
                    view.showDialogLoading()
                }

                override fun onSuccess(response: TaskDetailEntity?) {
                    taskDetail = response
                    // peopleRelate is reapplied from the argument, so the view shows the list
                    // passed in whatever the response carries.
                    taskDetail?.peopleRelate = peopleRelate
                    setTaskPeopleRelate(taskDetail)
                    EventBus.getDefault().post(TaskDetailUpdateEvent())
                }

                override fun onFail(error: String?) {
                    view.showToastError(mContext.getString(R.string.ServiceError))
                    view.hideDialogLoading()
                }

                override fun onFinish() {
                    view.hideDialogLoading()
                }
            }
        )
    }


    override fun addComment(comment: CommentEntity?, logEntity: TaskActivityLogEntity?) {
        model?.async(this, apiService.taskSaveComment(comment),  object : ICallbackResponse<CommentEntity>{
            override fun onSuccess(response: CommentEntity?) {
                // The update event is posted only for a non-null saved comment. Failures are
                // silent.
                if (response != null) {
                    EventBus.getDefault().post(
                        TaskDetailUpdateEvent(taskDetail)
                    )
                }
            }

            override fun onFail(error: String?) {
            }

        })
    }

    /**
     * Thay đổi người phụ trách
     */
    override fun changeAssigner(assigner: Assigner) {
        try {
            model?.async(this, apiService.updateField(UpdateFieldParams(
                "Task",
                "TaskID",
                taskDetail?.taskID,
                TaskDetailEntity(
                    assignerID = taskDetail?.assignerID,
                    assignerName = taskDetail?.assignerName,
                    assignerEmail = taskDetail?.assignerEmail ?: ""
                )
            )), object : ICallbackResponse<Any>{
                override fun onSuccess(response: Any?) {

                }

                override fun onFail(error: String?) {
                    view.showToastError(mContext.getString(R.string.ServiceError))
                }

            })
        } catch (e: java.lang.Exception) {
            MISACommon.handleException(e)
        }
    }


    /**
     * kiểm tra điều kiện trước khi gửi duyệt
     */
    override fun checkValidateSendApproval(
        projectID: Int?,
        taskID: Int?,
        consumer: (() -> Unit)?
    ) {
        try {
            // The loading dialog is shown before subscribing and hidden in both onNext and
            // onError.
            view.showDialogLoading()
            // The network call runs on the io scheduler, and results come back on the main thread
            // because the callbacks touch the view.
            ServiceRetrofit.newInstance().checkValidateSendApproval(
                taskID = taskID,
                projectID = projectID
            ).observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(object : Observer<ValidateApprovalResponse> {
                    override fun onSubscribe(d: Disposable) {
                    }

                    override fun onNext(t: ValidateApprovalResponse) {
                        view.hideDialogLoading()

                        if (t.success) {
                            consumer?.invoke()
                        } else {
                            // A failed validation only blocks the action when validateInfo has
                            // entries. Without entries the consumer still runs.
                            if (!t.validateInfo.isNullOrEmpty()) {
                                // The message arrives as array-like text. Brackets and quotes are
                                // stripped, then it is split on commas. For example,
                                // ["Priority","Due date"] becomes Priority,Due date, which splits
                                // into two items.
                                val msgError = t.validateInfo?.get(0)?.errorMessage?.replace(
                                    "[\"",
                                    ""
                                )?.replace("\"]", "")
                                    ?.replace("\"", "")
                                val listError = msgError?.split(",")
                                val stringBuilder = StringBuilder()
                                // Items are rejoined with ", " only between entries, so the
                                // example above yields "Priority, Due date" with no trailing
                                // separator.
                                listError?.forEachIndexed { index, it ->
                                    stringBuilder.append(
                                        it
                                    )
                                    if (index < listError.size - 1) {
                                        stringBuilder.append(", ")
                                    }
                                }
                                // An empty builder means the first entry had no usable message, so
                                // a generic error is shown instead.
                                if (stringBuilder.isNotEmpty()) {
                                    // The joined names go into the format string, which is
                                    // rendered through HtmlCompat and turned back into plain text.
                                    // Markup in the resource therefore shows as text formatting,
                                    // not tags.
                                    view.showToastError(
                                        HtmlCompat.fromHtml(
                                            String.format(
                                                mContext.getString(
                                                    R.string.show_toast_require_custom_field_before_approval
                                                ),
                                                stringBuilder.toString(),
                                            ),
                                            HtmlCompat.FROM_HTML_MODE_LEGACY,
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
                    }

                    override fun onError(e: Throwable) {
                        view.hideDialogLoading()
                        view.showToastError(mContext.getString(R.string.ApplicationError))
                    }


                    override fun onComplete() {
                    }
                })
        } catch (e: Exception) {
            // This only catches exceptions thrown while building or subscribing. Errors from the
            // request itself arrive in onError.
            MISACommon.handleException(e)
        }
    }

}
