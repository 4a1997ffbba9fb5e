package vn.com.cyretro.tms.entity.tasks

/**
 * Number through Number7 are Strings, not Ints, and each defaults to null.
 */
data class ParamRepeatObjLog(
    var Number: String? = null,
    var Number1: String? = null,
    var Number2: String? = null,
    var Number3: String? = null,
    var Number4: String? = null,
    var Number5: String? = null,
    var Number6: String? = null,
    var Number7: String? = null,
)
