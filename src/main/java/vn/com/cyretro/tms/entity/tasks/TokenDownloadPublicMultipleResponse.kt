/*
 * Gson-mapped reply pairing a file name with its download token; either may be null.
 */
package vn.com.cyretro.tms.entity.tasks

import com.google.gson.annotations.SerializedName

data class TokenDownloadPublicMultipleResponse (
	@SerializedName("FileName")
	var fileName: String? = null,
	@SerializedName("Token")
	var token: String? = null,
)
