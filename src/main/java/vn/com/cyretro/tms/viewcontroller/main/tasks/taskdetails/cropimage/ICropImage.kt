/*
 * Declares the empty presenter and view contracts that link CropImageFragment with
 * CropImagePresenter through the base interfaces.
 */
package vn.com.cyretro.tms.viewcontroller.main.tasks.taskdetails.cropimage

import vn.com.cyretro.tms.base.IBasePresenter
import vn.com.cyretro.tms.base.IBaseView

interface ICropImage {
    interface ICropImagePresenter : IBasePresenter
    interface IICropImageView : IBaseView
}
