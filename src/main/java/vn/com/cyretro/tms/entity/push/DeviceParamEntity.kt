package vn.com.cyretro.tms.entity.push

/**
 * Body of registerDevice / unRegisterDevice.
 */
data class DeviceParamEntity(
    var fcmToken: String? = null,
    var deviceType: Int? = null,  // 1: Android
    var deviceToken: String? = null,
)
