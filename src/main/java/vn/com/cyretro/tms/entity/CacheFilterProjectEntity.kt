/*
 * Groups one project's task filter settings: assignee and related members, tags, start, due and
 * create date ranges, status values, type, keyword and custom-field filters.
 */
package vn.com.cyretro.tms.entity

import com.google.gson.annotations.SerializedName

import java.util.ArrayList

import vn.com.cyretro.tms.entity.filter.CreateDateFilterEntity
import vn.com.cyretro.tms.entity.filter.DueDateFilterEntity
import vn.com.cyretro.tms.entity.filter.StartDateFilterEntity
import vn.com.cyretro.tms.entity.project.member.Member
import vn.com.cyretro.tms.entity.tasks.CustomFieldFilter
import vn.com.cyretro.tms.entity.tasks.TaskTagEntity

/**
 * Only StartDate, DueDate, CreateDate and Type carry SerializedName. The other fields' JSON keys
 * follow whatever Gson naming policy is in use. Every field is mutable and defaults to null, so
 * callers can set filters one at a time.
 */
class CacheFilterProjectEntity(
    var projectId: Int? = null,
    var assgineeId: Member? = null,
    var tag: ArrayList<TaskTagEntity>? = null,
    var related: Member? = null,
    @SerializedName("StartDate")
    var startDate: StartDateFilterEntity? = null,
    @SerializedName("DueDate")
    var dueDate: DueDateFilterEntity? = null,
    var status: Int? = null,
    var statusActive: Int? = null,
    @SerializedName("CreateDate")
    var createDate: CreateDateFilterEntity? = null,
    @SerializedName("Type")
    var type: Int? = null,
    var keyWord: String? = null,
    var customFieldFilter: ArrayList<CustomFieldFilter>? = null
)
