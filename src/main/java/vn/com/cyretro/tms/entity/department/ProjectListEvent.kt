/*
 * Holds a nullable list of projects passed along as one object.
 */
package vn.com.cyretro.tms.entity.department

import vn.com.cyretro.tms.entity.project.Project

data class ProjectListEvent(
    var listProject: ArrayList<Project>? = null
)
