/*
 * Holds a due date string and whether it is selected.
 */
package vn.com.cyretro.tms.entity.kanban

class DueDateEntity(
    var dueDate: String,
    var isSelect: Boolean,
)
