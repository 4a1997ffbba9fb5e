package vn.com.cyretro.tms.viewcontroller.main.tasks.taskdetails.electronicsign.applytemplatedocument

import java.util.ArrayList

import vn.com.cyretro.tms.base.IBaseView
import vn.com.cyretro.tms.entity.documentsign.TemplateDocumentRes

/**
 * Callbacks the presenter uses to report the template load result and the end of sending. pageData
 * may be null.
 */
interface IApplyTemplateDocumentView : IBaseView {

    /**
     * get template document success
     */
    fun getTemplateDocumentSuccess(pageData: ArrayList<TemplateDocumentRes>?)

    /**
     * get template document fail
     */
    fun getTemplateDocumentFail()


    /**
     * gửi yêu cầu ký thành công
     */
    fun senRequestFinish()


}
