/*
 * Document type title with a count; the defaults are empty and zero.
 */
package vn.com.cyretro.tms.entity.document

class DocumentTypeEntity(
    var title: String = "",
    var count:Int = 0
)
