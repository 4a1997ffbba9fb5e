/*
 * Routes a tap in the upload bottom sheet to one of the fragment's signature-file flows. The
 * item's value is mapped to a document, camera or picture choice, and the sheet is dismissed
 * before the fragment starts that flow.
 */
package vn.com.cyretro.tms.viewcontroller.main.tasks.taskdetails

import vn.com.cyretro.tms.base.adapter.BaseRecyclerViewAdapter
import vn.com.cyretro.tms.common.CommonEnums
import vn.com.cyretro.tms.customview.bottomsheet.BottomSheetUpload
import vn.com.cyretro.tms.customview.bottomsheet.BottomsheetItem

internal class BottomSheetUploadFileSignListener(
    private val bottomSheetUploadFile: BottomSheetUpload,
    private val fragment: TaskDetailFragment
) : BaseRecyclerViewAdapter.IViewDetailListener<BottomsheetItem> {

    override fun onViewDetail(entity: BottomsheetItem, position: Int) {
        // A value that maps to any other type is ignored, and the sheet stays open.
        when (CommonEnums.BottomSheetAddDocument.getType(entity.value)) {
            CommonEnums.BottomSheetAddDocument.DOCUMENT -> {
                bottomSheetUploadFile.dismiss()
                fragment.showChooseAttachFileSign()
            }
            CommonEnums.BottomSheetAddDocument.CAMERA -> {
                bottomSheetUploadFile.dismiss()
                fragment.showCameraUploadSign()
            }
            CommonEnums.BottomSheetAddDocument.PICTURE -> {
                bottomSheetUploadFile.dismiss()
                fragment.showChooseImageUploadSign()
            }
            else -> {
            }
        }
    }
}
