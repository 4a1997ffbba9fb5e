/*
 * Task states, each with a string code and a numeric code.
 */
package vn.com.cyretro.tms.entity.enums

enum class TaskStatusEnum(val code: String, val codeInt: Int) {
    NEW("NEW", 1),
    DOING("DOING", 2),
    DONE("DONE", 3),
    OUT_DATE("OUT_DATE", 4);
    companion object {
        /**
         * A null or unmatched codeInt, such as 7, gives NEW, so the result is never null.
         */
        fun enumOf(codeInt: Int?): TaskStatusEnum {
            for (v in values()) if (codeInt != null && v.codeInt == codeInt) return v
            return NEW
        }
    }
}
