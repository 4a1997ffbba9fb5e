package vn.com.cyretro.tms.base.entity

/**
 * Both lists default to null, so an absent PageData stays null rather than empty.
 */
class BaseListResponse<D>(
        var PageData: ArrayList<D>? = null,
        var IsViewMore: ArrayList<Any>? = null
) {
    // camelCase spellings of the same two fields, which many callers use; the JSON is unchanged.
    @get:JvmName("pageDataValue")
    @set:JvmName("pageDataValue")
    var pageData: ArrayList<D>?
        get() = PageData
        set(value) {
            PageData = value
        }

    @get:JvmName("isViewMoreValue")
    @set:JvmName("isViewMoreValue")
    var isViewMore: ArrayList<Any>?
        get() = IsViewMore
        set(value) {
            IsViewMore = value
        }
}
