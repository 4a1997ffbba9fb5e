package vn.com.cyretro.tms.base.entity

import vn.com.cyretro.tms.entity.ValidateInfo

/**
 * Envelope of every app API reply: the outcome, the server's codes and messages, and the payload.
 */
open class BaseAppResponse<T>(
    var success: Boolean = false,
    var code: Int? = null,
    var subCode: Int? = null,
    var userMessage: String? = null,
    var systemMessage: String? = null,
    // Server clock when the reply was made, in yyyy-MM-dd'T'HH:mm:ss.SSSZZZZZ form.
    var serverTime: String? = null,
    var validateInfo: ArrayList<ValidateInfo>? = null,
    var data: T? = null
)
