/*
 * Reaction kinds and their integer codes, from like 1 to wow 4.
 */
package vn.com.cyretro.tms.entity.tasks

enum class EReactionType(val value: Int) {
    LIKE(1),
    LOVE(2),
    HAHA(3),
    WOW(4)
}
