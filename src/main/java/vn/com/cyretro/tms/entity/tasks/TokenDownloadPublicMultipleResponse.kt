package vn.com.cyretro.tms.entity.tasks

/**
 * Both fields may be null, so check Token before using it.
 */
data class TokenDownloadPublicMultipleResponse (
	var FileName: String? = null,
	var Token: String? = null,
)
