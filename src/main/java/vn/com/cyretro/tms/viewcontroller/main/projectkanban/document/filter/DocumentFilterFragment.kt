/*
 * Shows a filter screen for project documents as a list of filter rows, lets the user edit each
 * row through dialogs, and hands the result back through a callback. newInstance sets the project,
 * the callback and the starting list before the fragment is shown. initView then adds default rows
 * if needed, binds the list to a MultiTypeAdapter and wires the buttons. Tapping a row routes by
 * its type to a member picker or a date bottom sheet. Each picker writes straight into the tapped
 * DocumentFilterObject and refreshes the adapter, and titleDate carries the last date label
 * between openings of the sheet.
 */
package vn.com.cyretro.tms.viewcontroller.main.projectkanban.document.filter

import android.view.View

import androidx.recyclerview.widget.LinearLayoutManager

import com.drakeet.multitype.MultiTypeAdapter

import kotlinx.android.synthetic.main.fragment_project_kanban_filter.*

import org.joda.time.DateTime

import vn.com.cyretro.tms.R
import vn.com.cyretro.tms.base.BaseEmptyPresenter
import vn.com.cyretro.tms.base.fragment.BaseFragment
import vn.com.cyretro.tms.common.MISACommon
import vn.com.cyretro.tms.customview.bottomsheet.BottomSheetModel
import vn.com.cyretro.tms.entity.filter.document.DocumentFilterDateObject
import vn.com.cyretro.tms.entity.filter.document.DocumentFilterObject
import vn.com.cyretro.tms.entity.filter.document.EDocumentFilter
import vn.com.cyretro.tms.entity.project.Project
import vn.com.cyretro.tms.extension.onClick
import vn.com.cyretro.tms.utils.DateTimeUtil
import vn.com.cyretro.tms.utils.TimeFilterEnum
import vn.com.cyretro.tms.viewcontroller.main.dialogs.DialogChooseFromAndEndDate
import vn.com.cyretro.tms.viewcontroller.main.dialogs.DialogChooseWhoMade
import vn.com.cyretro.tms.viewcontroller.main.projectkanban.document.adapter.DocumentFilterViewHolder
import vn.com.cyretro.tms.viewcontroller.main.projectkanban.report.filter.SettingDateReportBottomSheet

class DocumentFilterFragment : BaseFragment<BaseEmptyPresenter>() {

    /**
     * Receives (false, null) when the close icon is tapped and (true, the edited list) on apply;
     * while it is null those buttons have no effect beyond the local edits.
     */
    var consumer: ((Boolean, ArrayList<DocumentFilterObject>?) -> Unit)? = null

    var project: Project? = null

    var settingDateReportBottomSheet: SettingDateReportBottomSheet? = null
    /**
     * The same list instance becomes the adapter's items, so the pickers' edits are exactly what
     * apply returns; a list passed to newInstance is kept by reference, so the caller's objects
     * are changed in place.
     */
    var listDocumentFilter: ArrayList<DocumentFilterObject> = arrayListOf()
    var adapter: MultiTypeAdapter = MultiTypeAdapter()
    /**
     * Label of the chosen date option, used as the date sheet's title; it stays empty when a
     * non-empty list has no DATE row with a date.
     */
    var titleDate = ""

    companion object {
        fun newInstance(
            project: Project? = null,
            consumer: ((Boolean, ArrayList<DocumentFilterObject>?) -> Unit)? = null,
            listDocumentFilter: ArrayList<DocumentFilterObject>?
        ): DocumentFilterFragment {
            return DocumentFilterFragment().apply {
                this.project = project
                this.consumer = consumer
                // A null list becomes empty, which initView treats as having no filters and fills
                // with default rows.
                this.listDocumentFilter = listDocumentFilter ?: arrayListOf()
            }
        }
    }

    private fun initListener() {
        try {
            // Closing sends no list, and edits already written into the shared row objects are not
            // undone.
            ivCancelFilter.onClick {
                consumer?.invoke(false, null)
            }
            tvCancelFilter.onClick {
                // Resets member and date on every row but keeps the rows, so the list still holds
                // its entries; nothing is reported until apply is tapped.
                listDocumentFilter.forEach { item ->
                    item.member = null
                    item.date = null
                }
                adapter.notifyDataSetChanged()
            }
            tvApply.onClick {
                consumer?.invoke(true, listDocumentFilter)
            }
        } catch (e: Exception) {
            MISACommon.handleException(e)
        }
    }

    override fun getPresenter(): BaseEmptyPresenter {
        return BaseEmptyPresenter(
            this, getCompositeDisposable()
        )
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_project_kanban_filter
    }

    override fun initView(view: View) {
        try {
            if (listDocumentFilter.isNotEmpty()) {
                // If more than one DATE row has a date, the last one sets the label.
                listDocumentFilter.forEach { it ->
                    if (it.type == EDocumentFilter.DATE) {
                        if (it.date != null) {
                            titleDate = getString(it.date?.timeEnum?.title ?: 0)
                        }
                    }
                }
            } else {
                titleDate = getString(R.string.to_day)
            }
            // Checked after the label is computed so the defaults are added only to an empty list:
            // one DATE row, then one UPLOADER row.
            if (listDocumentFilter.isEmpty()) {
                listDocumentFilter.add(DocumentFilterObject(EDocumentFilter.DATE))
                listDocumentFilter.add(DocumentFilterObject(EDocumentFilter.UPLOADER))
            }
            rcvDataFilter.layoutManager = LinearLayoutManager(context)
            // Every row click from the view holder is routed to processClickItem with the tapped
            // object.
            adapter.register(DocumentFilterObject::class.java, DocumentFilterViewHolder().apply {
                this.consumer = {
                    processClickItem(it)
                }
            })
            adapter.items = listDocumentFilter
            rcvDataFilter.adapter = adapter
            // Listeners are attached last, after the list views are bound from the layout.
            initListener()
        } catch (e: Exception) {
            MISACommon.handleException(e)
        }
    }

    private fun processClickItem(item: DocumentFilterObject) {
        try {
            // Row types other than UPLOADER and DATE are ignored.
            when (item.type) {
                EDocumentFilter.UPLOADER -> {
                    processChooseUploader(item)
                }
                EDocumentFilter.DATE -> {
                    processChooseCalendar(item)
                }
                else -> {}
            }
        } catch (e: Exception) {
            MISACommon.handleException(e)
        }
    }

    private fun processChooseUploader(item: DocumentFilterObject) {
        try {
            val chooseMember = DialogChooseWhoMade.newInstance(getString(R.string.choose_uploader))
            // The current members are preselected, and the picker's result replaces item.member as
            // a whole.
            chooseMember.setListMember(item.member)
            chooseMember.setMultiSelect(true)
            chooseMember.setprojectID(project?.projectID)
            chooseMember.selectListMember = {
                item.member = it
                adapter.notifyDataSetChanged()
            }
            // The dialog is shown only while a fragment manager is available; otherwise the tap
            // does nothing.
            fragmentManager?.let {
                chooseMember.show(it)
            }
        } catch (e: Exception) {
            MISACommon.handleException(e)
        }
    }

    private fun processChooseCalendar(item: DocumentFilterObject) {
        try {
            // A new bottom sheet is built on each tap, replacing the one held in the field.
            settingDateReportBottomSheet = SettingDateReportBottomSheet().apply {
                this.isFilterDocument = true
            }
            settingDateReportBottomSheet?.title = titleDate
            settingDateReportBottomSheet?.titleBottomSheet = getString(R.string.upload_date)
            settingDateReportBottomSheet?.onClickItem = object :
                SettingDateReportBottomSheet.OnClickItem {
                override fun onClickItem(title: String, model: BottomSheetModel) {
                    // The key FROM_DATE_TO_DATE opens a range picker; any other key is taken as a
                    // TimeFilterEnum name.
                    if (model.key == "FROM_DATE_TO_DATE") {
                        processChooseCustomDate(item, model, title)
                    } else {
                        processChooseOptionDate(item, model, title)
                    }
                    // Set as soon as an option is picked, even for a custom range whose dialog has
                    // not been confirmed yet.
                    titleDate = title
                }
            }
            fragmentManager?.let {
                settingDateReportBottomSheet?.show(it)
            }
        } catch (e: Exception) {
            MISACommon.handleException(e)
        }
    }

    private fun processChooseCustomDate(
        item: DocumentFilterObject,
        model: BottomSheetModel,
        title: String
    ) {
        try {
            // Creates the date object on first use so the later writes through item.date take
            // effect.
            item.date = item.date ?: DocumentFilterDateObject()
            // Each end defaults to now when unset or when the stored string does not convert, so a
            // fresh custom range opens with both ends on today.
            val fromDate = if (item.date?.startDate == null) {
                DateTime.now().toDate()
            } else {
                DateTimeUtil.convertStringToDate(item.date?.startDate ?: "") ?: DateTime.now()
                    .toDate()
            }
            val toDate = if (item.date?.endDate == null) {
                DateTime.now().toDate()
            } else {
                DateTimeUtil.convertStringToDate(
                    item.date?.endDate ?: ""
                ) ?: DateTime.now().toDate()
            }
            fragmentManager?.let { it ->
                DialogChooseFromAndEndDate()
                    .setFromDate(DateTime(fromDate).toGregorianCalendar())
                    .setToDate(DateTime(toDate).toGregorianCalendar())
                    .setConsumer { fromDate, toDate ->
                        titleDate = title
                        // The row becomes CUSTOM only when the range dialog is confirmed, and both
                        // ends are then stored as strings with a timezone offset.
                        item.date?.timeEnum = TimeFilterEnum.CUSTOM
                        item.date?.startDate = DateTimeUtil.convertDateToString(
                            fromDate?.time,
                            "yyyy-MM-dd'T'HH:mm:ss.SSSZZZZZ"
                        )
                        item.date?.endDate = DateTimeUtil.convertDateToString(
                            toDate?.time,
                            "yyyy-MM-dd'T'HH:mm:ss.SSSZZZZZ"
                        )
                        adapter.notifyDataSetChanged()
                    }.show(it)
            }
        } catch (e: Exception) {
            MISACommon.handleException(e)
        }
    }

    private fun processChooseOptionDate(
        item: DocumentFilterObject,
        model: BottomSheetModel,
        title: String
    ) {
        try {
            // Creates the date object before the key is parsed, so a failed parse can still leave
            // an empty date object on the row.
            item.date = item.date ?: DocumentFilterDateObject()
            item.date?.timeEnum =
                model.key?.let {
                    // valueOf throws for a key that is not an enum name; the catch below passes it
                    // to handleException, and timeEnum stays unchanged.
                    TimeFilterEnum.valueOf(it)
                }
            // The helper works out the range for the chosen option and returns both ends through
            // the callback, which stores them with convertServerTime instead of the custom path's
            // convertDateToString.
            DateTimeUtil.getTimeFilterByEnum(model.key?.let {
                TimeFilterEnum.valueOf(it)
            }
            ) { fromDate, toDate ->
                item.date?.startDate = DateTimeUtil.convertServerTime(
                    fromDate.time,
                    "yyyy-MM-dd'T'HH:mm:ss.SSSZZZZZ"
                )
                item.date?.endDate = DateTimeUtil.convertServerTime(
                    toDate.time,
                    "yyyy-MM-dd'T'HH:mm:ss.SSSZZZZZ"
                )
                // Refreshes every row, since only the adapter shows the changed date.
                adapter.notifyDataSetChanged()
            }
        } catch (e: Exception) {
            MISACommon.handleException(e)
        }
    }

}
