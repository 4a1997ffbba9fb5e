package vn.com.cyretro.tms.eventbus

import vn.com.cyretro.tms.entity.login.User

/**
 * Posted when the user information was loaded.
 */
class OnSuccessUserInfo(
    val entity: User? = null,
)
