/*
 * Orders related CRM entries by ascending sortOrder; compareValues places null values first.
 */
package vn.com.cyretro.tms.viewcontroller.main.tasks.taskdetails

import vn.com.cyretro.tms.entity.tasks.ListDataRelatedCRM

internal class ListDataRelatedCRMComparator : Comparator<ListDataRelatedCRM> {
    override fun compare(first: ListDataRelatedCRM, second: ListDataRelatedCRM): Int {
        return compareValues(first.sortOrder, second.sortOrder)
    }
}
