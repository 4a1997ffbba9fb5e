package vn.com.cyretro.tms.viewcontroller.main.tasks.taskdetails.cropimage

import io.reactivex.disposables.CompositeDisposable
import vn.com.cyretro.tms.base.BaseModel
import vn.com.cyretro.tms.base.BasePresenter

/**
 * Cropping runs on the screen itself; the presenter only completes the MVP pair.
 */
class CropImagePresenter(view: ICropImage.IICropImageView, disposable: CompositeDisposable) :
    BasePresenter<ICropImage.IICropImageView, BaseModel>(view, disposable), ICropImage.ICropImagePresenter {

    override fun createModel(): BaseModel {
        return BaseModel()
    }
}
