/*
 * Holds a user's ID, email and full name for Gson under UserID, Email and FullName; the no-arg
 * constructor leaves all three null.
 */
package vn.com.cyretro.tms.entity.tasks

import com.google.gson.annotations.SerializedName

class TagUser {
    constructor()
    constructor(userID: String?, email: String?, full_name: String?) {
        this.userID = userID
        this.email = email
        fullName = full_name

    }

    @SerializedName("UserID")
    var userID : String? = null

    @SerializedName("Email")
    var email : String? = null

    @SerializedName("FullName")
    var fullName : String? = null
}
