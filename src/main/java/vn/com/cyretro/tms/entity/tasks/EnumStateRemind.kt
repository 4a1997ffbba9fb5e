package vn.com.cyretro.tms.entity.tasks

/**
 * Record state of a reminder, as for other records (1 insert, 2 update, 3 delete).
 */
enum class EnumStateRemind(val value: Int) {
    INSERT(1),
    UPDATE(2),
    DELETE(3)
}
