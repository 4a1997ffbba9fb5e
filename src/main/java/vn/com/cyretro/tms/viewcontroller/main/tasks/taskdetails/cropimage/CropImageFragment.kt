/*
 * Shows an image in a crop view, lets the user rotate and crop it, and reports the cropped file to
 * the screen that opened it. Input arrives either through newInstance, which sets the fields
 * directly, or through the Bundle built by newBundle, which getDataBundle reads in initView. The
 * data must be loaded before setCropImageView runs, because the type-screen value decides whether
 * the picture comes from a server link or a local path. On confirm, the crop is written to a new
 * file and posted on EventBus as an event class chosen by the navigate-from value. The host
 * activity is then finished.
 */
package vn.com.cyretro.tms.viewcontroller.main.tasks.taskdetails.cropimage

import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.Bundle
import android.view.View
import androidx.core.content.ContextCompat
import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition
import com.google.gson.Gson
import de.greenrobot.event.EventBus
import io.reactivex.disposables.CompositeDisposable
import java.io.File
import java.util.UUID
import kotlinx.android.synthetic.main.fragment_crop_image.*
import vn.com.cyretro.tms.R
import vn.com.cyretro.tms.base.fragment.BaseFragment
import vn.com.cyretro.tms.common.MISACommon
import vn.com.cyretro.tms.entity.enums.EnumCropByTypeScreen
import vn.com.cyretro.tms.entity.enums.EnumImageCropScreen
import vn.com.cyretro.tms.entity.files.EFileType
import vn.com.cyretro.tms.entity.files.FileModel
import vn.com.cyretro.tms.eventbus.EvenCropImageSuccess
import vn.com.cyretro.tms.eventbus.EventCropImageByAddTaskScreen
import vn.com.cyretro.tms.eventbus.EventCropImageByApprovalRequestScreen
import vn.com.cyretro.tms.viewcontroller.main.tasks.taskdetails.cropimage.ICropImage.ICropImagePresenter
import vn.com.cyretro.tms.viewcontroller.main.tasks.taskdetails.cropimage.ICropImage.IICropImageView
import vn.com.cyretro.tms.viewcontroller.viewimagefulls.ViewImageFullActivity

class CropImageFragment : BaseFragment<ICropImagePresenter>(), IICropImageView {
    /**
     * Khai bao Bien
     */
    private var mImages: FileModel? = null
    /**
     * Picks which EventBus event class carries the crop result in onCropImage.
     */
    private var mNavigateFromScreen: Int? = null
    /**
     * Output file for the crop; it is assigned just before croppedImageAsync and read later by the
     * completion listener.
     */
    private var mCropImageFile: File? = null
    /**
     * Defaults to 1 until newInstance or the arguments set it; compared with EnumCropByTypeScreen
     * types to choose the image source and the cancel behaviour.
     */
    private var mTypeScreen: Int = 1

    override fun getPresenter(): ICropImagePresenter {
        return CropImagePresenter(this, CompositeDisposable())
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_crop_image
    }

    override fun initView(view: View) {
        try {
            activity?.window?.statusBarColor = ContextCompat.getColor(requireContext(), R.color.bg_black)
            // Must run first, because setCropImageView and the click handlers read the fields it
            // fills.
            getDataBundle()
            setCropImageView()
            initEvents()
        } catch (e: Exception) {
            MISACommon.handleException(e)
        }
    }

    /**
     * Lấy Dữ liệu truyền qua
     */
    private fun getDataBundle() {
        try {
            // When arguments exist they overwrite fields set by newInstance, and a missing int key
            // reads as 0 under Bundle.getInt.
            arguments?.let {
                mImages = MISACommon.convertJsonToObject(it.getString(RECEIVE_IMAGE_CROP) ?: "", FileModel::class.java)
                mTypeScreen = it.getInt(RECEIVE_TYPE_SCREEN)
                mNavigateFromScreen = it.getInt(RECEIVE_NAVIGATE_SCREEN)
            }
        } catch (e: Exception) {
            MISACommon.handleException(e)
        }
    }


    /**
     *  Xu ly cac su kien  Click
     */

    private fun initEvents() {
        try {
            ivImageRotate.setOnClickListener { view ->
                MISACommon.disableView(view)
                processImageRotate()
            }

            tvCancelCrop.setOnClickListener { view ->
                MISACommon.disableView(view)
                // Inside ViewImageFullActivity the fragment is always popped. Elsewhere only the
                // camera flow pops it, and every other type closes the whole activity.
                if (activity !is ViewImageFullActivity) {
                    when (mTypeScreen) {
                        EnumCropByTypeScreen.FROM_CAMERA.type -> mActivity.mNavigator.popFragment()
                        else -> {
                            activity?.finish()
                        }
                    }
                } else {
                    mActivity.mNavigator.popFragment()
                }
            }

            tvCropConfirm.setOnClickListener { view ->
                MISACommon.disableView(view)
                onCropImage()
            }
        } catch (e: Exception) {
            MISACommon.handleException(e)
        }
    }

    /**
     * Ham xu ly khi nhan nut Check
     */
    private fun onCropImage() {
        try {
            val fileModel = FileModel()
            // The listener is registered before croppedImageAsync starts, so the completion result
            // has somewhere to go.
            ivCropImage.setOnCropImageCompleteListener { _, result ->
                if (result.isSuccessful) {
                    // A random UUID gives each crop a distinct file name, while path and file
                    // point at mCropImageFile.
                    fileModel.fileName = "${UUID.randomUUID()}.jpg"
                    fileModel.path = mCropImageFile?.absolutePath
                    fileModel.fileType = EFileType.CAMERA_IMAGE.code
                    fileModel.file = mCropImageFile
                    // If the navigate-from value matches none of these screens, no event is posted
                    // but the activity below is still finished.
                    when (mNavigateFromScreen) {
                        EnumImageCropScreen.SCREEN_TASK_DETAIL.navigateScreen, EnumImageCropScreen.SCREEN_IMAGE_PREVIEW.navigateScreen -> {
                            EventBus.getDefault().post(EvenCropImageSuccess(arrayListOf(fileModel), mTypeScreen))
                        }
                        EnumImageCropScreen.SCREEN_ADD_TASK.navigateScreen -> {
                            EventBus.getDefault().post(EventCropImageByAddTaskScreen(arrayListOf(fileModel), mTypeScreen))
                        }
                        EnumImageCropScreen.SCREEN_APPROVAL_REQUEST.navigateScreen -> {
                            EventBus.getDefault().post(EventCropImageByApprovalRequestScreen(arrayListOf(fileModel), mTypeScreen))
                        }
                    }
                    mActivity.finish()
                }
            }
            // Assigned before the async crop, so the listener above reads the same file the crop
            // writes to.
            mCropImageFile = MISACommon.getImageUrlPng()
            ivCropImage.croppedImageAsync(customOutputUri = mCropImageFile?.let { Uri.fromFile(it) })
        } catch (e: Exception) {
            MISACommon.handleException(e)
        }
    }


    /**
     * Xu ly anh quay
     */
    private fun processImageRotate() {
        try {
            // Each tap turns the image a further 90 degrees, so four taps bring it back to the
            // start.
            ivCropImage.rotateImage(90)
        } catch (e: Exception) {
            MISACommon.handleException(e)
        }
    }

    /**
     * Ham set  anh vao Crop
     */

    private fun setCropImageView() {
        try {
            when (mTypeScreen) {
                EnumCropByTypeScreen.FROM_IMAGE_DETAIL.type -> {
                    // Without a fileId nothing is loaded and the crop view stays empty.
                    mImages?.fileId?.let { setImageToCrop(MISACommon.getLinkImageFull(it)) }
                }
                EnumCropByTypeScreen.FROM_GALLERY.type -> {
                    // Gallery and camera both load from the local path stored in the FileModel.
                    setImageToCrop("${mImages?.path}")
                }
                EnumCropByTypeScreen.FROM_CAMERA.type -> {
                    setImageToCrop("${mImages?.path}")
                }
            }
        } catch (e: Exception) {
            MISACommon.handleException(e)
        }
    }


    /**
     * Ham set anh vao Crop Anh
     */
    private fun setImageToCrop(uri: String) {
        try {
            Glide.with(this)
                .asBitmap()
                .load(uri)
                .into(object : CustomTarget<Bitmap>() {
                    override fun onLoadCleared(placeholder: Drawable?) {}

                    override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
                        // Scales to a fixed width of 1016 px and keeps the aspect ratio using
                        // integer math. For example, 2032x1524 gives 1016x762, and 3000x4000 gives
                        // 1016x1354.
                        val out = Bitmap.createScaledBitmap(
                            resource,
                            1016,
                            resource.height * 1016 / resource.width,
                            true
                        )
                        ivCropImage.setImageBitmap(out)
                    }
                })
        } catch (e: Exception) {
            MISACommon.handleException(e)
        }
    }

    companion object {
        const val RECEIVE_IMAGE_CROP = "RECEIVE_IMAGE_CROP"
        const val RECEIVE_TYPE_SCREEN = "RECEIVE_TYPE_SCREEN"
        const val RECEIVE_NAVIGATE_SCREEN = "RECEIVE_NAVIGATE_SCREEN"

        /**
         * Sets fields directly rather than through arguments; getDataBundle keeps these values
         * only while arguments stay null.
         */
        fun newInstance(image: FileModel, typeScreen: Int, navigateFromScreen: Int): CropImageFragment {
            val cropImageFragment = CropImageFragment()
            cropImageFragment.mImages = image
            cropImageFragment.mTypeScreen = typeScreen
            cropImageFragment.mNavigateFromScreen = navigateFromScreen
            return cropImageFragment
        }

        /**
         * Serialises the FileModel with Gson under the same keys getDataBundle reads, so the two
         * must stay in step.
         */
        fun newBundle(entity: FileModel, typeScreen: Int, navigateFromScreen: Int): Bundle {
            val bundle = Bundle()
            bundle.putString(RECEIVE_IMAGE_CROP, Gson().toJson(entity))
            bundle.putInt(RECEIVE_TYPE_SCREEN, typeScreen)
            bundle.putInt(RECEIVE_NAVIGATE_SCREEN, navigateFromScreen)
            return bundle
        }
    }


}
