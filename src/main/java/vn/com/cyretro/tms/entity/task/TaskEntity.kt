package vn.com.cyretro.tms.entity.task

/** The notification task record stands under this name in some imports. */
typealias TaskEntity = vn.com.cyretro.tms.entity.notification.TaskEntity
