package vn.com.cyretro.tms.entity

/**
 * Param save user option
 * */
data class SaveUserOptionParam(
    var CreateProjectFromTemplate:String?=null
)
