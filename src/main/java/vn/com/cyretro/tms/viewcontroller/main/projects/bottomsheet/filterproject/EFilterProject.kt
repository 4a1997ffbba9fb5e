package vn.com.cyretro.tms.viewcontroller.main.projects.bottomsheet.filterproject

import vn.com.cyretro.tms.R

/**
 * The two filters of the project list: by project team and by project status.
 */
enum class EFilterProject(val textId: Int) {
    PROJECT_TEAM(R.string.filter_project_team),
    STATUS_PROJECT(R.string.status_project)
}
