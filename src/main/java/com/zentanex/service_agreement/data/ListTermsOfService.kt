package com.zentanex.service_agreement.data

/**
 * Agreetype is a nullable Int, and EAgreeType defines the codes 1 and 2.
 */
data class ListTermsOfService(
	var Id: String? = null,
	var Uri: String? = null,
	var Version: String? = null,
	var Changeset: String? = null,
	var PublishDate: String? = null,
	var ProductCode: String? = null,
	var ProductName: String? = null,
	var Agreetype: Int? = null
)
