package vn.com.cyretro.tms.entity.tasks

/**
 * StorageType defaults to 50 when a caller leaves it out; the other fields default to null.
 */
data class TokenDownloadPublicMultipleParam (
	var StorageType: Int = 50,
	var FileName: String? = null,
	var TenantCode: String? = null
)
