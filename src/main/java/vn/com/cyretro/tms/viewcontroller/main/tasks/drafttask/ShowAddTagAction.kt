/*
 * Runs the dialog's showAddTag; AddTagPermissionAction invokes it once permission is granted.
 */
package vn.com.cyretro.tms.viewcontroller.main.tasks.drafttask

class ShowAddTagAction(
    private val task: DialogAddDraftTask
) : () -> Unit {
    override fun invoke() {
        task.showAddTag()
    }
}
