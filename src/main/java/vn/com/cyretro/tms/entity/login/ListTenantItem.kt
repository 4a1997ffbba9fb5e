/*
 * A tenant the user can pick; its selection flag is one value, select, reached through select,
 * isSelect or setSelect.
 */
package vn.com.cyretro.tms.entity.login

data class ListTenantItem(
    var tenantID: String? = null,
    var tenantName: String? = null,
    var tenantCode: String? = null,
    var tax: String? = null,  // the company's tax code
    var select: Boolean = false,
) {
    @JvmName("tenantCodeValue")
    fun getTenantCode(): String? = tenantCode

    @JvmName("tenantNameValue")
    fun getTenantName(): String? = tenantName

    @JvmName("taxValue")
    fun getTax(): String? = tax

    /**
     * isSelect has no field of its own: reading and writing go straight to select, so the two
     * always agree.
     */
    var isSelect: Boolean
        @JvmName("checkSelect")
        get() = select
        @JvmName("selectChange")
        set(value) {
            select = value
        }

    @JvmName("tenantIDValue")
    fun getTenantID(): String? = tenantID

    /**
     * The var select already generates a JVM setSelect, hence this renamed twin.
     */
    @JvmName("selectAssign")
    fun setSelect(value: Boolean) {
        select = value
    }
}
