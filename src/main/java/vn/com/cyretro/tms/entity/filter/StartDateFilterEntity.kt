package vn.com.cyretro.tms.entity.filter

class StartDateFilterEntity(
    var from: String? = null,
    var to: String? = null,
)
