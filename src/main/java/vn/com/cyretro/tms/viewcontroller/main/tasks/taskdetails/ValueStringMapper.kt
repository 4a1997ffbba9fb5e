/*
 * Maps a value string to itself unchanged, shared through one companion instance.
 */
package vn.com.cyretro.tms.viewcontroller.main.tasks.taskdetails

class ValueStringMapper : (String) -> String {
    override fun invoke(value: String): String {
        return value
    }

    companion object {
        val instance = ValueStringMapper()
    }
}
