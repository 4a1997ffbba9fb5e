/*
 * Integer codes for adding, editing or deleting a reaction, as stored in PostLikeEntity.mode.
 */
package vn.com.cyretro.tms.entity.tasks

enum class EModeReaction(val value: Int) {
    ADD(1),
    EDIT(2),
    DELETE(3)
}
