package vn.com.cyretro.tms.entity.project.member

/**
 * Row types of the member lists.
 */
enum class EMemberType(val code: Int) {
    MEMBER_ITEM(0),
    MEMBER_NOTHING(1)
}
