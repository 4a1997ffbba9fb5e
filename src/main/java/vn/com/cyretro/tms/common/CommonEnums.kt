/*
 * Groups app constants: reminder lead times paired with string resources, add-document bottom
 * sheet options with icons and labels, and task detail keys. Lookups match an integer field and
 * fall back to null or to DOCUMENT when nothing matches.
 */
package vn.com.cyretro.tms.common

import android.content.Context
import vn.com.cyretro.tms.R

object CommonEnums {

    /**
     * key holds the lead time in minutes that enumOf matches; value is a string resource id.
     */
    enum class TaskRemind(val key: Int, val value: Int) {
        FIVE_MINUTES(5, R.string.five_minute),      // 5 minute
        FIFTH_MINUTES(15, R.string.fifth_minute),      // 15 minute
        THIRTY_MINUTES(30, R.string.thirty_minute), // 30 minute
        ONE_HOUR(60, R.string.one_hour),            // 60 minute
        FOUR_HOURS(240, R.string.four_hours),       // 4 hours
        ONE_DAY(1440, R.string.one_day),            // 1 day
        ONE_WEEK(10080, R.string.a_week),            // 1 week
        OPTION(1504,R.string.option);
        companion object {
            /**
             * Returns null when key is null or matches no entry; for example 240 gives FOUR_HOURS
             * and 1000 gives null.
             */
            fun enumOf(key: Int?): TaskRemind? {
                return values().find { it.key == key }
            }
        }
    }
    enum class BottomSheetAddDocument(var value: Int, var drawableImage: Int) {
        CAMERA(0, R.drawable.ic_camera_doc),
        PICTURE(1, R.drawable.ic_picture),
        DOCUMENT(2, R.drawable.ic_file_doc);
        companion object {
            /**
             * Any value other than 0, 1 or 2 falls back to DOCUMENT instead of failing.
             */
            fun getType(value: Int): BottomSheetAddDocument {
                BottomSheetAddDocument.values().forEach {
                    if (it.value == value) {
                        return it
                    }
                }
                return DOCUMENT
            }
            fun getValue(CommonEnum: BottomSheetAddDocument): Int {
                return CommonEnum.value
            }
            /**
             * Maps 0 to 2 to labels separately from the entries, so changing an entry's value also
             * needs a change here.
             */
            fun getContent(type: Int, context: Context): String? {
                return when (type) {
                    0 -> context.getString(R.string.camera)
                    1 -> context.getString(R.string.picture)
                    2 -> context.getString(R.string.file)
                    else -> null
                }
            }
        }
        /**
         * Enum entries are single shared instances, so a title set anywhere is seen by every user
         * of that entry.
         */
        var title: String? = null
    }

    /**
     * Each key equals its constant's name.
     */
    enum class TaskDetailEnum(val key:String) {

        CHILD_TASK_PROPORTION("CHILD_TASK_PROPORTION"),

        IMPORTANT("IMPORTANT"),

        URGENT("URGENT"),

        REQUEST_APPROVAL("REQUEST_APPROVAL"),

        EXPORT_ACCORDING_TO_FORM("EXPORT_ACCORDING_TO_FORM"),

        TASK_REPEAT("TASK_REPEAT"),

        REMIND_TASK("REMIND_TASK"),

        CLONE("CLONE"),

        STORE("STORE"),

        SHARE("SHARE"),

        DELETE("DELETE"),

        PROCESS("PROCESS"),

        GOOGLE_CALENDAR("GOOGLE_CALENDAR"),

        REQUEST_ELECTRONIC_SIGN("REQUEST_ELECTRONIC_SIGN"),

        SHARE_LINK("SHARE_LINK")
    }
}
