/*
 * Holds one flag, isShowButtonNPS, which is false unless given; as a data class, it compares by
 * value.
 */
package vn.com.cyretro.tms.eventbus

data class SubmitAndCancelSurveyEvent  constructor(
    var isShowButtonNPS : Boolean = false,
)
