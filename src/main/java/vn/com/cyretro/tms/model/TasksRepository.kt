package vn.com.cyretro.tms.model

import vn.com.cyretro.tms.common.MISACommon
import vn.com.cyretro.tms.entity.department.DataDepartmentEntity

/**
 * Task data that screens load outside their own presenters.
 */
object TasksRepository {

    /**
     * The departments with the projects the current user may add tasks to. A failed call hands
     * null to the consumer, so the caller can end its loading state.
     */
    fun getProjectOfCurrentUser(consumer: (ArrayList<DataDepartmentEntity>?) -> Unit) {
        MISACommon.getProjectOfUser({ consumer(it) }, { consumer(null) }, null)
    }
}
