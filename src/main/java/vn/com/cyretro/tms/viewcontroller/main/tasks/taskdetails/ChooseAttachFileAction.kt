/*
 * Opens a MISACommon file chooser through the fragment's startForResultFile launcher, first noting
 * whether the file is for a comment.
 */
package vn.com.cyretro.tms.viewcontroller.main.tasks.taskdetails

import vn.com.cyretro.tms.common.MISACommon

internal class ChooseAttachFileAction(
    private val fragment: TaskDetailFragment,
    private val attachComment: Boolean,
) :
    Function0<Unit> {
    override fun invoke() {
        fragment.apply {
            isAttachComment = attachComment
            val intent = MISACommon.createIntentChooseFile()
            // A launch failure is only printed, so the action ends silently.
            try {
                startForResultFile.launch(intent)
            } catch (ex: Exception) {
                ex.printStackTrace()
            }
        }
    }

}
