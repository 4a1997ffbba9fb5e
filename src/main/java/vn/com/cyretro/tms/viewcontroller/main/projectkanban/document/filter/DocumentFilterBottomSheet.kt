/*
 * Hosts the document filter screen inside a bottom sheet. newInstance stores the project, the
 * result callback and the current filter list in plain fields. onViewCreated then builds a
 * DocumentFilterFragment from these fields and places it in frmContainer through the child
 * fragment manager. The inner fragment reports a flag and a list. The list goes to consumer only
 * when the flag is true, and the sheet closes in either case.
 */
package vn.com.cyretro.tms.viewcontroller.main.projectkanban.document.filter

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import vn.com.cyretro.tms.R
import vn.com.cyretro.tms.base.fragment.BaseFragment
import vn.com.cyretro.tms.common.MISACommon
import vn.com.cyretro.tms.entity.filter.document.DocumentFilterObject
import vn.com.cyretro.tms.entity.project.Project

class DocumentFilterBottomSheet : BottomSheetDialogFragment() {
    var project: Project? = null
    var consumer: ((filterDocument: ArrayList<DocumentFilterObject>?) -> Unit)? = null
    var filterDocument: ArrayList<DocumentFilterObject>? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // setStyle has to run before the dialog is created, so it is placed in onCreate.
        setStyle(STYLE_NORMAL, R.style.BottomSheetDialog)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // The inflated layout supplies frmContainer, the view that replaceFragment fills.
        return inflater.inflate( R.layout.fragment_filter_kanban_bottom_sheet, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        try {
            // The lambda's filterDocument parameter shadows the field, so the list forwarded is
            // the one the inner fragment returns, not the list that was passed in.
            DocumentFilterFragment.newInstance(
                project,
                consumer = { isFilter, filterDocument ->
                    if (isFilter) {
                        consumer?.invoke(filterDocument)
                    }
                    dismissAllowingStateLoss()
                },
                listDocumentFilter = filterDocument
            ).let { replaceFragment(it, DocumentFilterFragment::class.java.simpleName) }
        } catch (e: Exception) {
            MISACommon.handleException(e)
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * commitAllowingStateLoss lets the swap happen even after the state has been saved, at the
     * cost that the swap may not survive a state restore.
     */
    private fun replaceFragment(baseFragment: BaseFragment<*>, tag: String) {
        try {
            childFragmentManager.beginTransaction()
                .replace(R.id.frmContainer, baseFragment, tag)
                .commitAllowingStateLoss()
        } catch (e: Exception) {
            MISACommon.handleException(e)
        }
    }

    companion object {
        /**
         * project and consumer default to null, but callers must always pass filterDocument, even
         * if it is null.
         */
        fun newInstance(
            project: Project? = null, consumer: ((filterDocument: ArrayList<DocumentFilterObject>?) -> Unit)? = null,
            filterDocument: ArrayList<DocumentFilterObject>?
        ) = DocumentFilterBottomSheet().apply {
            this.project = project
            this.consumer = consumer
            this.filterDocument = filterDocument
        }
    }
}
