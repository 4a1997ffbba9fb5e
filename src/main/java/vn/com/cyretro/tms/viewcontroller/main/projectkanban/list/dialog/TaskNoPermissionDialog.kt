/*
 * Dialog that lists tasks a bulk action could not be applied to, titled after that action. The
 * continue button runs the caller's continues lambda and then dismisses. Both cancel controls only
 * dismiss. Any exception while setting up the view is passed to MISACommon.handleException, so
 * setup stops at the failing step and the dialog stays open.
 */
package vn.com.cyretro.tms.viewcontroller.main.projectkanban.list.dialog

import android.view.View
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import java.util.ArrayList
import java.util.Locale
import vn.com.cyretro.tms.R
import vn.com.cyretro.tms.base.BaseDialogFragment
import vn.com.cyretro.tms.common.MISACommon
import vn.com.cyretro.tms.entity.tasks.TaskDetailEntity
import vn.com.cyretro.tms.extension.onClick
import vn.com.cyretro.tms.viewcontroller.main.projectkanban.list.bottomsheet.EActionProcessAllTask

class TaskNoPermissionDialog(
    val eAction: EActionProcessAllTask? = null,
    val tasks: ArrayList<TaskDetailEntity>,
    val continues: () -> Unit
) : BaseDialogFragment() {

    override fun getLayoutId(): Int {
        return R.layout.dialog_task_no_permission
    }

    override fun getLayoutWidth(): Int {
        // The dialog is the screen width minus a 50sdp margin.
        return MISACommon.getScreenWidth(requireContext()) - resources.getDimensionPixelOffset(R.dimen._50sdp)
    }

    override fun initView(view: View) {
        try {
            view.findViewById<AppCompatTextView>(R.id.tvContinues).onClick {
                // The lambda runs before dismissal, so it executes while the dialog is still
                // attached.
                continues.invoke()
                dismissAllowingStateLoss()

            }

            view.findViewById<AppCompatTextView>(R.id.tvCancel).onClick {
                dismissAllowingStateLoss()
            }

            view.findViewById<AppCompatImageView>(R.id.ivCancel).onClick {
                dismissAllowingStateLoss()
            }
            val strTask = StringBuilder()
            // Every name, including the last, is followed by two newlines, which leaves a blank
            // line between names and one at the end; an empty list leaves the field blank.
            for (i in tasks) {
                strTask.append(i.taskName)
                strTask.append("\n\n")
            }
            view.findViewById<AppCompatTextView>(R.id.tvListTask).text = strTask
            // This default title stays for a null eAction or any value not matched below.
            var strTitleContent = getString(R.string.title_task_tag)
            when (eAction) {

                EActionProcessAllTask.CHOOSE_DATE -> {
                    strTitleContent = getString(R.string.select_dealine_done)
                }
                EActionProcessAllTask.DELETE_DATE -> {
                    strTitleContent = getString(R.string.delete_dealine_done)
                }
                EActionProcessAllTask.CHOOSE_EXECUTOR -> {
                    strTitleContent = getString(R.string.select_performer)
                }
                EActionProcessAllTask.DELETE_EXECUTOR -> {
                    strTitleContent = getString(R.string.delete_perfomer)
                }
                EActionProcessAllTask.CHOOSE_INVOLVES -> {
                    strTitleContent = getString(R.string.select_people_involved)
                }
                EActionProcessAllTask.DELETE_INVOLVES -> {
                    strTitleContent = getString(R.string.delete_people_involed)
                }
                else -> {

                }
            }
            view.findViewById<AppCompatTextView>(R.id.tvTitle).text = strTitleContent
            // The message takes the title in lowercase and the task count, e.g. three tasks with
            // CHOOSE_DATE gives the select_dealine_done text lowercased and 3.
            view.findViewById<AppCompatTextView>(R.id.tvContent).text =
                getString(R.string.message_error_process_multiple_task, strTitleContent.lowercase(Locale.ROOT), tasks.size)
        } catch (e: Exception) {
            MISACommon.handleException(e)
        }
    }
}
