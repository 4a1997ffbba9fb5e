package vn.com.cyretro.tms.entity.filter.document

import vn.com.cyretro.tms.entity.project.member.Member

/**
 * One filter of the project documents: the upload date range or the uploaders.
 */
data class DocumentFilterObject(
    var type: EDocumentFilter? = null,
    var date: DocumentFilterDateObject? = null,
    var member: ArrayList<Member>? = null,
)
