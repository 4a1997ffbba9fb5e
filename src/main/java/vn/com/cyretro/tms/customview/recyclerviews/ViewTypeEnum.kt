package vn.com.cyretro.tms.customview.recyclerviews

/**
 * Row types of ExtRecyclerViewAdapter: a data row, or the loading row at the end of the list.
 */
enum class ViewTypeEnum(val code: Int) {
    CONTENT(0),
    LOADING(1)
}
