package vn.com.cyretro.tms.entity.document

import java.util.ArrayList

/**
 * PageData holds the DocumentEntity rows, and every field here may be null.
 */
class DocumentResponse(
    var SummaryData: Any? = null,
    var PageData: ArrayList<DocumentEntity>? = null,
    var Total: Int? = null,
    var CustomData: Any? = null,
)
