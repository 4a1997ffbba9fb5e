package vn.com.cyretro.tms.entity.login

data class ListTenantItem(
    var tenantID: String? = null,
    var tenantName: String? = null,
    var tenantCode: String? = null,
    var select: Boolean = false,
) {
    var isSelect: Boolean
        @JvmName("checkSelect")
        get() = select
        @JvmName("selectChange")
        set(value) {
            select = value
        }

    @JvmName("tenantIDValue")
    fun getTenantID(): String? = tenantID

    @JvmName("selectAssign")
    fun setSelect(value: Boolean) {
        select = value
    }
}
