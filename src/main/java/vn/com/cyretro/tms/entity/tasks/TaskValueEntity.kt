/*
 * Gson record pairing a user with coordinates and a time string; Avatar has no annotation, so by
 * default Gson matches it to the key Avatar.
 */
package vn.com.cyretro.tms.entity.tasks

import com.google.gson.annotations.SerializedName

data class TaskValueEntity(
    var Avatar: String?= null,
    @SerializedName("FullName")
    var fullName: String?= null,
    @SerializedName("Latitude")
    var latitude: Double?= null,
    @SerializedName("Longitude")
    var longitude: Double?= null,
    @SerializedName("Time")
    var time: String?= null,
    @SerializedName("UserID")
    var userID: String?= null
) {
}
