package vn.com.cyretro.tms.viewcontroller.main.tasks.taskdetails.adapters

import vn.com.cyretro.tms.customview.recyclerviews.ExtRecyclerViewAdapter

/**
 * The plain row holder of ExtRecyclerViewAdapter lists, under the name the list adapters import.
 * It is the adapter's own nested holder, so the name means the same class both in an adapter's
 * supertype list and inside its body.
 */
typealias ViewHolder = ExtRecyclerViewAdapter.ViewHolder
