/*
 * Turns a date picked on the fake NPS screen into stored data and visible text. The activity
 * builds one callback per picker button, with a type from 1 to 4, and hands it to the date dialog
 * as its consumer. Invoking it writes the time, formatted by DateTimeUtil, into
 * NPSFakeDataActivity.mFakeDataObj.data and shows it on the matching label.
 */
package vn.com.cyretro.tms.viewcontroller.nps

import android.widget.TextView

import java.util.Calendar

import vn.com.cyretro.tms.R
import vn.com.cyretro.tms.utils.DateTimeUtil

/**
 * Implements the function type (Calendar) -> Unit, so an instance can be passed wherever a lambda
 * taking a Calendar is expected.
 */
class DateSelectedCallback(
    private val type: Int,
    private val appcode: String,
    private val activity: NPSFakeDataActivity
) : (Calendar) -> Unit {

    override fun invoke(calendar: Calendar) {
        handleDate(calendar)
    }

    // Stores the picked date under the key for the given type and shows it
    private fun handleDate(calendar: Calendar) {
        // A type outside 1 to 4 changes neither the data nor any label.
        when (type) {
            1 -> {
                NPSFakeDataActivity.mFakeDataObj.data?.addProperty(
                    "FirstAccess_$appcode",
                    DateTimeUtil.convertDateToString(calendar.time)
                )
                // The label re-reads the same stored string in the display pattern, with an empty
                // input when conversion gives null; if data is null the label still updates though
                // nothing is stored.
                activity.findViewById<TextView>(R.id.tvChooseTime1).text =
                    DateTimeUtil.convertDateTime(
                        DateTimeUtil.convertDateToString(calendar.time) ?: "",
                        "dd/MM/yyyy HH:mm"
                    )
            }

            2 -> {
                NPSFakeDataActivity.mFakeDataObj.data?.addProperty(
                    "NPS_FinishTime_$appcode",
                    DateTimeUtil.convertDateToString(calendar.time)
                )
                activity.findViewById<TextView>(R.id.tvChooseTime2).text =
                    DateTimeUtil.convertDateTime(
                        DateTimeUtil.convertDateToString(calendar.time) ?: "",
                        "dd/MM/yyyy HH:mm"
                    )
            }

            3 -> {
                NPSFakeDataActivity.mFakeDataObj.data?.addProperty(
                    "NPS_CancelTime_$appcode",
                    DateTimeUtil.convertDateToString(calendar.time)
                )
                activity.findViewById<TextView>(R.id.tvChooseTime3).text =
                    DateTimeUtil.convertDateTime(
                        DateTimeUtil.convertDateToString(calendar.time) ?: "",
                        "dd/MM/yyyy HH:mm"
                    )
            }

            // Unlike the other three, this key has no app code suffix.
            4 -> {
                NPSFakeDataActivity.mFakeDataObj.data?.addProperty(
                    "NPS_LastFinishTime",
                    DateTimeUtil.convertDateToString(calendar.time)
                )
                activity.findViewById<TextView>(R.id.tvChooseTime4).text =
                    DateTimeUtil.convertDateTime(
                        DateTimeUtil.convertDateToString(calendar.time) ?: "",
                        "dd/MM/yyyy HH:mm"
                    )
            }
        }
    }
}
