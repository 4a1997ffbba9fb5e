/*
 * Maps status codes to enum constants, localized labels and constant names. The codes are not in
 * declaration order: ALL is 2 and COMPLETE is 3.
 */
package vn.com.cyretro.tms.entity.kanban

import android.content.Context
import vn.com.cyretro.tms.R

enum class EStatus(val value: Int) {
    UNFULFILLED(1),
    COMPLETE(3),
    ALL(2);
    /**
     * Looks up the label in the app's string resources, so the result follows the device locale.
     */
    fun getStringStatus(context: Context): String {
        return when (this) {
            UNFULFILLED -> {
                context.resources.getString(R.string.unfulfilled)
            }

            COMPLETE -> {
                context.resources.getString(R.string.completed)
            }

            ALL -> {
                context.resources.getString(R.string.project_state_all)
            }
        }
    }

    companion object {
        /**
         * Returns the constant's name, not a localized label. For example, 3 gives "COMPLETE", and
         * any unknown code such as 5 falls back to "UNFULFILLED".
         */
        fun getString(status: Int): String {
            EStatus.values().forEach {
                if (status == it.value) {
                    return it.name
                }
            }
            return EStatus.UNFULFILLED.name
        }
    }
}
