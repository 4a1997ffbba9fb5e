package vn.com.cyretro.tms.viewcontroller.main.overview

import vn.com.cyretro.tms.base.IBasePresenter
import vn.com.cyretro.tms.base.IBaseView

/**
 * Contract of the overview tab host.
 */
interface ITabOverview {

    interface ITabOverviewView : IBaseView

    interface ITabOverviewPresenter : IBasePresenter {
        /**
         * Calls consumer when the rating icon should show (the survey was cancelled, not finished).
         */
        fun checkShowIconRating(consumer: () -> Unit)
    }
}
