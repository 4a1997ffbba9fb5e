package vn.com.cyretro.tms.entity.documentsign

import androidx.annotation.Keep

@Keep
data class DocumentCloneParam(
    var ListAttachment: String? = null,
    var TaskID: Int? = null
)
