package vn.com.cyretro.tms.viewcontroller.main.tasks.taskdetails

/**
 * Has the same effect as ShowChooseRelateReference: invoking it calls the fragment's
 * showChooseRelate.
 */
internal class ShowChooseRelateReferenceAlt(private val fragment: TaskDetailFragment) : () -> Unit {
    fun execute() {
        fragment.showChooseRelate()
    }

    override fun invoke() = execute()
}
