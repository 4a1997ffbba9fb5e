package vn.com.cyretro.tms.base

/**
 * Marker type for every presenter; screens are typed on it (BaseActivity<P>, BaseFragment<P>).
 */
interface IBasePresenter
