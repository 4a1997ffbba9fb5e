package vn.com.cyretro.tms.customview.chipview.model

/**
 * One chip of a ChipsInput: the text shown and optional extra information kept with it.
 */
data class Chip(val label: String, val info: String? = null)
