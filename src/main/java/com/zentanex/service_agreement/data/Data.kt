/*
 * Payload pairing an optional terms-of-service list with an optional Privacy object.
 */
package com.zentanex.service_agreement.data

data class Data(
	var listTermsOfService: List<ListTermsOfService>? = null,
	var privacy: Privacy? = null
)
