/*
 * Holds one mutable, serializable bottom-sheet entry, with its text, icons, selection state and
 * optional reminder, end-time or task data. Its type code goes to Model and defaults to the TEXT
 * code.
 */
package vn.com.cyretro.tms.customview.bottomsheet

import java.io.Serializable
import java.util.Calendar

import vn.com.cyretro.tms.customview.recyclerviews.Model
import vn.com.cyretro.tms.entity.tasks.RemindTask
import vn.com.cyretro.tms.entity.tasks.TaskDetailEntity

/**
 * Data-class equality covers every constructor property, so toggling isSelected changes equals and
 * hashCode.
 */
data class BottomSheetModel(
    var title: String? = null,
    var detail: String? = null,
    var icon: Int? = null,
    var iconSelect: Int? = null,
    var value: Int? = null,
    var key: String? = null,

    var isSelected: Boolean = false,
    var type: Int = EBottomSheetType.TEXT.getCode(),
    var color: Int = 0,
    var typeCustom: ETypeCustom? = null,
    var remindTask: RemindTask? = null,
    var EndDate: Calendar? = null,
    var endHour: Int? = null,
    var endMinutes: Int? = null,

    var taskDetailEntity: TaskDetailEntity? = null,

    var isNew: Boolean = false
) : Model(type), Serializable
