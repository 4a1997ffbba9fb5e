/*
 * Pairs a task state's display name with its integer key, mapped by Gson from StateName and
 * StateKey.
 */
package vn.com.cyretro.tms.entity.tasks

import com.google.gson.annotations.SerializedName

data class TaskStateFilterObject(
    @SerializedName("StateName")
    var stateName: String? = null,
    @SerializedName("StateKey")
    var stateKey: Int? = null,
)
