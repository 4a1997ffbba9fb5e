/*
 * Maps a quick-add integer code to one of three kinds: task, project or department.
 */
package vn.com.cyretro.tms.entity.enums

enum class QuickAddEnum(val code: String, val codeInt: Int) {
    TASK("TASK", 1),
    PROJECT("PROJECT", 2),
    DEPARTMENT("DEPARTMENT", 3);

    companion object {
        /**
         * Scans every entry in turn; a null code or an unmatched one such as 4 returns null.
         */
        fun enumOf(codeInt: Int?): QuickAddEnum? {
            for (tce in values()) {
                if (codeInt != null && tce.codeInt == codeInt) {
                    return tce
                }
            }
            return null
        }
    }
}
