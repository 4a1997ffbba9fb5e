package vn.com.cyretro.tms.entity.license

/**
 * Result of the subscription check: the message to show and its ELicense type.
 */
data class LicenseEntity(
    var title: String? = null,
    var body: String? = null,
    var type: Int? = null,  // an ELicense type
) {
    @JvmName("titleValue")
    fun getTitle(): String? = title

    @JvmName("bodyValue")
    fun getBody(): String? = body

    @JvmName("typeValue")
    fun getType(): Int? = type
}
