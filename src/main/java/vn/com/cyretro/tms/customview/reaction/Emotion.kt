package vn.com.cyretro.tms.customview.reaction

import vn.com.cyretro.tms.R
import vn.com.cyretro.tms.entity.tasks.EReactionType

/**
 * A reaction that can be given to a comment: its type (EReactionType value) and its icon.
 */
data class Emotion(val type: Int, val icon: Int) {
    companion object {
        /** The reactions offered, in the order they are shown. */
        @JvmStatic
        fun defaults(): List<Emotion> = listOf(
            Emotion(EReactionType.LIKE.value, R.drawable.ic_like_reaction),
            Emotion(EReactionType.LOVE.value, R.drawable.ic_love),
            Emotion(EReactionType.HAHA.value, R.drawable.ic_haha),
            Emotion(EReactionType.WOW.value, R.drawable.ic_wow)
        )
    }
}
