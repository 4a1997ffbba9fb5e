/*
 * Callback that opens the fragment's project and kanban chooser when invoked.
 */
package vn.com.cyretro.tms.viewcontroller.main.tasks.taskdetails

internal class ChooseProjectAndKanbanAction(private val fragment: TaskDetailFragment) :
    Function0<Unit> {
    override fun invoke() {
        fragment.chooseProjectAndKanban()
    }
}
