package vn.com.cyretro.tms.common

import java.io.File

object EmptyUtils {

    /**
     * True when there is no such file or it holds no bytes.
     */
    fun isEmpty(file: File?): Boolean {
        return file == null || !file.exists() || file.length() == 0L
    }
}
