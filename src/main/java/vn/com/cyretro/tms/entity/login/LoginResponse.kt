package vn.com.cyretro.tms.entity.login

class LoginResponse(
    var success: Boolean = false,
    var code: Int? = null,
    var subCode: Int? = null,  // 8: OTP needed, 9: accepted, 18: two-factor setup forced
    var errorMessage: String? = null,
    var data: LoginData? = null,
) {
    @JvmName("dataValue")
    fun getData(): LoginData? = data

    // The server's message for the failing sub code, or "" when it sent none.
    fun errorSubCode(): String = errorMessage ?: ""
}
