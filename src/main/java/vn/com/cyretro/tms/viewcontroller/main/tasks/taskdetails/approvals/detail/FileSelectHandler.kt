/*
 * Lets a callback taking a nullable FileModel be handled by onFileSelected, which invoke calls
 * directly. The companion exposes one shared instance to Java as a static field.
 */
package vn.com.cyretro.tms.viewcontroller.main.tasks.taskdetails.approvals.detail

import vn.com.cyretro.tms.entity.files.FileModel

class FileSelectHandler : Function1<FileModel?, Unit> {
    override fun invoke(fileModel: FileModel?) {
        onFileSelected(fileModel)
    }
    fun onFileSelected(model: FileModel?) {}

    companion object {
        @JvmField
        val instance = FileSelectHandler()
    }
}
