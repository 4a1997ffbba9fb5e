/*
 * Shows one overview figure as a bottom sheet that lists employees and their task counts in pages
 * of 20, with a colour legend matching the figure. onViewCreated sets the legend, the list and a
 * scroll listener, then asks the presenter for the first page. The presenter request is chosen by
 * eReportEmployee, while the legend and the row delegate follow entity.eTaskEmployee, so the two
 * can differ. Each reply is appended to one shared list, and the loadmore flag stops a new page
 * request while one is pending or after the last page.
 */
package vn.com.cyretro.tms.viewcontroller.main.overview.bottomsheet

import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.widget.AppCompatTextView
import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.drakeet.multitype.MultiTypeAdapter
import com.facebook.shimmer.ShimmerFrameLayout
import com.google.android.material.bottomsheet.BottomSheetDialogFragment

import io.reactivex.disposables.CompositeDisposable

import vn.com.cyretro.tms.AloneFragmentActivity
import vn.com.cyretro.tms.R
import vn.com.cyretro.tms.common.MISACommon
import vn.com.cyretro.tms.entity.enums.EReportEmployeeOverview
import vn.com.cyretro.tms.entity.overview.OverviewItemEntity
import vn.com.cyretro.tms.entity.overview.reportemployee.ReportEmployeeEntity
import vn.com.cyretro.tms.entity.overview.reportemployee.ReportEmployeeParam
import vn.com.cyretro.tms.extension.gone
import vn.com.cyretro.tms.extension.toJson
import vn.com.cyretro.tms.extension.visible
import vn.com.cyretro.tms.viewcontroller.main.overview.adapter.TaskEmployeeDelegate
import vn.com.cyretro.tms.viewcontroller.main.overview.tabreport.reportemployee.ReportEmployeeFragment

/**
 * The defaults are used when the sheet is built with no arguments; the caller normally passes the
 * tapped overview item, the filter param and the report type.
 */
class SumTaskEmployeeBottomSheet(
    val entity: OverviewItemEntity = OverviewItemEntity(),
    val param: ReportEmployeeParam = ReportEmployeeParam(),
    var eReportEmployee: EReportEmployeeOverview = EReportEmployeeOverview.ALL_TASK_BY_USER
) : BottomSheetDialogFragment(), ISumTaskEmployeeBottomSheet.ISumTaskEmployeeBottomSheetView {
    /**
     * Gate for paging: cleared just before a scroll-triggered request, set again by onFailed or by
     * a full page in onSuccessReportEmployee.
     */
    private var loadmore: Boolean = true
    private var adapterTask: MultiTypeAdapter? = null
    private var mPresenter: SumTaskEmployeeBottomSheetPresenter? = null
    private var mDisposable: CompositeDisposable? = null
    /**
     * Holds every page received so far; its size is the offset of the next page request.
     */
    private var mReportEmployees: ArrayList<ReportEmployeeEntity>? = ArrayList()

    /**
     * Writes offset and page size into the shared param object, so every request reuses the
     * caller's other filter fields. For example, after two full pages the offset is 40.
     */
    private fun getDataReportEmployee(offset: Int) {
        try {
            // fill param
            param.offset = offset
            param.pageSize = 20

            // Any other report type sends no request, so loadmore is never set again by a reply.
            when (eReportEmployee) {
                EReportEmployeeOverview.ALL_TASK_BY_USER -> mPresenter?.getAllTaskByUser(param)
                EReportEmployeeOverview.TASK_DONE_BY_USER -> mPresenter?.getTaskDoneByUser(param)
                EReportEmployeeOverview.UN_DONE_TASK_BY_USER -> mPresenter?.getUndoneTaskByUser(param)
                else -> {
                }
            }
        } catch (e: Exception) {
            MISACommon.handleException(e)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The style has to be set here because BottomSheetDialogFragment builds its dialog after
        // onCreate.
        setStyle(STYLE_NORMAL, R.style.BottomSheetDialog)
        // Re-created by the system with the defaults above, without the overview's projects and
        // dates, so it closes instead of listing other figures.
        if (savedInstanceState != null) dismiss()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.bottom_sheet_sum_task_employee, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        try {
            // init mPresenter
            val disposable = CompositeDisposable()
            mDisposable = disposable
            mPresenter = SumTaskEmployeeBottomSheetPresenter(this, disposable)

            // show shimmer
            requireView().findViewById<ShimmerFrameLayout>(R.id.sflTaskEmployee).visible()

            // The third legend row starts hidden; only TASK_DONE_BY_USER has three states and
            // shows it again.
            requireView().findViewById<LinearLayout>(R.id.lnStatus3).gone()

            // fill data
            when (entity.eTaskEmployee) {
                // đã hoàn thành + chưa hoàn thành
                EReportEmployeeOverview.ALL_TASK_BY_USER -> {
                    requireView().findViewById<CardView>(R.id.cardStatus1).setCardBackgroundColor(Color.parseColor("#35b345"))
                    requireView().findViewById<CardView>(R.id.cardStatus2).setCardBackgroundColor(Color.parseColor("#8da3a6"))
                    requireView().findViewById<AppCompatTextView>(R.id.tvStatus1).text = getString(R.string.finish)
                    requireView().findViewById<AppCompatTextView>(R.id.tvStatus2).text = getString(R.string.unfinish)
                }
                // hoàn thành trước hạn + đúng hạn + quá hạn
                EReportEmployeeOverview.TASK_DONE_BY_USER -> {
                    requireView().findViewById<CardView>(R.id.cardStatus1).setCardBackgroundColor(Color.parseColor("#36c5ab"))
                    requireView().findViewById<CardView>(R.id.cardStatus2).setCardBackgroundColor(Color.parseColor("#35b345"))
                    requireView().findViewById<CardView>(R.id.cardStatus3).setCardBackgroundColor(Color.parseColor("#a4cf30"))
                    requireView().findViewById<AppCompatTextView>(R.id.tvStatus1).text = getString(R.string.status_completed_before)
                    requireView().findViewById<AppCompatTextView>(R.id.tvStatus2).text = getString(R.string.piechart_desc_1)
                    requireView().findViewById<AppCompatTextView>(R.id.tvStatus3).text = getString(R.string.piechart_desc_2)
                    requireView().findViewById<LinearLayout>(R.id.lnStatus3).visible()
                }
                // chưa hoàn thành
                EReportEmployeeOverview.UN_DONE_TASK_BY_USER -> {
                    requireView().findViewById<CardView>(R.id.cardStatus1).setCardBackgroundColor(Color.parseColor("#8da3a6"))
                    requireView().findViewById<CardView>(R.id.cardStatus2).setCardBackgroundColor(Color.parseColor("#ff6566"))
                    requireView().findViewById<AppCompatTextView>(R.id.tvStatus1).text = getString(R.string.unfinish)
                    requireView().findViewById<AppCompatTextView>(R.id.tvStatus2).text = getString(R.string.piechart_desc_5)
                }
                else -> {
                }
            }

            adapterTask = MultiTypeAdapter()
            // If entity.eTaskEmployee is null, the !! throws and the catch logs it. The list is
            // then never attached and no data is requested, so the shimmer keeps running.
            adapterTask!!.register(
                ReportEmployeeEntity::class.java,
                TaskEmployeeDelegate(entity.eTaskEmployee!!, { eReportEmployee, employee ->
                    activity?.let {
                        // Tapping a row opens ReportEmployeeFragment in its own activity, passing
                        // the row's report type and employee as JSON. Nothing happens if the sheet
                        // is no longer attached (activity is null).
                        AloneFragmentActivity.with(it)
                            .parameters(
                                ReportEmployeeFragment.newBundle(
                                    eReportEmployee.toJson(),
                                    employee.toJson()
                                )
                            )
                            .start(ReportEmployeeFragment::class.java)
                    }
                })
            )
            val manager = LinearLayoutManager(context)
            requireView().findViewById<RecyclerView>(R.id.rvData).layoutManager = manager

            requireView().findViewById<RecyclerView>(R.id.rvData).adapter = adapterTask

            requireView().findViewById<RecyclerView>(R.id.rvData)
                .addOnScrollListener(object : RecyclerView.OnScrollListener() {
                    override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                        val visibleItemCount = manager.childCount
                        val totalItemCount: Int = manager.itemCount
                        val firstVisibleItemPosition: Int = manager.findFirstVisibleItemPosition()
                        // This is true once the last item is on screen. For example, with 20
                        // items, first visible position 12 and 8 visible rows, 8 + 12 >= 20
                        // requests the page at offset 20.
                        if (visibleItemCount + firstVisibleItemPosition >= totalItemCount) {
                            if (loadmore) {
                                loadmore = false
                                getDataReportEmployee(mReportEmployees?.size ?: 0)
                            }
                        }
                    }
                })

            // get data
            getDataReportEmployee(0)
        } catch (e: Exception) {
            MISACommon.handleException(e)
        }
    }

    override fun onFailed() {
        try {
            // Re-enabling paging lets the next scroll to the bottom retry the same offset, since
            // nothing was added to the list.
            loadmore = true
            requireView().findViewById<ShimmerFrameLayout>(R.id.sflTaskEmployee).gone()
        } catch (e: Exception) {
            MISACommon.handleException(e)
        }
    }

    /**
     * Loading dialogs and error toasts are not shown here; the shimmer is the only progress
     * indicator.
     */
    override fun showDialogLoading() {

    }

    override fun hideDialogLoading() {

    }

    override fun showToastError(error: String?) {

    }

    override fun onSuccessReportEmployee(response: ArrayList<ReportEmployeeEntity>?) {
        try {
            requireView().findViewById<ShimmerFrameLayout>(R.id.sflTaskEmployee).gone()
            // A short page marks the end. For example, a reply of 13 rows leaves loadmore false,
            // so no further page is requested; a null reply counts as 0.
            loadmore = (response?.size ?: 0) >= 20
            mReportEmployees?.addAll(response ?: ArrayList())
            // The adapter gets the same accumulated list each time, and notifyDataSetChanged below
            // redraws all rows rather than only the new page.
            adapterTask?.items = mReportEmployees ?: ArrayList()

            // The empty message appears only when the total is still empty after a reply, not
            // merely when the latest page is empty.
            if (mReportEmployees?.isEmpty() == true) {
                requireView().findViewById<TextView>(R.id.tvNoDataTaskEmployee).visible()
                requireView().findViewById<RecyclerView>(R.id.rvData).gone()
            } else {
                requireView().findViewById<TextView>(R.id.tvNoDataTaskEmployee).gone()
                requireView().findViewById<RecyclerView>(R.id.rvData).visible()
            }
            adapterTask?.notifyDataSetChanged()
        } catch (e: Exception) {
            MISACommon.handleException(e)
        }
    }

    override fun onDestroyView() {
        // Disposing the CompositeDisposable handed to the presenter before the view goes away ends
        // any work it holds. Otherwise a late reply would call requireView() on a destroyed view.
        mDisposable?.dispose()
        super.onDestroyView()
    }
}
