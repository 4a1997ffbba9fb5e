package vn.com.cyretro.tms.viewcontroller.main.projectkanban.list.bottomsheet

/**
 * Bulk actions offered for the selected tasks of the list view.
 */
enum class EActionProcessAllTask {
    CHOOSE_DATE,
    ADD_TAG,
    DELETE_DATE,
    CHOOSE_EXECUTOR,
    DELETE_EXECUTOR,
    CHOOSE_INVOLVES,
    DELETE_INVOLVES
}
