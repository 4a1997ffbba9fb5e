/*
 * Pairs a required Project with its required list of KanbansItem; both can be reassigned.
 */
package vn.com.cyretro.tms.eventbus

import vn.com.cyretro.tms.entity.kanban.KanbansItem
import vn.com.cyretro.tms.entity.project.Project

class ProjectKanbanEvent(var project: Project,
                         var listKanBan: List<KanbansItem>) {

}
