/*
 * Results the presenter reports back; SignRequestPresenter calls onFail only when loading history
 * fails, not when a cancel fails.
 */
package vn.com.cyretro.tms.viewcontroller.main.tasks.taskdetails.electronicsign.signrequest

import java.util.ArrayList

import vn.com.cyretro.tms.base.IBaseView
import vn.com.cyretro.tms.entity.documentsign.SignRequestDocumentEntity

interface ISignRequestView : IBaseView{

    fun cancelSignRequestSuccess(response: Any?)
    fun onFail()
    fun getSignRequestHistorySuccess(response: ArrayList<SignRequestDocumentEntity>?)

}
