/*
 * Defines how the full-screen image screen and its presenter talk to each other: the presenter
 * loads task detail, deletes attachments, checks edit permission and fetches download tokens, and
 * it reports results back through the view's success and failure callbacks.
 */
package vn.com.cyretro.tms.viewcontroller.viewimagefulls

import java.util.ArrayList
import vn.com.cyretro.tms.base.IBasePresenter
import vn.com.cyretro.tms.base.IBaseView
import vn.com.cyretro.tms.entity.tasks.TaskDetailEntity
import vn.com.cyretro.tms.entity.tasks.TokenDownloadPublicMultipleParam
import vn.com.cyretro.tms.entity.tasks.TokenDownloadPublicMultipleResponse
import vn.com.cyretro.tms.entity.uploadfile.SaveFileObject

interface IViewImageFullContract {

    interface IViewImageFullView : IBaseView {
        fun getDetailSuccess(taskDetailEntity: TaskDetailEntity)
        fun onSuccessDeleteFile()
        fun onFail()
    }

    interface IViewImageFullPresenter : IBasePresenter {
        fun getTaskDetail(id: Int?)
        fun deleteAttachment(bodyAttachmentDelete: ArrayList<SaveFileObject>?)
        fun getHasEditPermission(taskID: Int?)
        /**
         * The default body is empty, so unless an implementer overrides it, the consumer is never
         * called.
         */
        fun getToken(param: TokenDownloadPublicMultipleParam, consumer: (TokenDownloadPublicMultipleResponse?) -> Unit){

        }
    }
}
