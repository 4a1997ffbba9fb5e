/*
 * Orders departments by isSystem in descending order, treating a null as 0, so higher values come
 * first.
 */
package vn.com.cyretro.tms.common

import vn.com.cyretro.tms.entity.department.DataDepartmentEntity

class DepartmentSystemDescComparator : Comparator<DataDepartmentEntity> {
    override fun compare(first: DataDepartmentEntity, second: DataDepartmentEntity): Int {
        return (second.isSystem ?: 0).compareTo(first.isSystem ?: 0)
    }
}
