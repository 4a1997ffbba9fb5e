package vn.com.cyretro.tms.base

/**
 * Base view cho project
 */
interface IBaseView {
    fun showToastError(error: String?)
    fun showDialogLoading()
    fun hideDialogLoading()
    /**
     * Empty default, so implementers need not override it.
     */
    fun hideDiaLogDone(){}
}
