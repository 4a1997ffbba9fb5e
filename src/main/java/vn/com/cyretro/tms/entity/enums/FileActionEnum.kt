/*
 * Actions on a file, each having a string code and an integer code that can be looked up.
 */
package vn.com.cyretro.tms.entity.enums

enum class FileActionEnum(val code: String, val codeInt: Int) {

    DOWNLOAD("DOWNLOAD", 1),
    SHARE("SHARE", 2),
    DELETE("DELETE", 3),
    CROP_IMAGE("CROP_IMAGE", 4),
    HISTORY_APPROVAL("HISTORY_APPROVAL", 5),
    ;

    companion object {
        /**
         * Returns the first entry whose codeInt matches. A null or unmatched code gives null.
         */
        fun enumOf(codeInt: Int?): FileActionEnum? {
            for (fae in values()) {
                if (codeInt != null && fae.codeInt == codeInt) return fae
            }
            return null
        }
    }
}
