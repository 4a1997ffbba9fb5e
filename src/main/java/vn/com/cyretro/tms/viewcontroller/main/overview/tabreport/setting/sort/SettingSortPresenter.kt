/*
 * Ties the sort screen's view to the shared presenter base and gives it a plain BaseModel as its
 * model type.
 */
package vn.com.cyretro.tms.viewcontroller.main.overview.tabreport.setting.sort

import io.reactivex.disposables.CompositeDisposable
import vn.com.cyretro.tms.base.BaseModel
import vn.com.cyretro.tms.base.BasePresenter

/**
 * The sort screen reorders its rows locally and sends no request.
 */
class SettingSortPresenter(
    view: ISettingSort.ISettingSortView,
    compositeDisposable: CompositeDisposable
) : BasePresenter<ISettingSort.ISettingSortView, BaseModel>(view, compositeDisposable),
    ISettingSort.ISettingSortPresenter {

    /**
     * Builds a new BaseModel on each call; nothing in this class keeps a reference to it.
     */
    override fun createModel(): BaseModel {
        return BaseModel()
    }
}
