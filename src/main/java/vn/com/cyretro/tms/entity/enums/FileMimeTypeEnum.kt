/*
 * Broad file kinds, with UNKNOWN for anything else.
 */
package vn.com.cyretro.tms.entity.enums

enum class FileMimeTypeEnum {
    DOC,
    EXCEL,
    PDF,
    POWERPOINT,
    IMAGE,
    AUDIO,
    VIDEO,
    UNKNOWN
}
