/*
 * Holds an average and a total, both Ints, so averages are whole numbers.
 */
package vn.com.telrezo.check_update.checkupdate.service.model

data class Ratings(
    val average: Int,
    val total: Int
)
