/*
 * Presenter for the overview tab that decides whether a rating prompt applies. checkShowIconRating
 * requests the NPS survey state from ServiceRetrofit and delivers the result on the main thread.
 * It calls the given callback only for a successful response whose survey is canceled and not
 * finished. Its subscription is added to the CompositeDisposable supplied by the fragment.
 */
package vn.com.cyretro.tms.viewcontroller.main.overview

import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import vn.com.cyretro.tms.base.BaseModel
import vn.com.cyretro.tms.base.BasePresenter
import vn.com.cyretro.tms.common.MISACommon
import vn.com.cyretro.tms.entity.SurveyResponse
import vn.com.cyretro.tms.service.ServiceRetrofit

class TabOverviewPresenter(view: ITabOverview.ITabOverviewView, compositeDisposable: CompositeDisposable) :
        BasePresenter<ITabOverview.ITabOverviewView, BaseModel>(view, compositeDisposable), ITabOverview.ITabOverviewPresenter {

    /**
     * This is the same container the fragment passed in, so clearing it also disposes a pending
     * request.
     */
    private val overviewDisposables = compositeDisposable

    override fun createModel(): BaseModel {
        return BaseModel()
    }

    override fun checkShowIconRating(consumer: () -> Unit) {
        try {
            // The request runs on the io scheduler, and onNext runs on the main thread, so
            // consumer may touch views.
            ServiceRetrofit.newInstance().checkShowNPS("")
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeOn(Schedulers.io())
                    .subscribe(object : Observer<SurveyResponse> {
                        override fun onComplete() {}
                        // Errors are swallowed, so a failed request never calls consumer.
                        override fun onError(e: Throwable) {}
                        override fun onSubscribe(d: Disposable) {
                            overviewDisposables.add(d)
                        }
                        override fun onNext(t: SurveyResponse) {
                            if (t.success) {
                                // Example: isCanceled = true with isFinished = false calls
                                // consumer. isFinished = true, or a null data/data (which makes
                                // the first comparison false), does not.
                                if (t.data?.data?.isCanceled == true && t.data?.data?.isFinished == false) {
                                    consumer()
                                }
                            }
                        }
                    })
        } catch (ex: Exception) {
            MISACommon.handleException(ex)
        }
    }
}
