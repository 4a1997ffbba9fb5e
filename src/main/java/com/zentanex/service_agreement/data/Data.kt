package com.zentanex.service_agreement.data

/**
 * Both fields are nullable, so either one can be absent.
 */
data class Data(
	var ListTermsOfService: List<ListTermsOfService>? = null,
	var Privacy: Privacy? = null
)
