/*
 * Gson-serialized filter criteria for a kanban view. The constructor's title, body, type and
 * listTag, plus endDate, are written under their Kotlin names. The three date-range filters use
 * capitalized keys.
 */
package vn.com.cyretro.tms.entity

import com.google.gson.annotations.SerializedName

import vn.com.cyretro.tms.entity.filter.CreateDateFilterEntity
import vn.com.cyretro.tms.entity.filter.DueDateFilterEntity
import vn.com.cyretro.tms.entity.filter.StartDateFilterEntity
import vn.com.cyretro.tms.entity.tasks.CustomFieldFilter
import vn.com.cyretro.tms.entity.tasks.TaskTagEntity

class  KanBanFilterEntity (var title: String, var body:String,var type:Int,  var listTag: ArrayList<TaskTagEntity>,
                           customFieldList : ArrayList<CustomFieldFilter>

){
    /**
     * This is nullable although the constructor requires a non-null list, so it can be set to null
     * afterwards. Gson by default leaves null fields out of its output.
     */
    var customFieldList : ArrayList<CustomFieldFilter>? = customFieldList
    var endDate : String? = null
    /**
     * The three date ranges start as null and stay out of default Gson output until a caller sets
     * them.
     */
    @SerializedName("CreateDate")
    var createDate : CreateDateFilterEntity? = null
    @SerializedName("DueDate")
    var dueDate : DueDateFilterEntity? = null
    @SerializedName("StartDate")
    var startDate : StartDateFilterEntity? = null
}
