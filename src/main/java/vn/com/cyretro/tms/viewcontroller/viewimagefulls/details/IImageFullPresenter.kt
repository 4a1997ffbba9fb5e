/*
 * Declares the presenter contract for the full-screen attachment screen, which adds a request for
 * public download tokens.
 */
package vn.com.cyretro.tms.viewcontroller.viewimagefulls.details

import vn.com.cyretro.tms.base.IBasePresenter
import vn.com.cyretro.tms.entity.tasks.TokenDownloadPublicMultipleParam
import vn.com.cyretro.tms.entity.tasks.TokenDownloadPublicMultipleResponse

interface IImageFullPresenter : IBasePresenter {

    /**
     * The default body is empty, so an implementation that does not override it never calls
     * consumer.
     */
    fun getToken(param: TokenDownloadPublicMultipleParam, consumer: (response: TokenDownloadPublicMultipleResponse?) -> Unit) {}
}
