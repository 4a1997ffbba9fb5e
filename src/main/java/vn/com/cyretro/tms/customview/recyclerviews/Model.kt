/*
 * Base row model, and viewType is a transient field that Java serialization skips.
 */
package vn.com.cyretro.tms.customview.recyclerviews

open class Model(@field:Transient var viewType: Int = ViewTypeEnum.CONTENT.code)
