/*
 * Actions on a template, each with a string code and a numeric code.
 */
package vn.com.cyretro.tms.entity.enums

enum class TemplateActionEnum(val code: String, val codeInt: Int) {
    DOWNLOAD("DOWNLOAD",1),
    SHARE("SHARE",2),
    ELECTRONIC_SIGNATURE("ELECTRONIC_SIGNATURE",3);
    companion object {
        /**
         * Returns null for a null codeInt or for any value outside 1 to 3.
         */
        fun enumOf(codeInt: Int?): TemplateActionEnum? {
            values().forEach {
                if (codeInt != null && it.codeInt == codeInt) return it
            }
            return null
        }
    }

}
