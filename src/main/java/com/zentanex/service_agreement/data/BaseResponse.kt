package com.zentanex.service_agreement.data

/**
 * Every field has a default, so an instance can be built without arguments. Success starts false.
 */
data class BaseResponse(
	var Success: Boolean = false,
	var Code: Int = 0,
	var SubCode: Int = 0,
	var Data: Data? = null,
	var UserMessage: String? = null,
	var SystemMessage: String? = null,
	var ServerTime: String? = null,
	var ValidateInfo: Any? = null
)
