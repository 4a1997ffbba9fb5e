/*
 * Base presenter that pairs a view with a model the subclass creates. It shares a
 * CompositeDisposable passed in by the caller and creates a Retrofit API service. setContext must
 * run before mContext or getMContext is read, because reading an unset lateinit throws; it also
 * passes the context to the model.
 */
package vn.com.cyretro.tms.base

import android.content.Context
import de.greenrobot.event.Subscribe
import io.reactivex.disposables.CompositeDisposable
import vn.com.cyretro.tms.service.IApiService
import vn.com.cyretro.tms.service.ServiceRetrofit

abstract class BasePresenter<V : IBaseView, M : BaseModel> : IBasePresenter {
    @get:JvmName("view")
    var view: V
    @get:JvmName("model")
    var model: M?
    var compositeDisposable: CompositeDisposable
    @get:JvmName("mContext")
    lateinit var mContext: Context
    @get:JvmName("apiService")
    var apiService: IApiService

    constructor(view: V, disposable: CompositeDisposable) {
        this.view = view
        // createModel is called from the base constructor, before subclass fields are initialized.
        model = createModel()
        compositeDisposable = disposable
        apiService = ServiceRetrofit.newInstance()
    }

    fun setContext(context: Context) {
        mContext = context
        if (model != null) model!!.setContext(context)
    }

    abstract fun createModel(): M

    // Getter-style accessors some presenters call.
    fun getView(): V = view

    fun getModel(): M? = model

    fun getApiService(): IApiService = apiService

    fun getMContext(): Context = mContext

    val isUseEventPost: Boolean
        get() = true

    @Subscribe
    fun onEvent(event: Any) {
    }
}
