/*
 * Declares the two requests a sign request screen asks for: cancelling a document and loading
 * history.
 */
package vn.com.cyretro.tms.viewcontroller.main.tasks.taskdetails.electronicsign.signrequest

import vn.com.cyretro.tms.base.IBasePresenter

interface ISignRequestPresenter : IBasePresenter {

    fun cancelSignRequest(documentID: String?)

    fun getSignRequestHistory(taskId: Int?)

}
