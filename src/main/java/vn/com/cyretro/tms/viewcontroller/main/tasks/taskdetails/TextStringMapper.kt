/*
 * Maps a text string to itself unchanged, shared through one companion instance.
 */
package vn.com.cyretro.tms.viewcontroller.main.tasks.taskdetails

class TextStringMapper : (String) -> String {
    override fun invoke(mText: String): String {
        return mText
    }

    companion object {
        val instance = TextStringMapper()
    }
}
