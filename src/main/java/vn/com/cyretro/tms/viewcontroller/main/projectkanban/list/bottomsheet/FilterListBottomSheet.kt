/*
 * Shows the sort options as a bottom sheet list whose rows are bound by FilterListerDelegate.
 * Android calls onCreate first to set the style and check for a restore, then onCreateView to
 * inflate the layout, then onViewCreated to wire the cancel icon and fill the list. The
 * constructor values are read only in onViewCreated, so they must be set before the view is
 * created.
 */
package vn.com.cyretro.tms.viewcontroller.main.projectkanban.list.bottomsheet

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatImageView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.drakeet.multitype.MultiTypeAdapter
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import vn.com.cyretro.tms.R
import vn.com.cyretro.tms.extension.onClick

/**
 * Lists the sort options with selectItem marked. Picking one passes it to consumer and closes the
 * sheet. Cancel closes without a callback. Re-created by the system, it has no consumer and closes
 * itself.
 */
class FilterListBottomSheet(
    var selectItem: EFilterList? = null,
    var consumer: (EFilterList) -> Unit = {},
    var isKanban: Boolean = false
) : BottomSheetDialogFragment() {

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        requireView().findViewById<AppCompatImageView>(R.id.ivCancel).onClick {
            // dismissAllowingStateLoss does not throw if the host has already saved its state,
            // which a plain dismiss would.
            dismissAllowingStateLoss()
        }
        requireView().findViewById<RecyclerView>(R.id.rvFilter).layoutManager =
            LinearLayoutManager(context)
        val adapter = MultiTypeAdapter()
        // selectItem is handed to the delegate once here, so changing it after the view exists
        // does not move the check mark. A row tap first forwards the option and then closes the
        // sheet.
        adapter.register(EFilterList::class.java, FilterListerDelegate(selectItem) {
            consumer(it)
            dismissAllowingStateLoss()
        })
        // The kanban view also offers "no sort"
        if (isKanban) {
            // Kanban gets seven rows with NONE first, letting the user clear the sort.
            adapter.items = arrayListOf(
                EFilterList.NONE,
                EFilterList.CREATE_DATE_ASC,
                EFilterList.CREATE_DATE_DESC,
                EFilterList.FINISH_DATE_ASC,
                EFilterList.FINISH_DATE_DESC,
                EFilterList.START_DATE_ASC,
                EFilterList.START_DATE_DESC,
            )
        } else {
            // The list view gets the same six date orders without NONE.
            adapter.items = arrayListOf(
                EFilterList.CREATE_DATE_ASC,
                EFilterList.CREATE_DATE_DESC,
                EFilterList.FINISH_DATE_ASC,
                EFilterList.FINISH_DATE_DESC,
                EFilterList.START_DATE_ASC,
                EFilterList.START_DATE_DESC,
            )
        }
        requireView().findViewById<RecyclerView>(R.id.rvFilter).adapter = adapter
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.filter_list_bottom_sheet, container, false)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NORMAL, R.style.BottomSheetDialog)
        // savedInstanceState is non-null only when the system re-creates the fragment. The
        // constructor arguments are gone by then and consumer is the no-op default.
        if (savedInstanceState != null) dismissAllowingStateLoss()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
