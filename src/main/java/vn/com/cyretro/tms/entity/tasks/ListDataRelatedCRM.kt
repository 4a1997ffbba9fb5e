package vn.com.cyretro.tms.entity.tasks

/**
 * sortOrder's field is JVM-transient, so serializers that honour transient skip it. It still
 * counts in equals, hashCode and copy.
 */
data class ListDataRelatedCRM(
    val CreatedBy: Any?=null,
    val CreatedDate: String?=null,
    val DataRelatedCRMID: Int?=null,
    val EditVersion: Any?=null,
    val LayoutCode: String? = null,
    val ModifiedBy: Any?=null,
    val ModifiedDate: String?=null,
    val ObjectAddress: String?=null,
    val ObjectCode: String? = null,
    val ObjectEmail: String?=null,
    val ObjectName: String?=null,
    val ObjectPhone: String?=null,
    val OldData: Any?=null,
    val PassWarningCode: Any?=null,
    val State: Int?=null,
    val TaskID: Int?=null,
    val TenantID: String?=null,
    @Transient var sortOrder: Int?=null,
)
