package vn.com.cyretro.tms.entity.tasks

/**
 * Class contain count task by type.
 */
data class TypeTaskEntity(
    var codeType : String? =null,
    var title : String? = null,
    var taskCount : Int? = null,
    var isSelected : Boolean = false,
    var textId : Int? =null,
)
