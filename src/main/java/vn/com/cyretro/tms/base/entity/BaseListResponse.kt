package vn.com.cyretro.tms.base.entity

/**
 * Both lists default to null, so an absent PageData stays null rather than empty.
 */
class BaseListResponse<D>(
        var PageData: ArrayList<D>? = null,
        var IsViewMore: ArrayList<Any>? = null
)
