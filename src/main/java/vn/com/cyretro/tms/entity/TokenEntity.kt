/*
 * Holds a single token string, which stays null until it is set.
 */
package vn.com.cyretro.tms.entity

data class TokenEntity(
    var token: String? = null,
)
