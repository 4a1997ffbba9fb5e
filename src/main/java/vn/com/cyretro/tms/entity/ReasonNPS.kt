/*
 * Holds one NPS reason, given as a ReasonTypeEnum value.
 */
package vn.com.cyretro.tms.entity

import vn.com.cyretro.tms.entity.enums.ReasonTypeEnum

data class ReasonNPS(
    val reasonType: ReasonTypeEnum
)
