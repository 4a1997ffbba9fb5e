package vn.com.cyretro.tms.entity.tasks

import vn.com.cyretro.tms.entity.OrganizationFilterEntity

/**
 * All properties default to null, so callers must null-check both lists.
 */
data class CustomSettingData(
    var ListOrg: ArrayList<OrganizationFilterEntity>? = null,
    var ListJob: ArrayList<JobEntity>? = null,
)
