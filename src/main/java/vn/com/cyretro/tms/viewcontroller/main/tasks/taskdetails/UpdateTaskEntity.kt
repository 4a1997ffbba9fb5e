package vn.com.cyretro.tms.viewcontroller.main.tasks.taskdetails

/**
 * Told when a task opened from this screen may have changed. As the callBack of
 * TaskBusiness.navigateToTaskDetail it runs onUpdate when the opening succeeded.
 */
interface UpdateTaskEntity : (Boolean) -> Unit {
    fun onUpdate()

    override fun invoke(isSuccess: Boolean) {
        if (isSuccess) onUpdate()
    }
}
