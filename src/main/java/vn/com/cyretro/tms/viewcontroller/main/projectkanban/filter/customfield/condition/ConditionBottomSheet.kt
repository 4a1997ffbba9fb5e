/*
 * Shows a bottom sheet that lists the filter conditions fitting one custom field's data type, and
 * reports the one the user taps. The constructor receives the current condition, the field being
 * filtered and a callback. onViewCreated calls initView, which builds the condition list for the
 * field's type, marks the entry equal to the current condition as selected, and binds the list to
 * the RecyclerView through ConditionAdapter. A tap writes the chosen condition into the field
 * object, passes both to the callback and closes the sheet. The caller therefore sees the change
 * through the callback and also on its own field instance.
 */
package vn.com.cyretro.tms.viewcontroller.main.projectkanban.filter.customfield.condition

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.android.material.bottomsheet.BottomSheetDialogFragment

import vn.com.cyretro.tms.R
import vn.com.cyretro.tms.common.MISACommon
import vn.com.cyretro.tms.entity.enums.EnumCustomFieldDataType
import vn.com.cyretro.tms.entity.kanban.ConditionEntity
import vn.com.cyretro.tms.entity.tasks.CustomFieldFilter

/**
 * All three inputs are held in mutable properties and never read from fragment arguments.
 * condition is overwritten on each tap, and customField is the caller's own object, which is
 * changed in place.
 */
class ConditionBottomSheet(
    var condition: EnumFilterCondition? = null,
    var customField: CustomFieldFilter? = null,
    var callBackCondition: CallBackCondition? = null
) : BottomSheetDialogFragment() {

    /**
     * Maps a custom field data type code to the conditions offered for it, in display order, with
     * every entry starting unselected. A null type, or a type that no branch matches, yields an
     * empty list, so the sheet shows no rows. Each call builds new entities, so selection flags
     * set by initView never carry over between calls.
     */
    private fun getConditionList(customFieldType: Int?): ArrayList<ConditionEntity> {
        val list = ArrayList<ConditionEntity>()
        when (customFieldType) {
            EnumCustomFieldDataType.ORGANIZATION_STRUCTURE.value -> {
                list.addAll(
                    arrayListOf(
                        ConditionEntity(EnumFilterCondition.CONTAIN, false),
                        ConditionEntity(EnumFilterCondition.EQUAL, false),
                        ConditionEntity(EnumFilterCondition.OTHER, false),
                    )
                )
            }
            EnumCustomFieldDataType.LIST.value -> {
                list.addAll(
                    arrayListOf(
                        ConditionEntity(EnumFilterCondition.EQUAL, false),
                        ConditionEntity(EnumFilterCondition.OTHER, false),
                    )
                )
            }
            // Multi-select offers the same conditions as LIST, plus CONTAIN at the end.
            EnumCustomFieldDataType.MUTIL_SELECT.value -> {
                list.addAll(
                    arrayListOf(
                        ConditionEntity(EnumFilterCondition.EQUAL, false),
                        ConditionEntity(EnumFilterCondition.OTHER, false),
                        ConditionEntity(EnumFilterCondition.CONTAIN, false),
                    )
                )
            }
            // Date fields get only date conditions. FROM_TO_DATE comes last and is the only one
            // whose operator is not a comparison sign.
            EnumCustomFieldDataType.DATE.value -> {
                list.addAll(
                    arrayListOf(
                        ConditionEntity(EnumFilterCondition.BEFORE_DATE, false),
                        ConditionEntity(EnumFilterCondition.BEFORE_OR_EQUAL_DATE, false),
                        ConditionEntity(EnumFilterCondition.EQUAL_DATE, false),
                        ConditionEntity(EnumFilterCondition.AFTER_OR_EQUAL_DATE, false),
                        ConditionEntity(EnumFilterCondition.AFTER_DATE, false),
                        ConditionEntity(EnumFilterCondition.FROM_TO_DATE, false),
                    )
                )
            }
            // The four numeric types (this one, DECIMAL, FORMULA and PERCENT) all offer the same
            // six comparisons in the same order.
            EnumCustomFieldDataType.NUMBER_RANDOM.value -> {
                list.addAll(
                    arrayListOf(
                        ConditionEntity(EnumFilterCondition.BIGGER, false),
                        ConditionEntity(EnumFilterCondition.BIGGER_OR_EQUAL, false),
                        ConditionEntity(EnumFilterCondition.LESS, false),
                        ConditionEntity(EnumFilterCondition.LESS_OR_EQUAL, false),
                        ConditionEntity(EnumFilterCondition.EQUAL, false),
                        ConditionEntity(EnumFilterCondition.OTHER, false),
                    )
                )
            }
            EnumCustomFieldDataType.DECIMAL.value -> {
                list.addAll(
                    arrayListOf(
                        ConditionEntity(EnumFilterCondition.BIGGER, false),
                        ConditionEntity(EnumFilterCondition.BIGGER_OR_EQUAL, false),
                        ConditionEntity(EnumFilterCondition.LESS, false),
                        ConditionEntity(EnumFilterCondition.LESS_OR_EQUAL, false),
                        ConditionEntity(EnumFilterCondition.EQUAL, false),
                        ConditionEntity(EnumFilterCondition.OTHER, false),
                    )
                )
            }
            EnumCustomFieldDataType.FORMULA.value -> {
                list.addAll(
                    arrayListOf(
                        ConditionEntity(EnumFilterCondition.BIGGER, false),
                        ConditionEntity(EnumFilterCondition.BIGGER_OR_EQUAL, false),
                        ConditionEntity(EnumFilterCondition.LESS, false),
                        ConditionEntity(EnumFilterCondition.LESS_OR_EQUAL, false),
                        ConditionEntity(EnumFilterCondition.EQUAL, false),
                        ConditionEntity(EnumFilterCondition.OTHER, false),
                    )
                )
            }
            EnumCustomFieldDataType.PERCENT.value -> {
                list.addAll(
                    arrayListOf(
                        ConditionEntity(EnumFilterCondition.BIGGER, false),
                        ConditionEntity(EnumFilterCondition.BIGGER_OR_EQUAL, false),
                        ConditionEntity(EnumFilterCondition.LESS, false),
                        ConditionEntity(EnumFilterCondition.LESS_OR_EQUAL, false),
                        ConditionEntity(EnumFilterCondition.EQUAL, false),
                        ConditionEntity(EnumFilterCondition.OTHER, false),
                    )
                )
            }
            // Offers the same three conditions, in the same order, as ORGANIZATION_STRUCTURE.
            EnumCustomFieldDataType.SELECT_EMPLOYEE.value -> {
                list.addAll(
                    arrayListOf(
                        ConditionEntity(EnumFilterCondition.CONTAIN, false),
                        ConditionEntity(EnumFilterCondition.EQUAL, false),
                        ConditionEntity(EnumFilterCondition.OTHER, false),
                    )
                )
            }
        }
        return list
    }

    /**
     * Reaches the RecyclerView through view!!, so it must run after the view exists. If it is
     * called earlier, the exception is caught and passed to MISACommon.handleException.
     */
    fun initView() {
        try {
            view!!.findViewById<RecyclerView>(R.id.rcvData).layoutManager = LinearLayoutManager(context)
            view!!.findViewById<RecyclerView>(R.id.rcvData).setHasFixedSize(true)
            // When there is no context, the adapter is null, so the list is built but nothing is
            // bound and no error is raised.
            val adapter = context?.let { ConditionAdapter(it) }
            val customFieldType = customField?.dataType
            val conditionList = getConditionList(customFieldType)
            for (entity in conditionList) {
                // For example, if condition is EQUAL and the field is a LIST, the list becomes
                // EQUAL selected and OTHER unselected. If condition is null or not offered for the
                // type, no entry is selected.
                entity.isSelect = entity.condition == this.condition
            }
            adapter?.setData(conditionList)
            adapter?.onClickItem = object :
                ConditionAdapter.OnClickItem {
                // The field is updated before the callback runs, so the receiver can read the new
                // condition from it. dismiss comes last. The position argument is not used.
                override fun onClickItem(entity: ConditionEntity, position: Int) {
                    try {
                        condition = entity.condition
                        customField?.condition = condition
                        callBackCondition?.callBackCondition(customField, condition)
                        dismiss()
                    } catch (e: Exception) {
                        MISACommon.handleException(e)
                    }
                }
            }
            view!!.findViewById<RecyclerView>(R.id.rcvData).adapter = adapter

        } catch (e: Exception) {
            MISACommon.handleException(e)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // setStyle has to run before the dialog is created, which is why it is called here in
        // onCreate.
        setStyle(STYLE_NORMAL, R.style.BottomSheetDialog)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // attachToRoot is false because the dialog fragment attaches the returned view itself.
        return LayoutInflater.from(context)
            .inflate(R.layout.fragment_condition_bottom_sheet, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Runs once the inflated view belongs to the fragment, so the view!! calls inside initView
        // find it.
        initView()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

}
