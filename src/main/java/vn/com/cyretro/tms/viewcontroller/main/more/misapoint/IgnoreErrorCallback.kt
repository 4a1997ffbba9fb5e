package vn.com.cyretro.tms.viewcontroller.main.more.misapoint

import vn.com.cyretro.misapoint.data.ErrorObject

/**
 * Lỗi trả về từ gọi hàm API
 * Ở đây đều không xử lý cả
 */
val IgnoreErrorCallback = { error: ErrorObject ->

}
