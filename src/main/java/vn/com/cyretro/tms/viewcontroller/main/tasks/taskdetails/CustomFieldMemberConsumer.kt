/*
 * Takes the members picked for a custom field, stores them as a JSON array in the field's value,
 * redraws that row and sends the update through postCustomField.
 */
package vn.com.cyretro.tms.viewcontroller.main.tasks.taskdetails

import com.google.gson.Gson
import vn.com.cyretro.tms.entity.enums.EnumCustomFieldDataType
import vn.com.cyretro.tms.entity.project.member.Member
import vn.com.cyretro.tms.entity.tasks.CustomField
import vn.com.cyretro.tms.entity.tasks.CustomFieldUpdate

internal class CustomFieldMemberConsumer(
    private val field: CustomField,
    private val fragment: TaskDetailFragment,
    private val position: Int,
) : Function1<ArrayList<Member>, Unit> {
    override fun invoke(list: ArrayList<Member>) {
        field.customFieldValue = Gson().toJson(list)
        fragment.apply {
            customFieldAdapter.notifyItemChanged(position)
            // A missing id falls back to 0 and a missing data type to TEXT's value, so the update
            // is always built.
            postCustomField(
                CustomFieldUpdate(
                    field.customFieldID ?: 0,
                    field.customFieldName,
                    field.dataType ?: EnumCustomFieldDataType.TEXT.value,
                    field.customFieldValue
                )
            )
        }
    }

}
