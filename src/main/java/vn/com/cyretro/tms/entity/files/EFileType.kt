package vn.com.cyretro.tms.entity.files

/**
 * Codes start at 1, so IMAGE has code 1 but ordinal 0.
 */
enum class EFileType(val code: Int) {
    /**
     * type: hình ảnh
     */
    IMAGE(1),

    /**
     * type: file
     */
    FILE(2),

    /**
     * type: hình ảnh từ camera app
     */
    CAMERA_IMAGE(3),

    /**
     * là file clone từ file của server để lấy thông tin tên, id, downloadUrl
     */
    FILE_CLONE(4),

    VIDEO(5),
    SIGN_ELECTRIC(6),

    ;

    @JvmName("codeValue")
    fun getCode(): Int = code
}
