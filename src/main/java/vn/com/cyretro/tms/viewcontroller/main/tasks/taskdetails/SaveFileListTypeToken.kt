package vn.com.cyretro.tms.viewcontroller.main.tasks.taskdetails

import com.google.gson.reflect.TypeToken
import vn.com.cyretro.tms.entity.uploadfile.SaveFileObject

/**
 * Lớp dùng để chuyển đổi giữa list và string file
 */
class SaveFileListTypeToken : TypeToken<java.util.ArrayList<SaveFileObject>>() {
}
