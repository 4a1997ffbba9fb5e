/*
 * Holds one mutable show-all flag that defaults to false.
 */
package vn.com.cyretro.tms.viewcontroller.main.overview.adapter

class ObjectShowAll (
    var isShowAll:Boolean = false
)
