/*
 * Callback given to DialogChooseDepartment that stores the chosen department, possibly null, as
 * the fragment's parent. It then redraws the label through showTextParentDepartment.
 */
package vn.com.cyretro.tms.viewcontroller.department.adddepartment

import vn.com.cyretro.tms.entity.department.DataDepartmentEntity

class ParentDepartmentSelectListener(private val fragment: AddDepartmentBottomSheetFragment) :
        (DataDepartmentEntity?) -> Unit {

    override fun invoke(departmentEntity: DataDepartmentEntity?) {
        onParentSelected(departmentEntity)
    }

    fun onParentSelected(departmentEntity: DataDepartmentEntity?) {
        fragment.currentParentDepartment = departmentEntity
        fragment.showTextParentDepartment()

    }
}
