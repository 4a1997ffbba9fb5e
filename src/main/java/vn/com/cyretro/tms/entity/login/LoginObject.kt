package vn.com.cyretro.tms.entity.login

/**
 * Both fields are nullable, yet the constructor always sets them to non-null values.
 */
class LoginObject(user: String, password: String) {
    var UserName: String? = null
    var Password: String? = null
    init {
        UserName = user
        Password = password
    }
}
