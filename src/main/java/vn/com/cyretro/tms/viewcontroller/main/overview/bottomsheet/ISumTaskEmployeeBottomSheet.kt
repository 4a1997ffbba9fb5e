package vn.com.cyretro.tms.viewcontroller.main.overview.bottomsheet

import vn.com.cyretro.tms.base.IBasePresenter
import vn.com.cyretro.tms.base.IBaseView
import vn.com.cyretro.tms.entity.overview.reportemployee.ReportEmployeeEntity
import vn.com.cyretro.tms.entity.overview.reportemployee.ReportEmployeeParam

/**
 * All three queries take the same param type and report through the single onSuccessReportEmployee
 * callback. The list may be null.
 */
interface ISumTaskEmployeeBottomSheet {
    interface ISumTaskEmployeeBottomSheetPresenter : IBasePresenter {
        fun getAllTaskByUser(body: ReportEmployeeParam?)
        fun getTaskDoneByUser(body: ReportEmployeeParam?)
        fun getUndoneTaskByUser(body: ReportEmployeeParam?)
    }

    interface ISumTaskEmployeeBottomSheetView : IBaseView {
        fun onFailed()
        fun onSuccessReportEmployee(
            response: ArrayList<ReportEmployeeEntity>?,
        )

    }
}
