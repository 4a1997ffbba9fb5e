/*
 * Handles a pick in the by-user range sheet by storing the title on the fragment and the adapter,
 * then redrawing the by-user row. The FROM_DATE_TO_DATE key opens a from/to dialog seeded with the
 * by-user range, and UserDateRangeCallback receives its answer. Any other key reloads the by-user
 * row through getDataReport, using the key as a preset range and mReportType as the type.
 */
package vn.com.cyretro.tms.viewcontroller.main.projectkanban.report

import vn.com.cyretro.tms.customview.bottomsheet.BottomSheetModel
import vn.com.cyretro.tms.viewcontroller.main.dialogs.DialogChooseFromAndEndDate
import vn.com.cyretro.tms.viewcontroller.main.projectkanban.report.filter.SettingDateReportBottomSheet

class UserItemClickListener(private val reportFragment: ProjectReportFragment) : SettingDateReportBottomSheet.OnClickItem {
    override fun onClickItem(title: String, model: BottomSheetModel) {
        reportFragment.titleTaskByUser = title
        reportFragment.adapter.titleTaskByUser = reportFragment.titleTaskByUser
        reportFragment.adapter.titleTaskByUser = reportFragment.titleTaskByUser
        reportFragment.adapter.notifyItemChanged(reportFragment.indexReportTaskByUser)
        if (model.key == "FROM_DATE_TO_DATE") {
            val dialogChooseFromAndEndDate = DialogChooseFromAndEndDate()
                .setFromDate(reportFragment.startDateUser)
                .setToDate(reportFragment.endDateUser)
                .setConsumer(UserDateRangeCallback(reportFragment))
            dialogChooseFromAndEndDate.show(reportFragment.fragmentManager!!)
        } else {
            reportFragment.showDialogLoading()
            // model.key must be non-null because of the !!. An unmatched key reloads the by-user
            // row with its current range.
            reportFragment.getDataReport(model.key!!,true,reportFragment.mReportType)
        }
    }
}
