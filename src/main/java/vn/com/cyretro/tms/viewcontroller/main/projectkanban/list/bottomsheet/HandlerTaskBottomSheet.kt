/*
 * Shows bulk task actions as a bottom sheet. Each of the seven rows sends one
 * EActionProcessAllTask value to consumer and then closes the sheet, while the close icon only
 * closes it. getLayoutId names dialog_handler_task as the layout. The view-contract methods are
 * empty or use the interface default, so the sheet shows no loading, done or error state of its
 * own.
 */
package vn.com.cyretro.tms.viewcontroller.main.projectkanban.list.bottomsheet

import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import androidx.appcompat.widget.AppCompatImageView
import vn.com.cyretro.tms.R
import vn.com.cyretro.tms.base.BaseBottomSheetDialogFragment
import vn.com.cyretro.tms.common.MISACommon
import vn.com.cyretro.tms.extension.onClick

class HandlerTaskBottomSheet(
    val consumer: (EActionProcessAllTask) -> Unit
) : BaseBottomSheetDialogFragment(), IHandlerTaskContact.IHandlerTaskView {

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // All wiring sits in one try. If a step throws, the rows after it stay unwired and the
        // exception goes to MISACommon.handleException instead of crashing the screen.
        try {
            requireView().findViewById<LinearLayout>(R.id.lnChooseDate).onClick {
                // consumer runs before dismissal, so the caller gets the action while the sheet is
                // still attached.
                consumer(EActionProcessAllTask.CHOOSE_DATE)
                dismissAllowingStateLoss()
            }
            requireView().findViewById<LinearLayout>(R.id.lnAddTag).onClick {
                consumer(EActionProcessAllTask.ADD_TAG)
                dismissAllowingStateLoss()
            }
            requireView().findViewById<LinearLayout>(R.id.lnClearDate).onClick {
                consumer(EActionProcessAllTask.DELETE_DATE)
                dismissAllowingStateLoss()
            }
            requireView().findViewById<LinearLayout>(R.id.lnChooseExecutor).onClick {
                consumer(EActionProcessAllTask.CHOOSE_EXECUTOR)
                dismissAllowingStateLoss()
            }
            requireView().findViewById<LinearLayout>(R.id.lnClearExecutor).onClick {
                consumer(EActionProcessAllTask.DELETE_EXECUTOR)
                dismissAllowingStateLoss()
            }
            requireView().findViewById<LinearLayout>(R.id.lnChooseInvolved).onClick {
                consumer(EActionProcessAllTask.CHOOSE_INVOLVES)
                dismissAllowingStateLoss()
            }
            requireView().findViewById<LinearLayout>(R.id.lnClearInvolved).onClick {
                consumer(EActionProcessAllTask.DELETE_INVOLVES)
                dismissAllowingStateLoss()
            }
            requireView().findViewById<AppCompatImageView>(R.id.ivClose).onClick {
                dismissAllowingStateLoss()
            }
        } catch (e: Exception) {
            MISACommon.handleException(e)
        }
    }

    /**
     * Nothing is prepared here; every listener is set in onViewCreated.
     */
    override fun initView(rootView: View) {

    }

    override fun getLayoutId(): Int {
        return R.layout.dialog_handler_task
    }

    /**
     * The loading, loading-hide and error callbacks are left empty, so calls to them have no
     * visible effect.
     */
    override fun showDialogLoading() {

    }

    override fun hideDiaLogDone() {
        // Naming IHandlerTaskView in super<> selects that interface's default implementation of
        // hideDiaLogDone.
        super<IHandlerTaskContact.IHandlerTaskView>.hideDiaLogDone()
    }

    override fun hideDialogLoading() {

    }

    override fun showToastError(error: String?) {

    }
}
