package com.zentanex.service_agreement.data

/**
 * value is the Int code, the same type that ListTermsOfService.agreetype holds.
 */
enum class EAgreeType(val value: Int) {
    ADD(1),
    UPDATE(2)
}
