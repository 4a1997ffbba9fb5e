/*
 * Enumerates the sort orders a task list can use. Each order has an integer code and a title read
 * from string resources, and NONE's title comes from R.string.empty.
 */
package vn.com.cyretro.tms.viewcontroller.main.projectkanban.list.bottomsheet

import android.content.Context
import vn.com.cyretro.tms.R

/**
 * value gives each option a distinct code, from 0 for NONE through 6 for START_DATE_DESC.
 */
enum class EFilterList(val value: Int) {
    NONE(0),
    CREATE_DATE_ASC(1),
    CREATE_DATE_DESC(2),
    FINISH_DATE_ASC(3),
    FINISH_DATE_DESC(4),
    START_DATE_ASC(5),
    START_DATE_DESC(6);

    /**
     * The when is an expression covering every constant, so a new constant will not compile until
     * it gets a branch here.
     */
    fun getTitle(context: Context): String {
        return when (this) {
            NONE -> {
                context.getString(R.string.empty)
            }
            CREATE_DATE_ASC -> {
                context.getString(R.string.sort_create_date_asc)
            }
            CREATE_DATE_DESC -> {
                context.getString(R.string.sort_create_date_desc)
            }
            FINISH_DATE_ASC -> {
                context.getString(R.string.sort_finish_date_asc)
            }
            FINISH_DATE_DESC -> {
                context.getString(R.string.sort_finish_date_desc)
            }
            START_DATE_ASC -> {
                context.getString(R.string.sort_start_date_asc)
            }
            START_DATE_DESC -> {
                context.getString(R.string.sort_start_date_desc)
            }
        }
    }
}
