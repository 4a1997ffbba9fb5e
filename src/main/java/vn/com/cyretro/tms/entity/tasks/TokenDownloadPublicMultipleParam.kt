/*
 * Request body for a public download token; fileId is sent under the key FileName.
 */
package vn.com.cyretro.tms.entity.tasks

import com.google.gson.annotations.SerializedName

data class TokenDownloadPublicMultipleParam (
	var StorageType: Int = 50,
	@SerializedName("FileName")
	var fileId: String? = null,
	@SerializedName("TenantCode")
	var tenantCode: String? = null
)
