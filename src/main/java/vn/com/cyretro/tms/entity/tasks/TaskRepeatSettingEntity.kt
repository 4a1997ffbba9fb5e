/*
 * Stores repeat options as a nullable Boolean and a semicolon-joined string of field codes, and
 * derives a typed field list and a first-or-last enum from them. By default it copies from the
 * first record and duplicates the task name, description and sub-task fields.
 */
package vn.com.cyretro.tms.entity.tasks

import vn.com.cyretro.tms.entity.enums.TaskComponentEnum
import vn.com.cyretro.tms.entity.enums.TaskRepeatSettingByDataEnum

data class TaskRepeatSettingEntity(
    /**
     * Cài đặt nhân bản cho bản ghi đầu tiên
     */
    var IsFirstRecord: Boolean? = true,

    /**
     * Các field dùng để nhân bản
     */
    var FieldReapeat: String? = arrayListOf(
        TaskComponentEnum.TASK_NAME.fieldValue,
        TaskComponentEnum.DESCRIPTION.fieldValue,
        TaskComponentEnum.SUB_TASK.fieldValue
    ).joinToString(";")

) {
    @Transient
    private var cachedFieldList: List<TaskComponentEnum>? = null
    /**
     * Danh sách field lặp
     */
    var fieldList: List<TaskComponentEnum>?
        get() {
            if (cachedFieldList == null) {
                // For example, "a;b;a" is split into three codes, each is mapped through enumOf,
                // and repeated results are dropped, leaving two entries. A null string gives an
                // empty list.
                cachedFieldList = FieldReapeat?.split(";")?.map {
                    TaskComponentEnum.enumOf(it)
                }?.distinctBy {data ->  data
                } ?: listOf()
            }
            return cachedFieldList
        }
        set(value) {
            cachedFieldList = value
            // Stores each enum's fieldValue joined with ";". A null list stores an empty string,
            // not null.
            FieldReapeat = cachedFieldList?.joinToString(";") {
                it.fieldValue
            } ?: ""
        }

    @Transient
    private var cachedRepeatData: TaskRepeatSettingByDataEnum? = null
    /**
     * Thiết lập lặp dự trên dữ liệu
     */
    var repeatData: TaskRepeatSettingByDataEnum?
        get() {
            // Computed from IsFirstRecord on every read and does not use the cache; only an
            // explicit false gives BY_LAST, so null counts as BY_FIRST.
            return if(IsFirstRecord == false) TaskRepeatSettingByDataEnum.BY_LAST
            else  TaskRepeatSettingByDataEnum.BY_FIRST
        }
        set(value) {
            cachedRepeatData = value
            // Any value other than BY_FIRST, including null, sets IsFirstRecord to false.
            IsFirstRecord = cachedRepeatData == TaskRepeatSettingByDataEnum.BY_FIRST
        }

    // Accessor calls used by callers; their JVM names differ from the property accessors.
    @JvmName("fieldListValue")
    fun getFieldList(): List<TaskComponentEnum>? = fieldList

    @JvmName("FieldReapeatValue")
    fun getFieldReapeat(): String? = FieldReapeat

    @JvmName("repeatDataValue")
    fun getRepeatData(): TaskRepeatSettingByDataEnum? = repeatData

    @JvmName("fieldListAssign")
    fun setFieldList(value: List<TaskComponentEnum>?) {
        fieldList = value
    }

    @JvmName("FieldReapeatAssign")
    fun setFieldReapeat(value: String?) {
        FieldReapeat = value
    }

    @JvmName("repeatDataAssign")
    fun setRepeatData(value: TaskRepeatSettingByDataEnum?) {
        repeatData = value
    }
}
