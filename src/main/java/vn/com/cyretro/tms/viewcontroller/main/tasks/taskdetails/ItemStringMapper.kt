/*
 * Maps an item string to itself unchanged, shared through one companion instance.
 */
package vn.com.cyretro.tms.viewcontroller.main.tasks.taskdetails

class ItemStringMapper : (String) -> String {
    override fun invoke(item: String): String {
        return item
    }

    companion object {
        val instance = ItemStringMapper()
    }
}
