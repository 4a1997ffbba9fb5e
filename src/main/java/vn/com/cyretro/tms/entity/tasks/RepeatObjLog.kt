/*
 * Holds a repeat-rule log entry read by Gson, with text giving the rule kind and Param carrying
 * numbered string fields. getStringData picks a branch by matching text against ETypeRepeatText
 * values. It builds a fragment from string resources and ETypeRepeatValue titles, then wraps it in
 * logrepeat_datacommon, except in the day case. Resource lookups need a non-null Context; without
 * one, or when text matches no branch, the result is null.
 */
package vn.com.cyretro.tms.entity.tasks

import com.google.gson.annotations.SerializedName

import android.content.Context
import vn.com.cyretro.tms.R

data class RepeatObjLog(
    @SerializedName("Text")
    var text: String? = null,
    var Param: ParamRepeatObjLog? = null
) {
    /**
     * Each ETypeRepeatValue.valueOf call throws IllegalArgumentException when a field is not an
     * exact constant name, so those Param fields must hold enum names.
     */
    fun getStringData(context: Context?): String? {
        var result: String? = null
        // Collects the fragments; with a null context each += appends the text null, but result
        // still ends up null.
        var tempString: String? = ""
        if (text == ETypeRepeatText.DAY.value) {
            result =
                context?.resources?.getString(R.string.logrepeat_dataday, Param?.number.orEmpty())
        } else if (text == ETypeRepeatText.WEEK.value) {
            // Weekday titles are appended in field order, number2 through number7 and then number,
            // with no separator added here; for example, number2 and number3 set gives
            // title(number2)+title(number3).
            if (Param?.number2?.isNotEmpty() == true) {
                tempString += context?.let { Param?.number2?.let { it1 ->
                    ETypeRepeatValue.valueOf(it1).getTitle(it) } }
            }
            if (Param?.number3?.isNotEmpty() == true) {
                tempString += context?.let { Param?.number3?.let { it1 ->
                    ETypeRepeatValue.valueOf(it1).getTitle(it) } }
            }
            if (Param?.number4?.isNotEmpty() == true) {
                tempString += context?.let { Param?.number4?.let { it1 ->
                    ETypeRepeatValue.valueOf(it1).getTitle(it) } }
            }
            if (Param?.number5?.isNotEmpty() == true) {
                tempString += context?.let { Param?.number5?.let { it1 ->
                    ETypeRepeatValue.valueOf(it1).getTitle(it) } }
            }
            if (Param?.number6?.isNotEmpty() == true) {
                tempString += context?.let { Param?.number6?.let { it1 ->
                    ETypeRepeatValue.valueOf(it1).getTitle(it) } }
            }
            if (Param?.number7?.isNotEmpty() == true) {
                tempString += context?.let { Param?.number7?.let { it1 ->
                    ETypeRepeatValue.valueOf(it1).getTitle(it) } }
            }
            if (Param?.number?.isNotEmpty() == true) {
                tempString += context?.let { Param?.number?.let { it1 ->
                    ETypeRepeatValue.valueOf(it1).getTitle(it) } }
            }
            result = context?.resources?.getString(R.string.logrepeat_datacommon, tempString)
        } else if (text == ETypeRepeatText.MONTH.value) {
            tempString += context?.resources?.getString(
                R.string.logrepeat_datamonth1,
                Param?.number.orEmpty()
            )
            // A non-empty number2 selects the form built from the titles of number1 and number2;
            // otherwise number1 goes raw into logrepeat_datamonth2.
            if (Param?.number2?.isNotEmpty() == true) {
                tempString += context?.resources?.getString(
                    R.string.logrepeat_datamonth3,
                    Param?.number1?.let { ETypeRepeatValue.valueOf(it).getTitle(context) },
                    Param?.number2?.let { ETypeRepeatValue.valueOf(it).getTitle(context) }
                )
            } else {
                tempString += context?.resources?.getString(
                    R.string.logrepeat_datamonth2,
                    Param?.number1
                )
            }
            result = context?.resources?.getString(R.string.logrepeat_datacommon, tempString)
        } else if (text == ETypeRepeatText.YEAR.value) {
            tempString += context?.resources?.getString(
                R.string.logrepeat_datayear1,
                Param?.number.orEmpty(),
                Param?.number1.orEmpty()
            )
            // Same shape as the month branch, shifted one field: number3 chooses between the
            // titles of number2 and number3 or a raw number2.
            if (Param?.number3?.isNotEmpty() == true) {
                tempString += context?.resources?.getString(
                    R.string.logrepeat_datayear3,
                    Param?.number2?.let { ETypeRepeatValue.valueOf(it).getTitle(context) },
                    Param?.number3?.let { ETypeRepeatValue.valueOf(it).getTitle(context) }
                )
            } else {
                tempString += context?.resources?.getString(
                    R.string.logrepeat_datayear2,
                    Param?.number2
                )
            }
            result = context?.resources?.getString(R.string.logrepeat_datacommon, tempString)
        }

        // Null when text matches none of the four kinds or context is null.
        return result
    }
}
