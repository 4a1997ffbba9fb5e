package com.zentanex.service_agreement.data

/**
 * One accepted terms of service, sent back with PersonalAgreementParams.
 */
data class TermsOfServiceAccepts(
    var TermsOfServiceID: String? = null,
    var ProductCode: String? = null
)
