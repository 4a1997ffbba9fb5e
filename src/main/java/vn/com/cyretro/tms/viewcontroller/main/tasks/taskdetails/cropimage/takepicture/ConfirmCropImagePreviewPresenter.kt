package vn.com.cyretro.tms.viewcontroller.main.tasks.taskdetails.cropimage.takepicture

import io.reactivex.disposables.CompositeDisposable
import vn.com.cyretro.tms.base.BaseModel
import vn.com.cyretro.tms.base.BasePresenter

/**
 * The preview screen posts its choice through EventBus; the presenter only completes the MVP pair.
 */
class ConfirmCropImagePreviewPresenter(
    view: IConfirmCropImagePreview.IConfirmCropImagePreviewView,
    disposable: CompositeDisposable
) : BasePresenter<IConfirmCropImagePreview.IConfirmCropImagePreviewView, BaseModel>(view, disposable),
    IConfirmCropImagePreview.IConfirmCropImagePreviewPresenter {

    override fun createModel(): BaseModel {
        return BaseModel()
    }
}
