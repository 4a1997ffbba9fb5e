package com.zentanex.service_agreement.data

/**
 * agreetype is a nullable Int, and EAgreeType defines the codes 1 and 2.
 */
data class ListTermsOfService(
	var id: String? = null,
	var uri: String? = null,
	var version: String? = null,
	var changeset: String? = null,
	var publishDate: String? = null,
	var productCode: String? = null,
	var productName: String? = null,
	var agreetype: Int? = null
)
