/*
 * A LinearLayout that inflates the project-department item layout and, one second after
 * construction, requests the task report for one project over the window from now to seven days
 * ahead. The request's result is not read; only errors are passed to MISACommon.handleException.
 */
package vn.com.cyretro.tms.viewcontroller.department.viewreport

import android.content.Context
import android.os.Handler
import android.view.LayoutInflater
import android.widget.LinearLayout
import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import java.util.Calendar
import org.joda.time.DateTime
import vn.com.cyretro.tms.R
import vn.com.cyretro.tms.common.MISACommon
import vn.com.cyretro.tms.entity.kanban.reporttaskbyproject.ReportTaskByProjectParam
import vn.com.cyretro.tms.service.ServiceRetrofit
import vn.com.cyretro.tms.utils.DateTimeUtil

class ViewReport : LinearLayout {

    lateinit var body: ReportTaskByProjectParam

    constructor(context: Context, projectId: Int) : super(context) {
        initView(context, projectId)
    }

    /**
     * Fills the shared body with the project id and a from/to range, both formatted with the same
     * server pattern; called at day D, the range runs from D now to D+7 at the same time of day.
     */
    private fun callServiceGetDashboard(projectId: Int) {
        try {
            val iApiService = ServiceRetrofit.newInstance()
            this.body.projectID = projectId
            this.body.fromDate = DateTimeUtil.convertServerTime(
                Calendar.getInstance().time,
                "yyyy-MM-dd'T'HH:mm:ss.SSSZZZZZ"
            )
            // DateTime.plusDays(int) cộng thêm số ngày
            this.body.toDate = DateTimeUtil.convertServerTime(
                DateTime.now().plusDays(7).toDate(),
                "yyyy-MM-dd'T'HH:mm:ss.SSSZZZZZ"
            )
            // subscribeOn runs the request on the io scheduler and observeOn delivers the
            // callbacks on the main thread, whatever order the two calls appear in.
            iApiService!!.getReportTaskByProject(this.body)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(object : Observer<Any> {
                    override fun onSubscribe(d: Disposable) {
                    }

                    override fun onNext(t: Any) {
                    }

                    override fun onError(e: Throwable) {
                        // A Throwable that is not an Exception is wrapped, so the handler always
                        // receives an Exception.
                        MISACommon.handleException(e as? Exception ?: Exception(e))
                    }

                    override fun onComplete() {
                    }
                })
        } catch (e: Exception) {
            MISACommon.handleException(e)
        }
    }

    private fun initView(context: Context, projectId: Int) {
        try {
            addView(LayoutInflater.from(context).inflate(R.layout.item_project_department, null))
            // The Handler binds to the looper of the thread that builds the view, and the request
            // fires 1000 ms after construction.
            Handler().postDelayed({
                callServiceGetDashboard(projectId)
            }, 1000)
        } catch (e: Exception) {
            MISACommon.handleException(e)
        }
    }


}
