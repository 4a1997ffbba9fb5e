/*
 * Mutable holder pairing a nullable project id with a nullable position.
 */
package vn.com.cyretro.tms.entity

class FilterReportEntity(
    var projectId: Int? = null,
    var position: Int? = null
)
