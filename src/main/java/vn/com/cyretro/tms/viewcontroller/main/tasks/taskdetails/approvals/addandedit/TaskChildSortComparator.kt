package vn.com.cyretro.tms.viewcontroller.main.tasks.taskdetails.approvals.addandedit

import vn.com.cyretro.tms.viewcontroller.main.tasks.taskdetails.TaskChildComparator

/**
 * Sub-tasks in their saved order; the same ordering as the task detail screen.
 */
typealias TaskChildSortComparator = TaskChildComparator
