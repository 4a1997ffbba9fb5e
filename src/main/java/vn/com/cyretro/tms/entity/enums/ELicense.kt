/*
 * Licence states sent by the subscription check, each with a numeric type; the numbers skip 4 and
 * 6.
 */
package vn.com.cyretro.tms.entity.enums

/**
 * Licence state types sent by the subscription check.
 */
enum class ELicense(val type: Int) {
    TRIAL_DURATION_FOR_USER_IS_ADMIN(1),
    TRIAL_DURATION_FOR_NON_ADMIN_USER(2),
    NO_RIGHT_TO_ACCESS_THE_APP(3),
    OFFICIAL_SUBSCRIPTION_SHELF_LIFE_5(5),
    OFFICIAL_SUBSCRIPTION_SHELF_LIFE_7(7),
    OFFICIAL_SUBSCRIPTION_SHELF_LIFE_8(8);

    /**
     * Renamed so it does not clash with the JVM getter of the type property.
     */
    @JvmName("typeValue")
    fun getType(): Int = type
}
