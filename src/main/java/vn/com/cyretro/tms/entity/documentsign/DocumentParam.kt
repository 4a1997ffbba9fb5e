package vn.com.cyretro.tms.entity.documentsign

import androidx.annotation.Keep

/**
 * AppCode defaults to "TMS"; the Any? fields stay null unless set.
 */
@Keep
data class DocumentParam(
    var AppCode: String? ="TMS",
    var AppSubSystem: Any? = null,
    var Id: String? = null,
    var Name: String? = null,
    var Status: Any? = null,
    var SyncDocumentID: Any? = null
)
