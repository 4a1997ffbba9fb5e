/*
 * Holds a page of items of type D plus an IsViewMore list.
 */
package vn.com.cyretro.tms.base.entity

class BaseListResponseApp<D>(
        var pageData: ArrayList<D>? = null,
        var IsViewMore: ArrayList<Any>? = null
)
