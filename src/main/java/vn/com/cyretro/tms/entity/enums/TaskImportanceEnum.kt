/*
 * Ranks task importance from 0 (normal) to 3 (urgent and important) and maps stored integers back
 * to levels.
 */
package vn.com.cyretro.tms.entity.enums

enum class TaskImportanceEnum(val code: String, val codeInt: Int) {
    NORMAL("NORMAL", 0),
    IMPORTANCE("IMPORTANCE", 1),
    URGENT("URGENT", 2),
    URGENT_IMPORTANCE("URGENT_IMPORTANCE", 3);

    companion object {
        /**
         * The return type is nullable, but the result is never null: a null code or an unknown one
         * such as 5 gives NORMAL.
         */
        fun enumOf(codeInt: Int?): TaskImportanceEnum? {
            for (tie in values()) {
                if (codeInt != null && tie.codeInt == codeInt) {
                    return tie
                }
            }
            return NORMAL
        }
    }
}
