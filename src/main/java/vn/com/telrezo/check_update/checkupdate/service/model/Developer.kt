/*
 * Holds five non-null strings for a developer; data-class equality compares all five.
 */
package vn.com.telrezo.check_update.checkupdate.service.model

data class Developer(
    val email: String,
    val id: String,
    val name: String,
    val url: String,
    val website: String
)
