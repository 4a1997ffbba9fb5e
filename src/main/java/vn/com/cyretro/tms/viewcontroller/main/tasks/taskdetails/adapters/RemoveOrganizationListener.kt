/*
 * On click, deletes an organization from an organization custom field. It edits the shared list in
 * place, writes the list back to customFieldValue as JSON, redraws the row, and then tells the
 * adapter callback the row position.
 */
package vn.com.cyretro.tms.viewcontroller.main.tasks.taskdetails.adapters

import android.view.View
import com.google.gson.Gson
import java.util.ArrayList
import vn.com.cyretro.tms.entity.OrganizationEntity
import vn.com.cyretro.tms.entity.tasks.CustomField

class RemoveOrganizationListener(val organizations: ArrayList<OrganizationEntity>, val customField:CustomField, val adapter: CustomFieldAdapter, val holder:CustomFieldAdapter.ViewHolder,  val organization: OrganizationEntity) : (View) -> Unit {
    fun onClick(view: View) {
        // Removes every entry with the same organizationUnitID, not just this instance. An empty
        // result serializes as "[]".
        organizations?.removeIf { isSameOrganization(organization, it) }
        customField.customFieldValue = Gson().toJson(organizations)
        adapter?.notifyItemChanged(holder.adapterPosition)
        (adapter?.adapterCallback)?.removeOrganization(
            customField!!,
            holder.adapterPosition
        )
    }

    override fun invoke(view: View) {
        onClick(view)
    }

    companion  object{
        /**
         * Equality is by organizationUnitID alone; all other fields are ignored.
         */
        fun isSameOrganization(oldItem: OrganizationEntity, newItem: OrganizationEntity): Boolean {
            return newItem.organizationUnitID == oldItem.organizationUnitID
        }
    }
}
