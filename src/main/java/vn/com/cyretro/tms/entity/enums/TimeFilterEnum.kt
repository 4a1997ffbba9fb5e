/*
 * Named time ranges for filtering, each carrying its string code.
 */
package vn.com.cyretro.tms.entity.enums

enum class TimeFilterEnum(val code:String) {
    TODAY("TODAY"),
    TOMORROW("TOMORROW"),
    THIS_WEEK("THIS_WEEK"),
    THIS_MONTH("THIS_MONTH"),
    LAST_DAY("LAST_DAY"),
    OTHER("OTHER");
    companion object{
        /**
         * One default value that callers can use instead of naming TODAY directly.
         */
        val TIME_DEFAULT:TimeFilterEnum = TODAY
    }
}
