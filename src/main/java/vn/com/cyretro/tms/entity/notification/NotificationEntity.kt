/*
 * Holds one notification parsed by Gson, which fills fields directly. Annotated properties read
 * the quoted JSON key, the rest read their own name, and absent keys stay null. The alias
 * properties below only forward to existing fields.
 */
package vn.com.cyretro.tms.entity.notification

import com.google.gson.annotations.SerializedName

import vn.com.cyretro.tms.customview.recyclerviews.Model
import vn.com.cyretro.tms.entity.GroupRawData

class  NotificationEntity (
    var Message: String? = null,
    var UnreadCount: Int? = null,
    @SerializedName("IsView")
    var isView: Boolean? = null,
    var IsNew: Boolean? = null,
    @SerializedName("Action")
    var action: String? = null,
    @SerializedName("UserID")
    var userID: String? = null,
    @SerializedName("SenderID")
    var senderID: String? = null,
    @SerializedName("SenderName")
    var senderName: String? = null,
    var AppCode: String? = null,
    var TenantID: String? = null,
    @SerializedName("GroupRawData")
    var groupRawData: GroupRawData? = null,
    var NotificationLink: String? = null,
    @SerializedName("ExtraData")
    var extraData: ExtraData? = null,
    var NotificationText: String? = null,
    @SerializedName("Id")
    var id: String? = null,
    @SerializedName("CreatedDate")
    var createdDate: String? = null,
    var ModifiedDate: String? = null,
    var CreatedBy: String? = null,
    @SerializedName("Type")
    var type: Int? = null,
    var ModifiedBy: String? = null,
    @SerializedName("RawData")
    var rawData: Any? = null,
    var GroupItemsCount: String? = null,
    var OtherUserCount: String? = null,
    var idRandom: Int? = null,
):Model(){
    /**
     * Read as NotificationEntity.TYPE_SINGLE without an instance; nothing here compares them to
     * type.
     */
    companion object{
        const val TYPE_SINGLE=0
        const val TYPE_GROUP=2
    }

    // Other names callers use for the properties above.
    var RawData: Any?
        @JvmName("rawDataAlias")
        get() = rawData
        /**
         * Both this alias and rawData would otherwise compile to getRawData/setRawData on the JVM,
         * which clash; the JvmName annotations rename the alias accessors.
         */
        @JvmName("rawDataAliasAssign")
        set(value) {
            rawData = value
        }

    /**
     * isView compiles to isView()/setView() and this alias to getIsView()/setIsView(), so no
     * JvmName is needed. With no backing fields, neither alias reaches Gson.
     */
    var IsView: Boolean?
        get() = isView
        set(value) {
            isView = value
        }

}
