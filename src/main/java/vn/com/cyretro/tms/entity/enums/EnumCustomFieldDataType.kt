/*
 * Integer codes for custom field data types. The codes run from 1 to 14, and no entry uses 5.
 */
package vn.com.cyretro.tms.entity.enums

enum class EnumCustomFieldDataType(val value: Int){
    TEXT(1),
    DECIMAL(2),
    PERCENT(3),
    LIST(4),
    LOCATION(6),
    FORMULA(7),
    DATE(8),
    TABLE(9),
    NUMBER_RANDOM(10),
    EMAIL(11),
    ORGANIZATION_STRUCTURE(12),
    SELECT_EMPLOYEE(13),
    MUTIL_SELECT(14)
}
