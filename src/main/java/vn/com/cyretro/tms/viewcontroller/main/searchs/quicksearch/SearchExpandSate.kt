/*
 * Holds whether each of the three quick-search result lists is expanded; resetSate collapses all
 * three.
 */
package vn.com.cyretro.tms.viewcontroller.main.searchs.quicksearch

class SearchExpandSate(
    var isExpandListTask: Boolean = false,
    var isExpandListTag: Boolean = false,
    var isExpandListImplementer: Boolean = false
) {

    fun resetSate() {
        isExpandListTask = false
        isExpandListTag = false
        isExpandListImplementer = false
    }
}
