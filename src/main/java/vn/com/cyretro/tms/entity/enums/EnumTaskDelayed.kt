/*
 * Code 1 marks a delayed task, code 2 one not delayed.
 */
package vn.com.cyretro.tms.entity.enums

enum class EnumTaskDelayed(val type: Int) {
    TASK_DELAYED(1),
    TASK_NOT_DELAYED(2)
}
