/*
 * Pairs each status or project filter with a numeric code and a string resource that gives its
 * display title.
 */
package vn.com.cyretro.tms.entity.project

import android.content.Context

import vn.com.cyretro.tms.R

enum class EProjectStatus(val value: Int, val titleName: Int) {
    ALL(-1, R.string.project_state_all),
    ACTIVE(1, R.string.project_state_active),
    STORED(2, R.string.project_state_stored),
    /**
     * Codes 1 and 2 appear in both groups, so a code alone can't pick one constant.
     */
    ALL_PROJECT_TEAM(1, R.string.project_state_all),
    PROJECT_MY_TEAM(2, R.string.project_my_team),
    PROJECT_CREATE(3, R.string.project_created),
    PROJECT_SEARCH(4, R.string.project_search);

    fun getTitle(context: Context): String {
        return context.resources.getString(titleName)
    }
}
