package vn.com.cyretro.tms.entity.filter

class CreateDateFilterEntity(
    var from: String? = null,
    var to: String? = null,
)
