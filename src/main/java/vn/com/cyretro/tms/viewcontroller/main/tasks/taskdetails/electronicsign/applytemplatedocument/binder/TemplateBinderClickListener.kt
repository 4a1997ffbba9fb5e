/*
 * Row click handler: each click flips isSelected, with null counted as unselected, and then passes
 * the entity to the binder's consumer.
 */
package vn.com.cyretro.tms.viewcontroller.main.tasks.taskdetails.electronicsign.applytemplatedocument.binder

import android.view.View

import vn.com.cyretro.tms.entity.department.DepartmentEntity

class TemplateBinderClickListener(
    private val entity: DepartmentEntity,
    private val binder: TemplateBinder
) :
    (View) -> Unit {

    override fun invoke(view: View) {
        toggleSelection(view)
    }

    private fun toggleSelection(view: View) {
        entity.isSelected = entity.isSelected != true
        binder.consumer(entity)
    }

}
