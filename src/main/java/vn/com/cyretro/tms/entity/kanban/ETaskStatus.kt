/*
 * Maps task status codes to enum constants, localized labels and constant names. ACTIVE uses the
 * negative code -1.
 */
package vn.com.cyretro.tms.entity.kanban

import android.content.Context
import vn.com.cyretro.tms.R

enum class ETaskStatus(
    val code: Int
) {
    ALL(1),
    ACTIVE(-1),
    STORE(2);

    fun getStringStatus(context: Context): String {
        return when (this) {
            ALL -> {
                context.getString(R.string.project_state_all)
            }

            ACTIVE -> {
                context.getString(R.string.project_state_active)
            }

            else -> {
                context.getString(R.string.project_state_stored)
            }
        }
    }

    companion object {
        /**
         * Scans the constants for a matching code and returns its name. For example, -1 gives
         * "ACTIVE", and an unmatched code such as 0 falls back to "ALL".
         */
        fun getString(status: Int): String {
            ETaskStatus.values().forEach {
                if (status == it.code) {
                    return it.name
                }
            }
            return ALL.name
        }
    }
}
