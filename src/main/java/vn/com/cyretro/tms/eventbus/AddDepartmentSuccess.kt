/*
 * Wraps one DataDepartmentEntity in a mutable property and performs no work.
 */
package vn.com.cyretro.tms.eventbus

import vn.com.cyretro.tms.entity.department.DataDepartmentEntity

class AddDepartmentSuccess(var entity: DataDepartmentEntity)
