/*
 * Response envelope holding status flags and codes, messages, server time and an optional Data
 * payload.
 */
package com.zentanex.service_agreement.data

data class BaseResponse(
	var success: Boolean = false,
	var code: Int = 0,
	var subCode: Int = 0,
	var data: Data? = null,
	var userMessage: String? = null,
	var systemMessage: String? = null,
	var serverTime: String? = null,
	var validateInfo: Any? = null
)
