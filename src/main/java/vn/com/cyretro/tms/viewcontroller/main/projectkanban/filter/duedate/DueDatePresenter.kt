package vn.com.cyretro.tms.viewcontroller.main.projectkanban.filter.duedate

import vn.com.cyretro.tms.base.IBasePresenter
import vn.com.cyretro.tms.entity.enums.EDueDate
import vn.com.cyretro.tms.entity.kanban.DueDateEntity

/**
 * Supplies the choices of a date filter: one row per EDueDate range (NONE, the cleared state, has
 * no row), none selected.
 */
class DueDatePresenter : IBasePresenter {
    val listDate: ArrayList<DueDateEntity> = EDueDate.values()
        .filter { it != EDueDate.NONE }
        .mapTo(ArrayList()) { DueDateEntity(it.name, false) }
}
