package vn.com.cyretro.tms.viewcontroller.main.tasks.taskdetails.electronicsign.uploaddocument

import vn.com.cyretro.tms.base.adapter.BaseRecyclerViewAdapter
import vn.com.cyretro.tms.common.CommonEnums
import vn.com.cyretro.tms.customview.bottomsheet.BottomSheetUpload
import vn.com.cyretro.tms.customview.bottomsheet.BottomsheetItem

/**
 * Choice made in the "add document" sheet of the upload screen: the sheet closes, then the
 * camera, the picture picker or the file picker opens.
 */
internal class ViewDetailListener(
    private val bottomSheet: BottomSheetUpload,
    private val fragment: UploadSignDocumentFragment
) : BaseRecyclerViewAdapter.IViewDetailListener<BottomsheetItem> {

    override fun onViewDetail(entity: BottomsheetItem, position: Int) {
        when (CommonEnums.BottomSheetAddDocument.getType(entity.value)) {
            CommonEnums.BottomSheetAddDocument.CAMERA -> {
                bottomSheet.dismiss()
                fragment.showCameraUploadSign()
            }
            CommonEnums.BottomSheetAddDocument.PICTURE -> {
                bottomSheet.dismiss()
                fragment.showChooseImageUploadSign()
            }
            CommonEnums.BottomSheetAddDocument.DOCUMENT -> {
                bottomSheet.dismiss()
                fragment.showChooseAttachFileSign()
            }
            else -> {
            }
        }
    }
}
