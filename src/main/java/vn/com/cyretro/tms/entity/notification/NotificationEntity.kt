package vn.com.cyretro.tms.entity.notification

import vn.com.cyretro.tms.customview.recyclerviews.Model
import vn.com.cyretro.tms.entity.GroupRawData

/**
 * Every field is nullable with a default, so an instance can be built with no arguments and
 * callers must null-check each one, including UnreadCount and Type.
 */
class  NotificationEntity (
    var Message: String? = null,
    var UnreadCount: Int? = null,
    var IsView: Boolean? = null,
    var IsNew: Boolean? = null,
    var Action: String? = null,
    var UserID: String? = null,
    var SenderID: String? = null,
    var SenderName: String? = null,
    var AppCode: String? = null,
    var TenantID: String? = null,
    var GroupRawData: GroupRawData? = null,
    var NotificationLink: String? = null,
    var ExtraData: ExtraData? = null,
    var NotificationText: String? = null,
    var Id: String? = null,
    var CreatedDate: String? = null,
    var ModifiedDate: String? = null,
    var CreatedBy: String? = null,
    var Type: Int? = null,
    var ModifiedBy: String? = null,
    var RawData: Any? = null,
    var GroupItemsCount: String? = null,
    var OtherUserCount: String? = null,
    var idRandom: Int? = null,
):Model(){
    /**
     * Values for Type. 1 has no constant, so a Type outside these two matches neither.
     */
    companion object{
        const val TYPE_SINGLE=0
        const val TYPE_GROUP=2
    }
}
