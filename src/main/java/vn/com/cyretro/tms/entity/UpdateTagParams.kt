package vn.com.cyretro.tms.entity

/**
 * There are no defaults, so every field, including TaskID, must be given when constructing.
 */
data class UpdateTagParams(
    var TagIDs:String,
    var Tags:String,
    var TagsCheckChangeKanban:String,
    var TaskID:Int,
)
