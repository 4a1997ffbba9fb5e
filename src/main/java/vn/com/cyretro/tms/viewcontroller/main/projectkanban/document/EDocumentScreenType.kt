package vn.com.cyretro.tms.viewcontroller.main.projectkanban.document

/**
 * Which tab a document list serves: the project's shared documents or the files attached to its
 * tasks.
 */
enum class EDocumentScreenType {
    COMMON,
    TASK
}
