package vn.com.cyretro.tms.entity.filter.document

/**
 * The filters of the project documents.
 */
enum class EDocumentFilter {
    DATE,
    UPLOADER
}
