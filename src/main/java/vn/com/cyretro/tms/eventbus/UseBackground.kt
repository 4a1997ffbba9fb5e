package vn.com.cyretro.tms.eventbus

/**
 * thêm các sụ kiện liên quan đến ứng dụng
 * bật thay thế background
 */
class UseBackground(
    var isUseBackground: Boolean = false
)
