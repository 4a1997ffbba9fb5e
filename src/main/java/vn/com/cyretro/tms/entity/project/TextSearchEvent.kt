/*
 * Carries a search text, which is null when built without one.
 */
package vn.com.cyretro.tms.entity.project

class TextSearchEvent(
    val text: String? = null,
)
