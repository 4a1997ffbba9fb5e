/*
 * Carries a Project that the no-argument constructor leaves null and the one-argument constructor
 * sets.
 */
package vn.com.cyretro.tms.eventbus

import vn.com.cyretro.tms.entity.project.Project

class ReloadProjectEvent() {
    var response : Project? = null
    constructor(response: Project) : this() {
        this@ReloadProjectEvent.response = response
    }
}
