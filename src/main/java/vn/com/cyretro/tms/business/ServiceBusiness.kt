/*
 * Sends server calls that set or remove a task's assignee and people involved, and logs task
 * events to Firebase Analytics. Each call builds a request, runs it on the IO scheduler and
 * reports on the Android main thread through an optional consumer. The consumer receives the
 * response on success or null on failure. Both logging helpers go through logTaskEvent, which
 * turns a source task and a created task into one analytics event.
 */
package vn.com.cyretro.tms.business

import android.os.Bundle
import com.google.firebase.analytics.FirebaseAnalytics
import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import vn.com.cyretro.tms.application.TMSApplication
import vn.com.cyretro.tms.base.entity.BaseAppResponse
import vn.com.cyretro.tms.common.MISACommon
import vn.com.cyretro.tms.entity.tasks.AssigneeParam
import vn.com.cyretro.tms.entity.tasks.TaskDetailEntity
import vn.com.cyretro.tms.entity.tasks.TaskPeopleInvolvedAndAssigneeParam
import vn.com.cyretro.tms.service.ServiceRetrofit

object ServiceBusiness {
     fun setTaskPeopleInvolvedAndAssignee(taskDetail: TaskDetailEntity? , consumer: ((Any?) -> Unit)? = null) {
        try {
            // Each field is read from taskDetail with null-safe access, so a null task still sends
            // a request that carries null values.
            val assigneeParam = AssigneeParam(taskDetail?.assigneeEmail, taskDetail?.assigneeID, assigneeName = taskDetail?.assigneeName, taskId = taskDetail?.taskID)
            val taskPeopleInvolvedAndAssigneeParam = TaskPeopleInvolvedAndAssigneeParam(assigneeParam, taskDetail?.peopleInvolvedParams)
            val service = ServiceRetrofit.newInstance()
            // subscribeOn moves the network work to the IO scheduler wherever it sits in the
            // chain, and observeOn delivers results on the main thread, so the consumer can update
            // views.
            service.setTaskPeopleInvolvedAndAssignee(taskPeopleInvolvedAndAssigneeParam)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(object : Observer<BaseAppResponse<Any>> {
                    override fun onSubscribe(d: Disposable) {

                    }

                    override fun onNext(t: BaseAppResponse<Any>) {
                        consumer?.invoke(t)
                    }

                    // Null is how callers tell a failed request from a response, and the throwable
                    // itself is discarded.
                    override fun onError(e: Throwable) {
                        consumer?.invoke(null)
                    }

                    override fun onComplete() {

                    }
                })
        } catch (e: Exception) {
            // Only failures while building or subscribing to the request land here; errors from
            // the request itself go to onError.
            MISACommon.handleException(e)
        }
    }
    /**
     * Follows the same flow as the method above: the consumer gets the server response on the main
     * thread, or null if the request fails.
     */
    fun deleteAssignee(taskId: Int? , consumer: ((Any?) -> Unit)? = null) {
        try {
            val service = ServiceRetrofit.newInstance()
            service.deleteAssignee(taskId)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(object : Observer<BaseAppResponse<Any>> {
                    override fun onSubscribe(d: Disposable) {

                    }

                    override fun onNext(t: BaseAppResponse<Any>) {
                        consumer?.invoke(t)
                    }

                    override fun onError(e: Throwable) {
                        consumer?.invoke(null)
                    }

                    override fun onComplete() {

                    }
                })
        } catch (e: Exception) {
            MISACommon.handleException(e)
        }
    }


    /**
     * Records in analytics that a sub-task was created under a task (batch delivery).
     */
    fun addLogCreateSubTask(parent: TaskDetailEntity?, child: TaskDetailEntity?) {
        logTaskEvent("create_sub_task", parent, child)
    }

    /**
     * Records in analytics that a task was handed to a member as a new task (batch delivery).
     */
    fun addLogRequestAssign(parent: TaskDetailEntity?, created: TaskDetailEntity?) {
        logTaskEvent("request_assign", parent, created)
    }

    /**
     * Each key is added only when its value is non-null, so an event may carry any subset of the
     * four keys. For example, a source with projectID 5 and taskID 10 plus a created task with
     * taskID 11 and no assignee gives project_id=5, source_task_id=10 and task_id=11.
     */
    private fun logTaskEvent(name: String, source: TaskDetailEntity?, created: TaskDetailEntity?) {
        try {
            val params = Bundle().apply {
                source?.projectID?.let { putInt("project_id", it) }
                source?.taskID?.let { putInt("source_task_id", it) }
                created?.taskID?.let { putInt("task_id", it) }
                created?.assigneeID?.let { putString("assignee_id", it) }
            }
            // Analytics failures go to handleException and never reach the caller.
            FirebaseAnalytics.getInstance(TMSApplication.mInstance).logEvent(name, params)
        } catch (e: Exception) {
            MISACommon.handleException(e)
        }
    }
}
