/*
 * Links the add-comment view to a plain BaseModel and adds no behavior of its own.
 */
package vn.com.cyretro.tms.viewcontroller.main.tasks.taskdetails.addcomments

import io.reactivex.disposables.CompositeDisposable
import vn.com.cyretro.tms.base.BaseModel
import vn.com.cyretro.tms.base.BasePresenter

class AddCommentPresenter(view: IAddCommentView, disposable: CompositeDisposable) :
    BasePresenter<IAddCommentView, BaseModel>(view, disposable), IAddCommentPresenter {

    /**
     * Each call builds a new BaseModel; this class keeps no other state.
     */
    override fun createModel(): BaseModel {
        return BaseModel()
    }
}
