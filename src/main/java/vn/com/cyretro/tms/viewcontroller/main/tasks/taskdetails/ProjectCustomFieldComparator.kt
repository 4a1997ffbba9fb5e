package vn.com.cyretro.tms.viewcontroller.main.tasks.taskdetails

import vn.com.cyretro.tms.entity.tasks.CustomField

/**
 * Custom fields in the order the project set for them (sortOrder ascending).
 */
class ProjectCustomFieldComparator : Comparator<CustomField?> {
    override fun compare(o1: CustomField?, o2: CustomField?): Int = compareValues(o1?.sortOrder, o2?.sortOrder)
}
