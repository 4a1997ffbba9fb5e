/*
 * Adds no logic of its own: it passes the view and disposable to BasePresenter and supplies a
 * plain BaseModel.
 */
package vn.com.cyretro.tms.viewcontroller.main.tasks.taskdetails.template

import io.reactivex.disposables.CompositeDisposable
import vn.com.cyretro.tms.base.BaseModel
import vn.com.cyretro.tms.base.BasePresenter

class TemplatePresenter(view: ITemplateView, disposable: CompositeDisposable) :
        BasePresenter<ITemplateView, BaseModel>(view, disposable), ITemplatePresenter {
        override fun createModel(): BaseModel {
                return  BaseModel()
        }
}
