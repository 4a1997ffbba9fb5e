/*
 * Maps a comment string to itself unchanged, shared through one companion instance.
 */
package vn.com.cyretro.tms.viewcontroller.main.tasks.taskdetails

class CommentStringMapper : (String) -> String {
    override fun invoke(comment: String): String {
        return comment
    }

    companion object {
        val instance = CommentStringMapper()
    }
}
