/*
 * Mutable holder of an optional PrivacyID plus an optional TermsOfServiceAccepts list.
 */
package com.zentanex.service_agreement.data

data class PersonalAgreementParams(
    var PrivacyID: String? = null,
    var TermsOfServices: List<TermsOfServiceAccepts>? = null
)
