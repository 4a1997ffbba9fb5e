/*
 * Holds a task's repeat schedule as raw fields that Gson maps directly: strings for dates, time,
 * config and setting, and ints for type and flags. It also exposes typed views of those fields: a
 * Calendar hour, parsed setting and config objects, an enum and a date range. Each typed getter
 * parses its backing field on first use and caches the result, and each typed setter replaces the
 * cache and rewrites the backing field. Raw and typed views therefore stay consistent only when
 * changes go through the typed setters. The cache fields are @Transient so Gson skips them, and
 * the JvmName-renamed functions forward to the same properties.
 */
package vn.com.cyretro.tms.entity.tasks

import com.google.gson.annotations.SerializedName

import com.google.gson.Gson
import java.util.Calendar
import java.util.Date
import vn.com.cyretro.tms.entity.RangeDateTimeEntity
import vn.com.cyretro.tms.entity.enums.TaskRepeatTypeEnum
import vn.com.cyretro.tms.utils.DateTimeUtil

/**
 * If no values are given, start and end dates are both set to the current moment at construction,
 * and every other field is null.
 */
data class TaskRepeatEntity(
    //Khóa chính
    @SerializedName("TaskRepeatID")
    var taskRepeatID: Int? = null,
    //Thời gian bắt đầu
    @SerializedName("StartDate")
    var startDate: String? = DateTimeUtil.convertDateToString(Date()),
    //Thời gian kết thúc
    @SerializedName("EndDate")
    var endDate: String? = DateTimeUtil.convertDateToString(Date()),
    //Về loại lặp
    @SerializedName("RepeatType")
    var repeatType: Int? = null,
    //Khóa ngoại
    @SerializedName("TaskID")
    var taskID: Int? = null,
    //Về cấu hình lặp
    var RepeatConfig: String? = null,
    //Về thời gian lặp
    var RepeatTime: String? = null,
    //Về cài đặt lặp
    var SettingRepeat: String? = null,
    //Tác vụ có lặp hay không
    @SerializedName("IsRepeat")
    var isRepeat: Int? = null,
    //Trạng thái
    @SerializedName("State")
    var state: Int? = null,
) {
    //Calendar giờ
    @Transient
    private var cachedHourTime: Calendar? = null
    var hourTime: Calendar?
        get() {
            if (cachedHourTime == null) {
                // A fallback of the current time is used when conversion yields null. It is
                // cached, so later reads keep that same instant rather than moving forward.
                cachedHourTime = DateTimeUtil.convertStringToCalendar(RepeatTime) ?: Calendar.getInstance()
            }
            return cachedHourTime
        }
        set(value) {
            cachedHourTime = value
            // Writing back keeps the JSON string in step with the Calendar; a null Calendar passes
            // a null Date to the converter.
            RepeatTime = DateTimeUtil.convertDateToString(value?.time)
        }

    @Transient
    private var cachedRepeatSetting: TaskRepeatSettingEntity? = null
    /**
     * Biến về thiết lập về tác vụ lặp
     */
     var repeatSetting: TaskRepeatSettingEntity?
        get() {
            if (cachedRepeatSetting == null) {
                // Malformed JSON is swallowed and becomes null. Because a null cache means "not
                // parsed", a missing or bad SettingRepeat is parsed again on every read.
                cachedRepeatSetting = try {
                    Gson().fromJson(
                        SettingRepeat,
                        TaskRepeatSettingEntity::class.java
                    )
                } catch (ex: Exception) {
                    null
                }
            }
         return cachedRepeatSetting
        }
        set(value) {
            cachedRepeatSetting = value
            // Gson writes a null setting as the text "null", so SettingRepeat is never left null
            // by this setter.
            SettingRepeat = Gson().toJson(cachedRepeatSetting)
        }



    @Transient
    private  var cachedRepeatTypeEnum: TaskRepeatTypeEnum? = null
    /**
     * Kiểu lặp
     */
    var repeatTypeEnum: TaskRepeatTypeEnum?
        get() {
            if (cachedRepeatTypeEnum == null) {
                cachedRepeatTypeEnum = TaskRepeatTypeEnum.enumOf(repeatType)
                // Only fills in a missing code: if enumOf produced an enum for a null code, its
                // codeInt is stored so the raw field matches what callers see.
                if (repeatType == null) {
                    repeatType = cachedRepeatTypeEnum?.codeInt
                }
            }
            return cachedRepeatTypeEnum
        }
        set(value) {
            cachedRepeatTypeEnum = value
            repeatType = cachedRepeatTypeEnum?.codeInt
        }


    @Transient
    private var cachedTimeRange: RangeDateTimeEntity? = null
    /**
     * Khoảng thời gian lặp
     */
     var timeRange: RangeDateTimeEntity?
        get() {
            if (cachedTimeRange == null) {
                // Either end may be null if its string does not convert. Once built, the range is
                // cached, so later direct edits to startDate or endDate are not reflected here.
                cachedTimeRange = RangeDateTimeEntity(
                    startDate = DateTimeUtil.convertStringToCalendar(startDate),
                    endDate = DateTimeUtil.convertStringToCalendar(endDate)
                )
            }
            return cachedTimeRange
        }
        set(value) {
            cachedTimeRange = value
            // Both ends are written from the new range; a null range or a null end passes a null
            // Date to the converter.
            startDate = DateTimeUtil.convertDateToString(cachedTimeRange?.startDate?.time)
            endDate = DateTimeUtil.convertDateToString(cachedTimeRange?.endDate?.time)
        }

    @Transient
    private  var cachedRepeatConfigEntity: TaskRepeatConfigEntity? = null
    /**
     * Biến về các cấu hình lặp theo lịch
     */
    var repeatConfig: TaskRepeatConfigEntity?
        get() {
            if (cachedRepeatConfigEntity == null) {
                // Same parse-and-cache rule as repeatSetting: parse failures give null and are
                // retried on the next read.
                cachedRepeatConfigEntity = try {
                    Gson().fromJson(
                        RepeatConfig,
                        TaskRepeatConfigEntity::class.java
                    )
                } catch (ex: Exception) {
                    null
                }
            }
            return cachedRepeatConfigEntity
        }
        set(value) {
            cachedRepeatConfigEntity = value
            RepeatConfig = Gson().toJson(cachedRepeatConfigEntity)
        }

    // Accessor calls used by callers; their JVM names differ from the property accessors.
    @JvmName("hourTimeValue")
    fun getHourTime(): Calendar? = hourTime

    @JvmName("isRepeatValue")
    fun getIsRepeat(): Int? = isRepeat

    @JvmName("repeatConfigValue")
    fun getRepeatConfig(): TaskRepeatConfigEntity? = repeatConfig

    @JvmName("repeatSettingValue")
    fun getRepeatSetting(): TaskRepeatSettingEntity? = repeatSetting

    @JvmName("repeatTypeEnumValue")
    fun getRepeatTypeEnum(): TaskRepeatTypeEnum? = repeatTypeEnum

    @JvmName("timeRangeValue")
    fun getTimeRange(): RangeDateTimeEntity? = timeRange

    @JvmName("taskRepeatIDValue")
    fun getTaskRepeatID(): Int? = taskRepeatID

    @JvmName("startDateValue")
    fun getStartDate(): String? = startDate

    @JvmName("endDateValue")
    fun getEndDate(): String? = endDate

    @JvmName("repeatTypeValue")
    fun getRepeatType(): Int? = repeatType

    @JvmName("taskIDValue")
    fun getTaskID(): Int? = taskID


    @JvmName("RepeatTimeValue")
    fun getRepeatTime(): String? = RepeatTime

    @JvmName("SettingRepeatValue")
    fun getSettingRepeat(): String? = SettingRepeat

    @JvmName("stateValue")
    fun getState(): Int? = state

    /**
     * These setters go through the property setters, so the backing strings and repeatType are
     * rewritten along with the cache.
     */
    @JvmName("hourTimeAssign")
    fun setHourTime(value: Calendar?) {
        hourTime = value
    }

    @JvmName("isRepeatAssign")
    fun setIsRepeat(value: Int?) {
        isRepeat = value
    }

    @JvmName("repeatConfigAssign")
    fun setRepeatConfig(value: TaskRepeatConfigEntity?) {
        repeatConfig = value
    }

    @JvmName("repeatSettingAssign")
    fun setRepeatSetting(value: TaskRepeatSettingEntity?) {
        repeatSetting = value
    }

    @JvmName("repeatTypeEnumAssign")
    fun setRepeatTypeEnum(value: TaskRepeatTypeEnum?) {
        repeatTypeEnum = value
    }

    @JvmName("timeRangeAssign")
    fun setTimeRange(value: RangeDateTimeEntity?) {
        timeRange = value
    }
}
