/*
 * Pairs the comment-history view with its presenter. The presenter takes the paging parameters for
 * one request, and the view gets back either a page of data or an error.
 */
package vn.com.cyretro.tms.viewcontroller.main.tasks.taskdetails.historycomment

import vn.com.cyretro.tms.base.BaseParams
import vn.com.cyretro.tms.base.IBasePresenter
import vn.com.cyretro.tms.base.IBaseView
import vn.com.cyretro.tms.entity.tasks.DataCommentHistory

interface IHistoryCommentContact {
    interface IHistoryCommentView : IBaseView {
        fun onError(error: String?)
        fun onSuccessHistoryComment(dataComment: DataCommentHistory?)
    }

    interface IHistoryCommentPresenter : IBasePresenter {
        fun getTaskCommentHistoryPaging(param : BaseParams)
    }
}
