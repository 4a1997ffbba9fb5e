/*
 * Gson-mapped holder for the organization and job lists under the JSON keys "ListOrg" and
 * "ListJob"; either may be null.
 */
package vn.com.cyretro.tms.entity.tasks

import com.google.gson.annotations.SerializedName

import vn.com.cyretro.tms.entity.OrganizationFilterEntity

data class CustomSettingData(
    @SerializedName("ListOrg")
    var listOrg: ArrayList<OrganizationFilterEntity>? = null,
    @SerializedName("ListJob")
    var listJob: ArrayList<JobEntity>? = null,
)
