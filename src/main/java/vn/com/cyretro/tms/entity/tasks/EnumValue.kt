/*
 * Two kinds coded "1" and "2"; getType returns type_date_time only for "2" and type_date for
 * anything else, including null.
 */
package vn.com.cyretro.tms.entity.tasks

enum class EnumValue(val value: String) {
    type_date("1"),
    type_date_time("2");

    companion object {
        fun getType(value: String?): EnumValue {
            return if (value == type_date_time.value) {
                type_date_time
            } else {
                type_date
            }
        }
    }
}
