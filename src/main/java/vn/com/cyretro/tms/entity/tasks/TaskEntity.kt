/*
 * A small task record made Parcelable by hand so it can travel in a bundle. writeToParcel and the
 * Parcel constructor must keep the same field order (taskID, taskName, projectID, endDate), or
 * values land in the wrong fields.
 */
package vn.com.cyretro.tms.entity.tasks

import android.os.Parcel
import android.os.Parcelable

/**
 * A task as handed to the reminder screen in a bundle.
 */
data class TaskEntity(
    var taskID: Int? = null,
    var taskName: String? = null,
    var projectID: Int? = null,
    var endDate: String? = null
) : Parcelable {

    /**
     * writeValue and readValue keep a null Int null instead of turning it into 0.
     */
    constructor(parcel: Parcel) : this(
        parcel.readValue(Int::class.java.classLoader) as? Int,
        parcel.readString(),
        parcel.readValue(Int::class.java.classLoader) as? Int,
        parcel.readString()
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeValue(taskID)
        parcel.writeString(taskName)
        parcel.writeValue(projectID)
        parcel.writeString(endDate)
    }

    override fun describeContents(): Int = 0

    companion object CREATOR : Parcelable.Creator<TaskEntity> {
        override fun createFromParcel(parcel: Parcel): TaskEntity = TaskEntity(parcel)

        override fun newArray(size: Int): Array<TaskEntity?> = arrayOfNulls(size)
    }
}
