package vn.com.cyretro.tms.base

import android.content.Context
import de.greenrobot.event.Subscribe
import io.reactivex.disposables.CompositeDisposable
import vn.com.cyretro.tms.service.IApiService
import vn.com.cyretro.tms.service.ServiceRetrofit

abstract class BasePresenter<V : IBaseView, M : BaseModel> : IBasePresenter {
    var view: V
    var model: M?
    var compositeDisposable: CompositeDisposable
    /**
     * Reading this before setContext throws UninitializedPropertyAccessException.
     */
    lateinit var mContext: Context
    var apiService: IApiService

    constructor(view: V, disposable: CompositeDisposable) {
        this.view = view
        // Called from the base constructor, so subclass properties are not yet initialized inside
        // createModel.
        model = createModel()
        compositeDisposable = disposable
        apiService = ServiceRetrofit.newInstance()
    }

    fun setContext(context: Context) {
        // Also forwarded to the model when one exists.
        mContext = context
        if (model != null) model!!.setContext(context)
    }

    abstract fun createModel(): M
    val isUseEventPost: Boolean
        get() = true

    @Subscribe
    fun onEvent(event: Any) {
    }
}
