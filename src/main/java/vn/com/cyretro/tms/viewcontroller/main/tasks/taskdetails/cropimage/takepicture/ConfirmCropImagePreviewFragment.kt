/*
 * Shows a captured photo and lets the user crop it, keep it uncropped, or take it again. newBundle
 * packs the image as JSON with a navigate-screen code and task id, and getDataBundle unpacks them
 * into the three fields. initView sets the status bar, then calls getDataBundle, which loads the
 * picture with Glide, and initEvents, which wires the three buttons. Keeping or retaking the photo
 * posts an EventBus event for another screen and finishes the activity. Cropping hands the image
 * to CropImageFragment.
 */
package vn.com.cyretro.tms.viewcontroller.main.tasks.taskdetails.cropimage.takepicture

import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.widget.AppCompatImageView
import androidx.core.content.ContextCompat

import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition
import com.google.gson.Gson

import de.greenrobot.event.EventBus

import io.reactivex.disposables.CompositeDisposable

import vn.com.cyretro.tms.AloneFragmentActivity
import vn.com.cyretro.tms.R
import vn.com.cyretro.tms.base.fragment.BaseFragment
import vn.com.cyretro.tms.common.MISACommon
import vn.com.cyretro.tms.entity.enums.EnumCropByTypeScreen
import vn.com.cyretro.tms.entity.enums.EnumImageCropScreen
import vn.com.cyretro.tms.entity.files.FileModel
import vn.com.cyretro.tms.eventbus.EvenTakePictureDontCrop
import vn.com.cyretro.tms.eventbus.EventTakePictureAgain
import vn.com.cyretro.tms.viewcontroller.main.tasks.taskdetails.cropimage.CropImageFragment

class ConfirmCropImagePreviewFragment : BaseFragment<IConfirmCropImagePreview.IConfirmCropImagePreviewPresenter>(),
    IConfirmCropImagePreview.IConfirmCropImagePreviewView {
    companion object {
        /*Key nhận image_preview*/
        const val RECEIVE_IMAGE_PREVIEW_BY_CAMERA = "RECEIVE_IMAGE_PREVIEW_BY_CAMERA"

        /*Key chuyển block code sang screen khác*/
        const val RECEIVE_NAVIGATE_FROM_SCREEN_V2 = "RECEIVE_NAVIGATE_FROM_SCREEN"
        const val TASK_ID = "TASK_ID"

        /**
         * A null entity is written by Gson as the text "null". A null taskID is stored as 0, so a
         * call with no task id puts 0 under TASK_ID.
         */
        fun newBundle(entity: FileModel?, navigateScreen: Int, taskID: Int? = 0): Bundle {
            val bundle = Bundle()
            bundle.putString(RECEIVE_IMAGE_PREVIEW_BY_CAMERA, Gson().toJson(entity).toString())
            bundle.putInt(RECEIVE_NAVIGATE_FROM_SCREEN_V2, navigateScreen)
            bundle.putInt(TASK_ID, taskID ?: 0)
            return bundle
        }
    }

    /**
     * These fields are set only in getDataBundle and are read later by the click handlers.
     */
    private var mImages: FileModel? = null
    private var mNavigateScreen: Int? = null
    private var taskID: Int? = null

    private fun getDataBundle() {
        try {
            arguments?.let { bundle ->
                this.mImages = MISACommon.convertJsonToObject(
                    bundle.getString(RECEIVE_IMAGE_PREVIEW_BY_CAMERA) ?: "", FileModel::class.java
                )
                // Bundle.getInt returns 0 for a missing key. Once arguments exist, mNavigateScreen
                // and taskID are therefore non-null, and they stay null only when there are no
                // arguments.
                mNavigateScreen = bundle.getInt(RECEIVE_NAVIGATE_FROM_SCREEN_V2)
                taskID = bundle.getInt(TASK_ID)
            }
            // If the JSON did not parse, mImages is null and Glide is given a null path.
            Glide.with(this)
                .asBitmap()
                .load(mImages?.path)
                .into(object : CustomTarget<Bitmap>() {
                    override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
                        // The view is looked up when the bitmap arrives, not when the load starts.
                        requireView().findViewById<ImageView>(R.id.ivImagePreview).setImageBitmap(resource)
                    }

                    override fun onLoadCleared(placeholder: Drawable?) {

                    }
                })
        } catch (ex: Exception) {
            MISACommon.handleException(ex)
        }
    }

    private fun initEvents() {
        try {
            // MỞ MÀN HÌNH ĐỂ CẮT LẠI ẢNH
            requireView().findViewById<AppCompatImageView>(R.id.tvTakeConfirmCrop).setOnClickListener {
                MISACommon.disableView(it)
                navigateCropImageFragment()
            }
            // LẤY LUÔN ẢNH TRẢ VỀ TASK
            requireView().findViewById<TextView>(R.id.tvTakeDone).setOnClickListener {
                MISACommon.disableView(it)
                // The event is built only when taskID is non-null; otherwise post receives null.
                EventBus.getDefault().post(
                    taskID?.let { it1 -> EvenTakePictureDontCrop(mImages, mNavigateScreen, it1) }
                )
                // Finishing right after posting returns to the screen that receives
                // EvenTakePictureDontCrop.
                mActivity.finish()
            }
            // MỞ CAMERA CHỤP ĐI CHỤP LẠI ẢNH
            requireView().findViewById<TextView>(R.id.tvTakeAgain).setOnClickListener {
                MISACommon.disableView(it)
                openCamera()
            }
        } catch (ex: Exception) {
            MISACommon.handleException(ex)
        }
    }

    private fun navigateCropImageFragment() {
        try {
            // Inside an AloneFragmentActivity the crop screen is added to that same activity. From
            // any other host, a new AloneFragmentActivity is started with a bundle instead.
            if (activity is AloneFragmentActivity) {
                mImages?.let { image ->
                    val fragment = CropImageFragment.newInstance(
                        image, EnumCropByTypeScreen.FROM_CAMERA.type,
                        mNavigateScreen ?: EnumImageCropScreen.SCREEN_TASK_DETAIL.navigateScreen
                    )
                    // newInstance may return null, and in that case nothing is added.
                    fragment?.let {
                        (mActivity as? AloneFragmentActivity)?.addFragment(fragment)
                    }
                }
            } else {
                // A context is needed to start the new activity, so nothing happens once the
                // fragment is detached.
                context?.let {
                    mImages?.let { image ->
                        CropImageFragment.newBundle(
                            image, EnumCropByTypeScreen.FROM_CAMERA.type,
                            mNavigateScreen ?: EnumImageCropScreen.SCREEN_TASK_DETAIL.navigateScreen
                        )?.let { bundle ->
                            AloneFragmentActivity.with(it)
                                .parameters(bundle)
                                .start(CropImageFragment::class.java)
                        }
                    }
                }
            }
        } catch (ex: Exception) {
            MISACommon.handleException(ex)
        }
    }

    private fun openCamera() {
        try {
            // Only mNavigateScreen goes with the event. The current image is dropped when the
            // activity finishes.
            EventBus.getDefault().post(EventTakePictureAgain(mNavigateScreen))
            activity?.finish()
        } catch (ex: Exception) {
            MISACommon.handleException(ex)
        }
    }

    /**
     * getDataBundle must run before initEvents so the fields are filled when the buttons are used.
     */
    override fun initView(view: View) {
        try {
            val window = activity?.window
            window?.statusBarColor = ContextCompat.getColor(requireActivity(), R.color.bg_black)
            getDataBundle()
            initEvents()
        } catch (ex: Exception) {
            MISACommon.handleException(ex)
        }
    }

    /**
     * Each presenter gets its own new CompositeDisposable.
     */
    override fun getPresenter(): IConfirmCropImagePreview.IConfirmCropImagePreviewPresenter =
        ConfirmCropImagePreviewPresenter(this, CompositeDisposable())

    override fun getLayoutId() = R.layout.fragment_confirm_crop_image_preview
}
