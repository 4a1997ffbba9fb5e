package com.zentanex.service_agreement.data

/**
 * The privacy policy waiting for the user's agreement. agreetype holds an EAgreeType code.
 */
data class Privacy(
    var id: String? = null,
    var uri: String? = null,
    var version: String? = null,
    var changeset: String? = null,
    var publishDate: String? = null,
    var agreetype: Int? = null
)
