/*
 * Pairs currency and display strings with an integer raw amount.
 */
package vn.com.telrezo.check_update.checkupdate.service.model

data class Price(
    val currency: String,
    val display: String,
    val raw: Int
)
