package vn.com.cyretro.tms.entity.checklist

/** The task of a checklist response is the task detail record. */
typealias TaskEntity = vn.com.cyretro.tms.entity.tasks.TaskDetailEntity
