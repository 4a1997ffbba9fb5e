/*
 * Holds eight nullable strings, Number and Number1 through Number7, each mapped by Gson to the
 * JSON key of the same capitalized name; any value left unset stays null.
 */
package vn.com.cyretro.tms.entity.tasks

import com.google.gson.annotations.SerializedName

data class ParamRepeatObjLog(
    @SerializedName("Number")
    var number: String? = null,
    @SerializedName("Number1")
    var number1: String? = null,
    @SerializedName("Number2")
    var number2: String? = null,
    @SerializedName("Number3")
    var number3: String? = null,
    @SerializedName("Number4")
    var number4: String? = null,
    @SerializedName("Number5")
    var number5: String? = null,
    @SerializedName("Number6")
    var number6: String? = null,
    @SerializedName("Number7")
    var number7: String? = null,
)
