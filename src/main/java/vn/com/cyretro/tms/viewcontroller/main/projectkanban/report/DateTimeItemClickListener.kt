/*
 * Handles a pick in the by-date range bottom sheet by storing the chosen title on the fragment and
 * the adapter, then redrawing the by-date row. The FROM_DATE_TO_DATE key opens a from/to date
 * dialog seeded with the current by-date range, and TaskDateRangeCallback receives its answer. Any
 * other key is passed to getDataReport as a preset range name, with isReportUser false.
 */
package vn.com.cyretro.tms.viewcontroller.main.projectkanban.report

import vn.com.cyretro.tms.customview.bottomsheet.BottomSheetModel
import vn.com.cyretro.tms.viewcontroller.main.dialogs.DialogChooseFromAndEndDate
import vn.com.cyretro.tms.viewcontroller.main.projectkanban.report.filter.SettingDateReportBottomSheet

class DateTimeItemClickListener(private val reportFragment: ProjectReportFragment) :
    SettingDateReportBottomSheet.OnClickItem {
    override fun onClickItem(title: String, model: BottomSheetModel) {
        reportFragment.titleTaskByDate = title
        reportFragment.adapter.titleTaskByDate = reportFragment.titleTaskByDate
        reportFragment.adapter.notifyItemChanged(reportFragment.indexReportTaskByDate)
        if (model.key == "FROM_DATE_TO_DATE") {
            val dialogChooseFromAndEndDate = DialogChooseFromAndEndDate()
                .setFromDate(reportFragment.startDateTime)
                .setToDate(reportFragment.endDateTime)
                .setConsumer(TaskDateRangeCallback(reportFragment))
            dialogChooseFromAndEndDate.show(reportFragment.parentFragmentManager)
        } else {
            reportFragment.showDialogLoading()
            // model.key must be non-null because of the !!. A key that matches no branch in
            // getDataReport leaves the by-date range unchanged, so the row reloads with its
            // current range.
            reportFragment.getDataReport(model.key!!,false,reportFragment.mReportType)
        }
    }
}
