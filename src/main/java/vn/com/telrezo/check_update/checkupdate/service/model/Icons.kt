/*
 * Groups three non-null icon strings, keyed large, medium and small.
 */
package vn.com.telrezo.check_update.checkupdate.service.model

data class Icons(
    val large: String,
    val medium: String,
    val small: String
)
