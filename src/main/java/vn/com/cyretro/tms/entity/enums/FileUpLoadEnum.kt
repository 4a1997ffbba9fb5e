/*
 * Sources a file upload can come from, looked up by integer code.
 */
package vn.com.cyretro.tms.entity.enums

enum class FileUpLoadEnum(val code: String, val codeInt: Int) {
    CAMERA("CAMERA", 1),
    GALLERY("GALLERY", 2),
    DOCUMENT("DOCUMENT", 3);
    companion object {
        /**
         * Linear search over all entries. Null or any code outside 1 to 3 gives null.
         */
        fun enumOf(codeInt: Int?): FileUpLoadEnum? {
            for (fae in values()) {
                if (codeInt != null && fae.codeInt == codeInt) return fae
            }
            return null
        }
    }
}
