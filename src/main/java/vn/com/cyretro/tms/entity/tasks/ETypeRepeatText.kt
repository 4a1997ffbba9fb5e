/*
 * Repeat units whose string value matches each constant's own name exactly.
 */
package vn.com.cyretro.tms.entity.tasks

enum class ETypeRepeatText(val value: String) {
    DAY("DAY"),
    WEEK("WEEK"),
    MONTH("MONTH"),
    YEAR("YEAR")
}
