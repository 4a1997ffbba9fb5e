/*
 * Lists the reasons a user can pick in a survey, pairing each stored integer with the string
 * resource for its label, and turns a stored integer back into a reason.
 */
package vn.com.cyretro.tms.entity.enums

import vn.com.cyretro.tms.R

enum class ReasonTypeEnum(val value: Int, val resource: Int) {
    ReasonOther(0, R.string.nps_reason_other),
    ProductNotGood(1, R.string.nps_reason_not_meet_the_need),
    ProductError(2, R.string.nps_reason_a_lot_of_bug),
    SupportServiceNotGood(3, R.string.nps_reason_bad_support),
    HighPrice(4, R.string.nps_reason_expensive),
    UseConvenient(5, R.string.nps_reason_utility),
    SlowProcessingSpeed(6, R.string.nps_reason_slow_process),
    SecurityNotGood(7, R.string.nps_reason_bad_software);

    companion object {
        /**
         * The result is never null: a null code or an unknown one such as 9 falls back to
         * ReasonOther, the same entry that code 0 gives.
         */
        fun enumOf(codeInt: Int?): ReasonTypeEnum {
            for (tce in values()) {
                if (codeInt != null && tce.value == codeInt) {
                    return tce
                }
            }
            return ReasonOther
        }
    }
}
