package vn.com.cyretro.tms.eventbus

import vn.com.cyretro.tms.entity.project.Project

/**
 * Posted when a project was edited.
 */
class OnEditProjectEvent(private val project: Project?) {
    fun getProject(): Project? = project
}
