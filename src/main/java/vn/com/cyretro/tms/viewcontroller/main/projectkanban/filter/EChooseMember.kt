package vn.com.cyretro.tms.viewcontroller.main.projectkanban.filter

/**
 * Which member field the filter's member picker fills: the performer or a related person.
 */
enum class EChooseMember(val value: Int) {
    IMPLEMENTED(1),
    RELATED(2)
}
