/*
 * Declares the presenter and view contracts for the crop preview screen. Both are empty and add
 * nothing to IBasePresenter and IBaseView.
 */
package vn.com.cyretro.tms.viewcontroller.main.tasks.taskdetails.cropimage.takepicture

import vn.com.cyretro.tms.base.IBasePresenter
import vn.com.cyretro.tms.base.IBaseView

interface IConfirmCropImagePreview {
    // interface của ConfirmCropImagePreviewPresenter
    interface IConfirmCropImagePreviewPresenter : IBasePresenter {

    }
    // interface của ConfirmCropImagePreviewFragment
    interface IConfirmCropImagePreviewView : IBaseView {

    }
}
