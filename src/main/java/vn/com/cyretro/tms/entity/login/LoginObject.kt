/*
 * Carries a user name and password, which Gson serializes under the keys UserName and Password.
 */
package vn.com.cyretro.tms.entity.login

import com.google.gson.annotations.SerializedName

class LoginObject(user: String, password: String) {
    @SerializedName("UserName")
    var userName: String? = null
    @SerializedName("Password")
    var password: String? = null
    init {
        userName = user
        this.password = password
    }
}
