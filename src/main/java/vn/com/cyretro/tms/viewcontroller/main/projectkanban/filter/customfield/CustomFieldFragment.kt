/*
 * Lets the user choose which custom fields of a project to filter by, set a condition and a value
 * for each, and hands the result back through a callback. newInstance copies in every available
 * field and the earlier selections. initView then runs initRecyclerView, which merges those
 * selections into the full list, drops location and table fields and wires the adapter callbacks,
 * and then initListener binds back and apply. The adapter callbacks open a condition sheet or a
 * value picker chosen by data type. Each picker writes into the same CustomFieldFilter object it
 * was given and refreshes that row, so apply only has to filter listCustomField.
 */
package vn.com.cyretro.tms.viewcontroller.main.projectkanban.filter.customfield

import android.annotation.SuppressLint
import android.util.Log
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.widget.AppCompatImageView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.reflect.TypeToken

import java.util.ArrayList
import java.util.Date

import vn.com.cyretro.tms.R
import vn.com.cyretro.tms.base.fragment.BaseFragment
import vn.com.cyretro.tms.common.MISACommon
import vn.com.cyretro.tms.entity.enums.EnumCustomFieldDataType
import vn.com.cyretro.tms.entity.project.member.Member
import vn.com.cyretro.tms.entity.tasks.CustomField
import vn.com.cyretro.tms.entity.tasks.CustomFieldFilter
import vn.com.cyretro.tms.entity.tasks.CustomFieldItemInList
import vn.com.cyretro.tms.utils.DateTimeUtil
import vn.com.cyretro.tms.utils.keyboard.KeyboardVisibilityEvent
import vn.com.cyretro.tms.viewcontroller.main.dialogs.DialogChooseFromAndEndDate
import vn.com.cyretro.tms.viewcontroller.main.dialogs.DialogChooseSingleDate
import vn.com.cyretro.tms.viewcontroller.main.dialogs.SelectEmployeeDialog
import vn.com.cyretro.tms.viewcontroller.main.projectkanban.filter.customfield.condition.CallBackCondition
import vn.com.cyretro.tms.viewcontroller.main.projectkanban.filter.customfield.condition.ConditionBottomSheet
import vn.com.cyretro.tms.viewcontroller.main.projectkanban.filter.customfield.condition.EnumFilterCondition
import vn.com.cyretro.tms.viewcontroller.main.tasks.taskdetails.CustomFieldListDialog
import vn.com.cyretro.tms.viewcontroller.main.tasks.taskdetails.CustomFieldSelectListDialog
import vn.com.cyretro.tms.viewcontroller.main.tasks.taskdetails.chooseunit.ProcessChooseOrganizationFragment

class CustomFieldFragment : BaseFragment<ICustomFieldContact.ICustomFieldPresenter>(), ICustomFieldContact.ICustomFieldView {
    override var isHideKeyBroadWhenTouchOutSiteEditext: Boolean = true

    /**
     * Adds the fragment over R.id.frmContainer in the parent fragment manager with slide
     * animations, optionally on the back stack. Any exception from the transaction is printed and
     * swallowed, so a failed commit leaves the current screen in place.
     */
    private fun addFragment(fragment: BaseFragment<*>, isAddToStack: Boolean, tag: String) {
        try {
            parentFragmentManager.beginTransaction()
                .apply {
                    // Standard order: enter, exit, pop-enter, pop-exit.
                    setCustomAnimations(R.anim.slide_right_in, R.anim.slide_left_out, R.anim.slide_left_in, R.anim.slide_right_out)
                    add(R.id.frmContainer, fragment, tag)
                    if (isAddToStack)
                        addToBackStack(null)
                }.commit()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    companion object {
        /**
         * The incoming lists are copied into the fragment's own lists, but the elements are the
         * caller's objects, so later edits here are seen by the caller. projectId and consumer are
         * held only in fields, not in the arguments bundle.
         */
        fun newInstance(
            projectId: Int,
            listCustomField: ArrayList<CustomFieldFilter>?,
            listCustomFieldSelected: ArrayList<CustomFieldFilter>?,
            consumer: ((ArrayList<CustomFieldFilter>?, back: Boolean) -> Unit)? = null
        ): CustomFieldFragment {
            val fragment = CustomFieldFragment()
            fragment.listCustomField?.addAll(listCustomField ?: arrayListOf())
            fragment.listCustomFieldSelected?.addAll(listCustomFieldSelected ?: arrayListOf())
            fragment.projectId = projectId
            fragment.consumer = consumer
            return fragment
        }
    }

    /**
     * Called with (null, true) on back, and with (filtered list, false) on apply.
     */
    private var consumer: ((ArrayList<CustomFieldFilter>?, back: Boolean) -> Unit)? = null

    /**
     * Latest focus state reported by the adapter's focus callback.
     */
    private var isFocus: Boolean? = null

    private var projectId: Int = 0

    /**
     * Builds a new presenter on every call; no instance is kept.
     */
    override fun getPresenter(): CustomFieldPresenter =
        CustomFieldPresenter(this, compositeDisposable)
    override fun getLayoutId(): Int =
        R.layout.custom_field_fragment

    /**
     * All fields shown on screen. The adapter is built on this same list, so dialog results mutate
     * these items in place and apply reads them from here.
     */
    private var listCustomField: ArrayList<CustomFieldFilter>? = arrayListOf()

    /**
     * Earlier selections, read only in initRecyclerView to restore each field's condition and
     * values.
     */
    private var listCustomFieldSelected: ArrayList<CustomFieldFilter>? = arrayListOf()


    private fun initListener() {
        try {
            requireView().findViewById<AppCompatImageView>(R.id.ivBack).setOnClickListener {
                MISACommon.disableView(it)
                // Back reports no list, but edits already written into the shared items stay on
                // those objects.
                consumer?.invoke(null, true)
                parentFragmentManager.popBackStack()
            }

            // Registering a listener makes the background clickable, so taps on it are consumed
            // here rather than reaching views beneath the fragment.
            requireView().findViewById<LinearLayout>(R.id.lnBackground).setOnClickListener {

            }

            requireView().findViewById<TextView>(R.id.tvApply).setOnClickListener {
                val list = ArrayList<CustomFieldFilter>()
                // A field is kept if it is selected with a non-empty filterValue, or if it has a
                // taskValueMultiID, selected or not. Multi-select choices live only in
                // taskValueMultiID. For example, selected with filterValue "5" is kept, unselected
                // with taskValueMultiID "3;7" is kept, and selected with both empty is dropped.
                // listCustomField is initialised non-null and never reassigned, so the !! does not
                // fire.
                list.addAll(listCustomField?.filter { (it?.isSelect == true && !it?.filterValue.isNullOrEmpty()) || !MISACommon.isNullOrEmpty(it?.taskValueMultiID) }!!)
                consumer?.invoke(list, false)
                parentFragmentManager.popBackStack()
            }
        } catch (ex: Exception) {
            MISACommon.handleException(ex)
        }
    }

    /**
     * Assigned in initRecyclerView; the callbacks use it only after that assignment has run.
     */
    lateinit var adapter: CustomFieldSelectAdapter

    private fun initRecyclerView() {
        try {

            // Each field is matched by customFieldID against the earlier selections, and the first
            // match wins on duplicates. A match copies its condition, values and dates. No match
            // sets isSelect false and clears every one of those properties to null. For example,
            // with fields 1, 2, 3 and only 2 selected before, only 2 comes back selected, and 1
            // and 3 lose any stale values.
            listCustomField?.forEach {
                val customFieldFilter = listCustomFieldSelected?.firstOrNull { f -> it?.customFieldID == f?.customFieldID }
                it?.isSelect = customFieldFilter != null
                it?.condition = customFieldFilter?.condition
                it?.filterValue = customFieldFilter?.filterValue
                it?.taskValueMultiID = customFieldFilter?.taskValueMultiID
                it?.organizationList = customFieldFilter?.organizationList
                it?.listID = customFieldFilter?.listID
                it?.fromDate = customFieldFilter?.fromDate
                it?.toDate = customFieldFilter?.toDate
                it?.customFieldValue = customFieldFilter?.customFieldValue
            }
            // Runs after the merge, so location and table fields are never shown and never
            // returned by apply.
            listCustomField?.removeIf { it?.dataType == EnumCustomFieldDataType.LOCATION.value || it?.dataType == EnumCustomFieldDataType.TABLE.value }
            // Four callbacks in order: selection toggle, condition click, value click, and
            // edit-text focus change.
            adapter = CustomFieldSelectAdapter(mActivity, requireContext(), listCustomField ?: arrayListOf(), { customField, _ ->
                // Xử lý chọn trường tùy chỉnh
                customField?.isSelect = customField?.isSelect != true
                adapter.notifyItemChanged(customField)
            }, { customField ->
                // Xử lý click tùy chỉnh về điều kiện
                val conditionBottomSheet = ConditionBottomSheet()
                // Writes the chosen condition into whichever field the sheet reports back, then
                // redraws that row.
                conditionBottomSheet.callBackCondition = object : CallBackCondition {
                    override fun callBackCondition(customField: CustomFieldFilter?, condition: EnumFilterCondition?) {
                        customField?.condition = condition
                        adapter.notifyItemChanged(customField)
                    }

                }
                conditionBottomSheet.customField = customField
                // Default condition when none is set: numeric-like types start at BIGGER,
                // choice-like types at EQUAL, and dates at BEFORE_DATE. Other types leave the
                // sheet's condition unset.
                when (customField?.dataType) {
                    EnumCustomFieldDataType.DECIMAL.value, EnumCustomFieldDataType.PERCENT.value, EnumCustomFieldDataType.FORMULA.value -> {
                        conditionBottomSheet.condition = customField?.condition ?: EnumFilterCondition.BIGGER
                    }

                    EnumCustomFieldDataType.LIST.value, EnumCustomFieldDataType.MUTIL_SELECT.value, EnumCustomFieldDataType.NUMBER_RANDOM.value, EnumCustomFieldDataType.SELECT_EMPLOYEE.value, EnumCustomFieldDataType.ORGANIZATION_STRUCTURE.value -> {
                        conditionBottomSheet.condition = customField?.condition ?: EnumFilterCondition.EQUAL
                    }

                    EnumCustomFieldDataType.DATE.value -> {
                        // Opening the condition sheet clears a date field's value, so a date
                        // picked under one mode (single or range) has to be picked again. fromDate
                        // and toDate are left as they are.
                        customField?.filterValue = ""
                        conditionBottomSheet.condition = customField?.condition ?: EnumFilterCondition.BEFORE_DATE
                    }
                }
                conditionBottomSheet.show(parentFragmentManager, conditionBottomSheet.tag)

            }, { customField ->
                // Xử lý chọn về filter giá trị
                when (customField?.dataType) {
                    // The current selection is decoded from the JSON in customFieldValue. Position
                    // -1 makes the result refresh the whole list.
                    EnumCustomFieldDataType.SELECT_EMPLOYEE.value -> {
                        val employee: ArrayList<Member> =
                            MISACommon.convertJsonToList(customField?.customFieldValue ?: "", object : TypeToken<ArrayList<Member>>() {}.type) ?: arrayListOf()
                        // A non-null dataType matched in this when implies customField is
                        // non-null, so the !! holds here and in the next two branches.
                        showDialogChooseEmployee(employee, customField!!, -1, true)
                    }

                    EnumCustomFieldDataType.ORGANIZATION_STRUCTURE.value -> {
                        showChooseOrganization(customField!!)
                    }

                    EnumCustomFieldDataType.DATE.value -> {
                        chooseDate(customField!!)
                    }

                    EnumCustomFieldDataType.LIST.value -> {
                        showDialogChooseList(customField)
                    }

                    EnumCustomFieldDataType.MUTIL_SELECT.value -> {
                        showDialogMutilSelect(customField)
                    }
                }

            }, { isFocusEditText ->
                // Xử lý hàm focus EditText
                this.isFocus = isFocusEditText
                // Only an explicit false hides the keyboard; true or null leave it alone.
                if (isFocusEditText == false) {
                    activity?.let { MISACommon.hideKeyboard(it) }
                }
            })
            requireView().findViewById<RecyclerView>(R.id.rvCustomField).layoutManager = LinearLayoutManager(context)
            requireView().findViewById<RecyclerView>(R.id.rvCustomField).adapter = adapter
            requireView().findViewById<RecyclerView>(R.id.rvCustomField).setHasFixedSize(true)
        } catch (ex: Exception) {
            MISACommon.handleException(ex)
        }
    }

    /**
     * Opens the organization picker as a pushed fragment on the back stack. Its result becomes a
     * comma-joined name string, e.g. units A, B, C give "A, B, C". A null result leaves
     * filterValue "" and organizationList null.
     */
    private fun showChooseOrganization(customField: CustomFieldFilter) {
        try {
            val processChooseOrganizationFragment =
                ProcessChooseOrganizationFragment(true, customField.organizationList ?: arrayListOf(), customField.customFieldName) { organize ->
                    val builder = StringBuilder()
                    organize?.forEachIndexed { index, organization ->
                        builder.append(organization.organizationUnitName)
                        if (index < organize.size - 1) {
                            builder.append(", ")
                        }
                    }
                    customField.filterValue = builder.toString()
                    customField.organizationList = organize
                    adapter.notifyItemChanged(customField)
                }
            // The tag is this fragment's class name, not the picker's.
            val tagCreateCopyTask = CustomFieldFragment::class.java.simpleName
            addFragment(processChooseOrganizationFragment, true, tagCreateCopyTask)
        } catch (ex: Exception) {
            MISACommon.handleException(ex)
        }
    }

    /**
     * The employee dialog edits the current members. The result is serialized as a JSON array of
     * objects with seven properties. The same string goes into customFieldValue, which is decoded
     * on the next open, and into filterValue, which apply checks. An empty choice serializes to
     * "[]", which is not empty, so a selected field still passes apply.
     */
    @SuppressLint("NotifyDataSetChanged")
    private fun showDialogChooseEmployee(listEmployee: ArrayList<Member>, customField: CustomFieldFilter, adapterPosition: Int, isEdit: Boolean) {
        val dialog = SelectEmployeeDialog()
        dialog.isEdit = isEdit
        // The dialog takes a CustomField, so the filter is converted through toCustomField.
        dialog.customField = customField.toCustomField()
        dialog.selectedListMember = listEmployee
        dialog.consumer = { members ->
            var listValueString = ArrayList<JsonObject>()
            members.forEach { member ->
                val jsonObject = JsonObject()
                jsonObject.addProperty("UserID", member?.userID)
                jsonObject.addProperty("FullName", member?.fullName)
                jsonObject.addProperty("JobPositionName", member?.jobPositionName)
                jsonObject.addProperty("JobPositionID", member?.jobPositionID)
                jsonObject.addProperty("Email", member?.email)
                jsonObject.addProperty("OrganizationUnitName", member?.organizationUnitName)
                jsonObject.addProperty("OrganizationUnitID", member?.organizationUnitID)
                listValueString.add(jsonObject)
            }
            customField.customFieldValue = Gson().toJson(listValueString)
            customField.filterValue = Gson().toJson(listValueString)
            if (adapterPosition == -1) adapter.notifyDataSetChanged() else adapter.notifyItemChanged(adapterPosition)
        }
        dialog.show(parentFragmentManager, dialog.tag)
    }

    /**
     * Options are parsed from the JSON in value, and the one whose ID equals listID is
     * pre-checked. The first checked item returned supplies filterValue (its name) and listID. If
     * none is checked, both become null. Does nothing while the fragment has no context.
     */
    fun showDialogChooseList(customField: CustomFieldFilter?) {
        context?.let { context ->
            val listDateDetail: ArrayList<CustomFieldItemInList> =
                MISACommon.convertJsonToList(customField?.value ?: "", object : TypeToken<ArrayList<CustomFieldItemInList>>() {}.type) ?: arrayListOf()
            listDateDetail?.forEach {
                it.isCheck = customField?.listID == it.ID
            }
            val dialog = CustomFieldListDialog(context, listDateDetail, customField?.customFieldName ?: "") { data ->
                val itemSelected = data?.firstOrNull { it.isCheck }
                customField?.filterValue = itemSelected?.name
                customField?.listID = itemSelected?.ID
                adapter.notifyItemChanged(customField)
            }
            dialog.show(parentFragmentManager)
        }
    }

    /**
     * taskValueMultiID holds IDs joined by ";". For example, "3;7" pre-checks the options whose ID
     * prints as 3 or 7. The result stores the whole option list as JSON in taskValue and the
     * checked IDs joined back with ";", e.g. "2;5". With none checked it stores "". filterValue is
     * not touched.
     */
    private fun showDialogMutilSelect(customField: CustomFieldFilter?) {
        val listDateDetail: ArrayList<CustomFieldItemInList> =
            MISACommon.convertJsonToList(customField?.value ?: "", object : TypeToken<ArrayList<CustomFieldItemInList>>() {}.type) ?: arrayListOf()
        val listMultiSelect = customField?.taskValueMultiID?.split(";")
        if (listMultiSelect.isNullOrEmpty().not()) {
            listDateDetail?.forEach { item ->
                listMultiSelect?.forEach { id ->
                    if (item.ID.toString() == id) {
                        item.isCheck = true
                    }
                }
            }
        }
        context?.let { mCtx ->
            val dialog = CustomFieldSelectListDialog(mCtx, listDateDetail, customField?.customFieldName ?: "") { data ->
                customField?.taskValue = Gson().toJson(data)
                customField?.taskValueMultiID = data?.filter { it.isCheck }?.joinToString(";") { it.ID.toString() }
                adapter.notifyItemChanged(customField)
            }
            dialog.show(parentFragmentManager)
        }
    }

    /**
     * Copies the listed properties one by one. Filter-only state such as condition, filterValue,
     * dates, listID and isSelect is not passed in this call. Declared as a member extension, so it
     * can only be called inside this fragment.
     */
    fun CustomFieldFilter.toCustomField(): CustomField {
        return CustomField(
            customFieldID = this.customFieldID,
            customfieldID = this.customfieldID,
            customFieldName = this.customFieldName,
            dataType = this.dataType,
            currentDataType = this.currentDataType,
            orderID = this.orderID,
            taskID = this.taskID,
            description = this.description,
            value = this.value,
            projectID = this.projectID,
            customFieldTaskDetailID = this.customFieldTaskDetailID,
            listDetail = this.listDetail,
            currentDetailID = this.currentDetailID,
            userID = this.userID,
            fullName = this.fullName,
            modifiedName = this.modifiedName,
            isShow = this.isShow,
            tenantID = this.tenantID,
            createdDate = this.createdDate,
            createdBy = this.createdBy,
            modifiedDate = this.modifiedDate,
            modifiedBy = this.modifiedBy,
            editVersion = this.editVersion,
            state = this.state,
            oldData = this.oldData,
            passWarningCode = this.passWarningCode,
            dictionaryKey = this.dictionaryKey,
            parentID = this.parentID,
            latitude = this.latitude,
            longitude = this.longitude,
            time = this.time,
            taskValue = this.taskValue,
            isEdit = this.isEdit,
            permissions = this.permissions,
            permissionsView = this.permissionsView,
            sortOrder = this.sortOrder,
            isRequireToDoneTask = this.isRequireToDoneTask,
            isRequireToSendApproval = this.isRequireToSendApproval,
            permissionViewUser = this.permissionViewUser,
            formula = this.formula,
            returnFormulaType = this.returnFormulaType,
            customSetting = this.customSetting,
            isShowMore = this.isShowMore,
            isCheckLocation = this.isCheckLocation,
            customFieldValue = this.customFieldValue,
            oldCustomFieldValue = this.oldCustomFieldValue
        )
    }

    /**
     * A null condition is treated as BEFORE_DATE, so only FROM_TO_DATE opens the range dialog.
     * Every other condition uses the single-date dialog.
     */
    fun chooseDate(customField: CustomFieldFilter) {
        try {
            when (customField.condition ?: EnumFilterCondition.BEFORE_DATE) {

                // Range mode keeps both ends as dd/MM/yyyy strings in fromDate and toDate.
                // filterValue becomes "from - to" in the same format. The range dialog is shown on
                // childFragmentManager, unlike the single-date dialog.
                EnumFilterCondition.FROM_TO_DATE -> {
                    val fromDateTime = DateTimeUtil.getDateFromString(customField.fromDate, "dd/MM/yyyy")
                    val toDateTime = DateTimeUtil.getDateFromString(customField.toDate, "dd/MM/yyyy")
                    DialogChooseFromAndEndDate().setFromDate(date = fromDateTime.toGregorianCalendar()).setToDate(date = toDateTime.toGregorianCalendar()).setConsumer { from, to ->
                        customField.fromDate = DateTimeUtil.convertDateToString(from?.time, "dd/MM/yyyy")
                        customField.toDate = DateTimeUtil.convertDateToString(to?.time, "dd/MM/yyyy")
                        // If either end comes back empty, filterValue is set to "", so apply drops
                        // the field even when it is selected.
                        if (!customField.fromDate.isNullOrEmpty() && !customField.toDate.isNullOrEmpty()) {
                            customField.filterValue =
                                "${DateTimeUtil.convertDateToString(
                                    from?.time,
                                    "dd/MM/yyyy"
                                )} - ${DateTimeUtil.convertDateToString(to?.time, "dd/MM/yyyy")}"
                        } else {
                            customField.filterValue = ""
                        }
                        adapter.notifyItemChanged(customField)
                    }.show(childFragmentManager)
                }

                else -> {
                    // A non-null toDate means the field was last set as a range. Its "from - to"
                    // text is cleared so it is not used as the single date's starting value.
                    if (!customField.toDate.isNullOrEmpty()) {
                        customField.filterValue = ""
                    }

                    DialogChooseSingleDate().apply {
                        // Starts at the current time when there is no value; otherwise it starts
                        // from filterValue parsed back into a Date.
                        setCurrentDate(if (customField.filterValue.isNullOrEmpty()) {
                            Date()
                        } else {
                            DateTimeUtil.formatDateString(
                                customField.filterValue,
                                "yyyy-MM-dd'T'HH:mm:ss.SSSZZZZZ"
                            )?.let { DateTimeUtil.convertStringToDate(it) }
                        })
                        // The picked day goes into both filterValue and fromDate as dd/MM/yyyy.
                        // toDate is set to null, which is the marker the range check above relies
                        // on.
                        setConsumer { time ->
                            customField.filterValue =
                                DateTimeUtil.convertDateToString(time.time, "dd/MM/yyyy")
                            customField.fromDate =
                                DateTimeUtil.convertDateToString(time.time, "dd/MM/yyyy")
                            customField.toDate = null
                            adapter.notifyItemChanged(customField)
                        }
                    }.show(parentFragmentManager)
                }
            }

        } catch (ex: Exception) {
            MISACommon.handleException(ex)
        }
    }

    /**
     * Fills the list before binding the buttons, since apply filters the list that
     * initRecyclerView prepares. The keyboard listener only logs whether the keyboard is open.
     */
    override fun initView(view: View) {
        try {
            KeyboardVisibilityEvent.setEventListener(activity) { isOpen -> Log.e("jdoe-keyboard", isOpen.toString()) }
            requireView().findViewById<TextView>(R.id.tvTitleFilter).text = getString(R.string.custom_field)
            initRecyclerView()
            initListener()
        } catch (ex: Exception) {
            MISACommon.handleException(ex)
        }
    }


}
