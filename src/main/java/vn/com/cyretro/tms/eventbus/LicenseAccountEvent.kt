/*
 * Carries a LicenseEntity, or null when none is given.
 */
package vn.com.cyretro.tms.eventbus

import vn.com.cyretro.tms.entity.license.LicenseEntity

class LicenseAccountEvent(
    val data: LicenseEntity? = null,
)
