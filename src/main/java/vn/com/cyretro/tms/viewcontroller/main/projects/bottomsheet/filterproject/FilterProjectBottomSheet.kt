/*
 * Shows a bottom sheet listing the project filter options in a RecyclerView, with each row drawn
 * by FilterProjectDelegate. Tapping a row passes its EFilterProject to the consumer given at
 * construction. onCreate applies the sheet style, and onViewCreated then wires the title, list and
 * back icon. A pick does not close the sheet here, so closing it is left to the consumer or to the
 * back icon.
 */
package vn.com.cyretro.tms.viewcontroller.main.projects.bottomsheet.filterproject

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.drakeet.multitype.MultiTypeAdapter
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import vn.com.cyretro.tms.R
import vn.com.cyretro.tms.common.MISACommon
import vn.com.cyretro.tms.extension.onClick

/**
 * Giving consumer a default lets Kotlin generate the no-argument constructor that fragment
 * re-creation needs.
 */
class FilterProjectBottomSheet(val consumer: (EFilterProject) -> Unit = {}) :
    BottomSheetDialogFragment() {

    // The list order is the display order: team first, then status.
    private fun getData() =
        arrayListOf(EFilterProject.PROJECT_TEAM, EFilterProject.STATUS_PROJECT)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // setStyle only takes effect before the dialog is built, which is why it is called here in
        // onCreate.
        setStyle(STYLE_NORMAL, R.style.BottomSheetDialog)
        // Re-created by the system with the default above, without the projects screen's
        // consumer, so it closes instead of offering options that do nothing.
        if (savedInstanceState != null) dismissAllowingStateLoss()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(
            R.layout.bottom_sheet_choose_type_task,
            container, false
        )
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Any failure while finding views or wiring the adapter goes to
        // MISACommon.handleException. The sheet is then left with whatever was set up before the
        // failure.
        try {
            requireView().findViewById<TextView>(R.id.tvTitle).text =
                getString(R.string.filter_project)
            requireView().findViewById<RecyclerView>(R.id.rcvTypeTask).layoutManager =
                LinearLayoutManager(context)
            val adapter = MultiTypeAdapter()
            // The delegate's lambda forwards each tapped item straight to consumer.
            adapter.register(
                EFilterProject::class.java,
                FilterProjectDelegate { consumer.invoke(it) })
            adapter.items = getData()
            requireView().findViewById<RecyclerView>(R.id.rcvTypeTask).adapter = adapter
            requireView().findViewById<AppCompatImageView>(R.id.ivBackDialog).onClick {
                // The state-loss variant avoids the IllegalStateException that dismiss() throws
                // once the instance state has been saved.
                dismissAllowingStateLoss()
            }
        } catch (ex: Exception) {
            MISACommon.handleException(ex)
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
