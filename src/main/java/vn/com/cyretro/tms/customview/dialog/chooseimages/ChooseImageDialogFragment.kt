/*
 * Shows a full-screen bottom sheet that lets the user pick photos and videos from device storage,
 * grouped into albums by folder, and hands the chosen list back through a callback. The caller
 * builds it with newInstance, which stores any existing selection as JSON plus the chooser type,
 * crop mode and target screen in the arguments. When the view is created, the saved selection is
 * parsed first, then MediaStore is scanned so that already chosen files reuse the same objects,
 * then the grid and album list are wired. Every tap updates selectedImages and then refreshes the
 * Done icon, camera button and crop/select bar.
 */
package vn.com.cyretro.tms.customview.dialog.chooseimages

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.provider.MediaStore
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast

import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import androidx.core.os.bundleOf
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager

import butterknife.OnClick

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

import java.io.File

import kotlinx.android.synthetic.main.dialog_fragment_choose_image.*

import vn.com.cyretro.tms.AloneFragmentActivity
import vn.com.cyretro.tms.R
import vn.com.cyretro.tms.base.BaseFullScreenBottomSheetDialogFragment
import vn.com.cyretro.tms.common.MISACommon
import vn.com.cyretro.tms.common.Navigator
import vn.com.cyretro.tms.customview.CustomToolbar
import vn.com.cyretro.tms.customview.MisaToast
import vn.com.cyretro.tms.customview.chipview.chipslayoutmanager.util.log.Log
import vn.com.cyretro.tms.customview.dialog.chooseimages.adapters.ChooseAlbumAdapter
import vn.com.cyretro.tms.customview.dialog.chooseimages.adapters.ChooseImageAdapter
import vn.com.cyretro.tms.customview.dialog.chooseimages.adapters.EChooseImageType
import vn.com.cyretro.tms.customview.recyclerviews.ExtRecyclerView
import vn.com.cyretro.tms.entity.enums.EnumCropByTypeScreen
import vn.com.cyretro.tms.entity.enums.EnumEnableCropImage
import vn.com.cyretro.tms.entity.enums.EnumImageCropScreen
import vn.com.cyretro.tms.entity.files.AlbumModel
import vn.com.cyretro.tms.entity.files.EFileType
import vn.com.cyretro.tms.entity.files.FileModel
import vn.com.cyretro.tms.viewcontroller.main.tasks.taskdetails.cropimage.CropImageFragment

/**
 * Bottom sheet holding the image/video grid, an album overlay (clChooseAlbum) and a crop/select
 * bar; the unchecked cast it suppresses is the grouped list cast to ArrayList when building
 * albums.
 */
@Suppress("UNCHECKED_CAST")
class ChooseImageDialogFragment : BaseFullScreenBottomSheetDialogFragment() {

    /**
     * Both recycler views are bound in onCreateView and must not be touched before it.
     */
    lateinit var rvMultiImage: ExtRecyclerView<FileModel, ChooseImageAdapter.ViewHolder>
    lateinit var rvAlbum: ExtRecyclerView<AlbumModel, ChooseAlbumAdapter.ViewHolder>
    /**
     * Receives selectedImages when Done or the select button is pressed; set only through
     * setDoneConsumer, not through the arguments.
     */
    private var doneConsumer: ((images:ArrayList<FileModel>) -> Unit)? = null
    private var albumModels: ArrayList<AlbumModel>? = null
    private var selectedAlbum: AlbumModel? = null
    /**
     * Selection in the order it was picked; for multiple choice, orderNumber on each image or
     * video entry mirrors its 1-based place in this list.
     */
    private var selectedImages: ArrayList<FileModel> = arrayListOf()
    private var mNavigateScreen: Int? = null
    private var mCropImageEnable: Int? = null
    private lateinit var mNavigator: Navigator
    /**
     * File the camera is asked to write to; set in onClickCamera and read back in
     * onActivityResult.
     */
    private var imageFile: File? = null
    private var isMultipleSelected: Boolean = false
    private var mTypeChooser = EChooseImageType.MULTIPLE

    companion object {
        const val NUMBER_COLUMN_PHONE = 3
        const val NUMBER_COLUMN_TABLET = 4
        const val IMAGES_ARG = "IMAGES_ARG"
        const val TYPE_ARG = "TYPE_ARG"
        const val CROP_ARG = "CROP_ARG"
        const val SCREEN_ARG = "SCREEN_ARG"
        /**
         * Builds the dialog; the fields set here are also read back from the arguments in
         * onCreate, so they survive the fragment being recreated by the system.
         */
        fun newInstance(
            images: ArrayList<FileModel>,
            typeChooser :EChooseImageType = EChooseImageType.MULTIPLE,
            cropEnable: Int? = null,
            navigateScreen: Int? = null
        ): ChooseImageDialogFragment {
            val fragment = ChooseImageDialogFragment()
            // The selection goes into the arguments bundle as JSON, together with typeChooser,
            // cropEnable and navigateScreen.
            fragment.arguments = bundleOf(
                IMAGES_ARG to Gson().toJson(images),
                TYPE_ARG to typeChooser.name,
                CROP_ARG to cropEnable,
                SCREEN_ARG to navigateScreen
            )
            fragment.mTypeChooser = typeChooser
            fragment.mCropImageEnable = cropEnable
            fragment.mNavigateScreen = navigateScreen
            return fragment
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Reloads chooser type, crop mode and target screen from the arguments; a missing TYPE_ARG
        // keeps the MULTIPLE default.
        arguments?.let { args ->
            args.getString(TYPE_ARG)?.let { mTypeChooser = EChooseImageType.valueOf(it) }
            mCropImageEnable = args.get(CROP_ARG) as Int?
            mNavigateScreen = args.get(SCREEN_ARG) as Int?
        }
        setStyle(
            STYLE_NORMAL,
            R.style.BottomSheetDialog
        )
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = LayoutInflater.from(context)
            .inflate(R.layout.dialog_fragment_choose_image, container, false)
        rvMultiImage = view.findViewById(R.id.rvImage)
        rvAlbum = view.findViewById(R.id.rvAlbum)
        // Created here so it exists before any click handler can use it.
        mNavigator = Navigator(this)
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Order matters: the selection must be parsed before the scan so scanned paths can be
        // matched to it, and the scan must finish before initViews reads albumModels and
        // selectedAlbum.
        initData()
        getAllImageAndVideo()
        initViews()
        setVisibleButtonDone()
    }

    /**
     * Turns the JSON selection from the arguments back into the list and numbers only the image
     * entries 1, 2, 3, ... in list order; video entries keep their stored orderNumber.
     */
    private fun initData() {
        selectedImages = Gson().fromJson(arguments?.getString(IMAGES_ARG),object : TypeToken<ArrayList<FileModel?>>(){}.type)
        var index = 0
        selectedImages.forEach {
            if(it?.fileType==EFileType.IMAGE.code){
                index++
                it.orderNumber = index
            }
        }

    }
    /**
     * Wires the header, grid, album overlay and the crop/select bar; relies on getAllImageAndVideo
     * having already chosen selectedAlbum.
     */
    private fun initViews() {
        hvChooseImage.setVisibilityTvRight(View.GONE)
        hvChooseImage.setOnClickListener(object : CustomToolbar.OnClickListener{
            override fun actionClickLeft() {
               dismissAllowingStateLoss()
            }

            override fun actionClickTextRight() {
                onClickDone()
            }
        })
        hvChooseImage.findViewById<AppCompatTextView>(R.id.tvTitle).setTextColor(ContextCompat.getColor(requireContext(),R.color.textBlack))
        hvChooseImage.findViewById<AppCompatTextView>(R.id.tvChoose).setTextColor(ContextCompat.getColor(requireContext(),R.color.textBlack))
        hvChooseImage.findViewById<AppCompatImageView>(R.id.ivDropDown).setColorFilter(ContextCompat.getColor(requireContext(),R.color.textBlack))
        hvChooseImage.findViewById<AppCompatImageView>(R.id.ivLeft).setColorFilter(Color.parseColor("#666666"))
        hvChooseImage.findViewById<AppCompatImageView>(R.id.ivRight).visibility=View.VISIBLE
        hvChooseImage.findViewById<AppCompatTextView>(R.id.tvChoose).text = selectedAlbum?.name
        // Tapping the album name opens the album overlay; the album toolbar buttons or picking an
        // album hide it again.
        hvChooseImage.findViewById<AppCompatTextView>(R.id.tvChoose).setOnClickListener {
            clChooseAlbum.visibility = View.VISIBLE
        }
        // Grid has 4 columns on tablets and 3 on phones; the same number is passed to the adapter.
        val numberColumnImage = if(MISACommon.isTablet(requireContext())) NUMBER_COLUMN_TABLET else NUMBER_COLUMN_PHONE
        val chooseImageAdapter = ChooseImageAdapter(requireContext(),null,numberColumnImage){ data, position ->
            this.onClickImage(data,position)
        }.apply {
            this.typeChooser = mTypeChooser
        }
        rvMultiImage.setLayoutManager(GridLayoutManager(requireContext(), numberColumnImage))
            .setAdapter(chooseImageAdapter).build()
        // Grid starts with the first album, which after sorting is the one holding the most files.
        rvMultiImage.adapter.setItems(selectedAlbum?.images)
        hvChooseAlbum.setOnClickListener(object : CustomToolbar.OnClickListener{
            override fun actionClickChooseOption() {
                clChooseAlbum.visibility = View.INVISIBLE
            }

            override fun actionClickLeft() {
                clChooseAlbum.visibility = View.INVISIBLE
            }
        })
        hvChooseAlbum.findViewById<AppCompatTextView>(R.id.tvTitle).text = selectedAlbum?.name
        // Picking an album closes the overlay before the grid is refilled in onChooseAlbum.
        rvAlbum.setLayoutManager(LinearLayoutManager(requireContext())).setAdapter(ChooseAlbumAdapter(requireContext(), albumModels){ data, position ->
            clChooseAlbum.visibility = View.INVISIBLE
            onChooseAlbum(data)
        }).build()
        tvSelectedImage.setOnClickListener {
            // The button is disabled at once so a fast second tap does not run the action twice.
            MISACommon.disableView(it)
            onClickDone()
        }
        tvCropImage.setOnClickListener {
            MISACommon.disableView(it)
            navigateCropImageFragment()
        }
        // Sets the crop/select bar for the selection restored from the arguments.
        setVisibleEditAndSelectImage()
}

    /**
     * Opens the crop screen in its own activity for the most recently chosen item; with no target
     * screen given, SCREEN_TASK_DETAIL is used.
     */
    private fun navigateCropImageFragment() {
        try {
            if (selectedImages.isNotEmpty()) {
                val lastItem = selectedImages.last()
                if (lastItem != null) {
                    context?.let {
                        AloneFragmentActivity.with(it)
                            .parameters(
                                CropImageFragment.newBundle(
                                    lastItem,
                                    EnumCropByTypeScreen.FROM_GALLERY.type,
                                    mNavigateScreen
                                        ?: EnumImageCropScreen.SCREEN_TASK_DETAIL.navigateScreen
                                )
                            )
                            .start(CropImageFragment::class.java)
                    }
                }
            }
        } catch (ex: Exception) {
            MISACommon.handleException(ex)
        }
    }


    /**
     * Moves the selected flag from the old album to the new one, updates both titles and swaps the
     * grid's items.
     */
    private fun onChooseAlbum(data: AlbumModel?) {
        selectedAlbum?.isSelected = false
        data?.isSelected = true
        selectedAlbum = data
        rvAlbum.notifyDataSetChanged()
        hvChooseImage.findViewById<AppCompatTextView>(R.id.tvChoose).text = data?.name
        hvChooseAlbum.findViewById<AppCompatTextView>(R.id.tvTitle).text = data?.name
        // In single mode the one chosen file is marked again by matching fileName in the new
        // album, so it shows as selected there.
        if(mTypeChooser == EChooseImageType.SINGLE){
            if(selectedImages.size>0){
                data?.images?.forEach {
                    it?.isSelected = it?.fileName?.equals(selectedImages[0]?.fileName) == true
                }
            }
        }
        rvMultiImage.adapter.setItems(data?.images)
    }

    @SuppressLint("SuspiciousIndentation")
    private fun onClickImage(data: FileModel, position: Int) {
        if(mTypeChooser == EChooseImageType.MULTIPLE){
            if (data.orderNumber > 0) {
                data.orderNumber = -1
                data.isSelected = false
                selectedImages.remove(data)
                // Renumbers the remaining images and videos in selection order, e.g. picks A=1,
                // B=2, C=3 and removing B leaves A=1, C=2.
                var index = 0
                selectedImages.forEach {
                    if((it?.fileType == EFileType.IMAGE.code)||(it?.fileType == EFileType.VIDEO.code)){
                        index++
                        it?.orderNumber = index
                    }
                }
                // Whole grid is refreshed because any item's number may have changed.
                rvMultiImage.notifyDataSetChanged()
            } else if (selectedImages.size >= 40) {
                MisaToast(
                    context = requireContext(),
                    message = String.format(
                        getString(R.string.add_image_exceed),
                        40
                    ),
                    duration = Toast.LENGTH_SHORT
                ).show()
            } else {
                // video chỉ được chọn khi <= 25MB
                var isValid = true
                if (data.fileType == EFileType.VIDEO.code) {
                    // Integer division of bytes, so a 26,214,400-byte video gives 25 and is
                    // accepted, while 27,262,976 bytes gives 26 and is rejected; a null size skips
                    // the check.
                    val lengthInMb = data.fileSize?.let { it/1024/1024 }
                    if(lengthInMb != null && lengthInMb > 25){
                        isValid = false
                        MisaToast(
                            context = requireContext(),
                            message = getString(R.string.request_maxsize_video_upload),
                            duration = Toast.LENGTH_SHORT
                        ).show()
                    }
                }
                if (isValid) {
                    selectedImages.add(data)
                    // The new item's number is the count of chosen images/videos whose orderNumber
                    // is above -1, plus one; e.g. with picks numbered 1 and 2 and the tapped item
                    // still at -1 from an earlier removal, the count is 2 and it gets 3.
                    data.orderNumber = selectedImages.filter {
                        it?.fileType == EFileType.IMAGE.code || it?.fileType == EFileType.VIDEO.code
                    }.count {
                        return@count (it?.orderNumber ?: 0) > -1
                    } + 1
                    data.isSelected = true
                    // Only the tapped cell is redrawn, since adding changes no other number.
                    rvMultiImage.adapter.notifyItemChanged(position)
                }
            }
        }else{
            selectedImages.clear()
            // Clears the flag on every item in the grid, not just the previously chosen one,
            // before marking the tapped item.
            rvMultiImage.adapter.items?.forEach {
                it?.isSelected = false
            }
            data.isSelected = true
            selectedImages.add(data)
            rvMultiImage.adapter.notifyDataSetChanged()
        }
        setVisibleButtonDone()
        // After any tap the camera button is hidden.
        setVisibleButtonCapture()
        setVisibleEditAndSelectImage()
    }

    /**
     * Shows or hides the bar with crop and select buttons. When the crop mode is IMAGE_NO_COMMENT
     * or APPROVAL_TASK, crop is offered only for exactly one chosen image; in any other mode crop
     * stays hidden and select shows whenever an image or video is chosen. An empty selection hides
     * the whole bar.
     */
    private fun setVisibleEditAndSelectImage() {
        try {
            var isVisibleSelectedImage =
                mCropImageEnable == EnumEnableCropImage.IMAGE_NO_COMMENT.type ||
                        mCropImageEnable == EnumEnableCropImage.APPROVAL_TASK.type
            if (isVisibleSelectedImage) {
                when {
                    selectedImages.isNotEmpty() -> {
                        // visible edit and select image
                        llCropOrSelectImage.visibility = View.VISIBLE
                        when {
                            // nếu có > 1 image hoặc 1 video trở lên -> disable edit
                            selectedImages.count {
                                it?.fileType == EFileType.IMAGE.code || it?.fileType == EFileType.VIDEO.code
                            } > 1 ||

                                    //nếu seleted 1 file là video thì disable button edit
                                    selectedImages.count {
                                        it?.fileType == EFileType.IMAGE.code || it?.fileType == EFileType.VIDEO.code
                                    } == 1 && selectedImages.filter {
                                it?.fileType == EFileType.IMAGE.code || it?.fileType == EFileType.VIDEO.code
                            }[0]?.fileType == EFileType.VIDEO.code -> {
                                tvCropImage.visibility = View.GONE
                                tvSelectedImage.visibility = View.VISIBLE
                            }
                            else -> {
                                tvCropImage.visibility = View.VISIBLE
                                tvSelectedImage.visibility = View.VISIBLE
                            }
                        }
                    }
                    else -> {
                        llCropOrSelectImage.visibility = View.GONE
                    }
                }
            } else {
                when {
                    selectedImages.isNotEmpty() -> {
                        llCropOrSelectImage.visibility = View.VISIBLE
                        tvCropImage.visibility = View.GONE
                        when {
                            // nếu có file thì hiển thị nút select
                            selectedImages.count {
                                it?.fileType == EFileType.IMAGE.code || it?.fileType == EFileType.VIDEO.code
                            } > 0 -> {
                                tvSelectedImage.visibility = View.VISIBLE
                            }
                            else -> {
                                tvSelectedImage.visibility = View.GONE
                            }
                        }
                    }
                    else -> {
                        llCropOrSelectImage.visibility = View.GONE
                    }
                }
            }
        } catch (ex: Exception) {
            MISACommon.handleException(ex)
        }
    }

    @SuppressLint("Range")
    fun getAllImageAndVideo() {
        val images = mutableListOf<FileModel>()
        val projection = arrayOf(
            MediaStore.Images.Media.DATA,
            MediaStore.Images.Media.DATE_MODIFIED,
            MediaStore.Images.Media.DATE_ADDED,
            MediaStore.Images.Media.BUCKET_DISPLAY_NAME,
            MediaStore.Images.Media.DISPLAY_NAME
        )
        val orderBy = "${MediaStore.Images.Media.DATE_ADDED} DESC"
        val cursor = requireActivity().contentResolver.query(
            MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
            projection,
            null,
            null,
            orderBy
        )
        // A null cursor simply yields no images.
        while (cursor?.moveToNext() == true) {
            val absolutePathOfImage =
                cursor.getString(cursor.getColumnIndex(MediaStore.MediaColumns.DATA))
            // Reused entries get the bucket name filled in so they land in the right album.
            val selectedImage = selectedImages.find { it?.path == absolutePathOfImage }
            if (selectedImage != null) {
                selectedImage.bucketName =
                    cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.BUCKET_DISPLAY_NAME))
                images.add(selectedImage)
            } else {
                val item = FileModel(
                    bucketName = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.BUCKET_DISPLAY_NAME)),
                    fileName = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DISPLAY_NAME))
                )
                item.fileType = EFileType.IMAGE.code
                item.path = absolutePathOfImage
                images.add(item)
            }
        }
        val projection2 = arrayOf(
            MediaStore.Video.Media.DATA,
            MediaStore.Video.Media.DATE_MODIFIED,
            MediaStore.Video.Media.DATE_ADDED,
            MediaStore.Video.Media.BUCKET_DISPLAY_NAME,
            MediaStore.Video.Media.DISPLAY_NAME,
            MediaStore.Video.Media.SIZE,
        )
        val orderBy2 = "${MediaStore.Video.Media.DATE_ADDED} DESC"
        val cursor2 = requireActivity().contentResolver.query(
            MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
            projection2,
            null,
            null,
            orderBy2
        )
        cursor2?.let {
            while (cursor2.moveToNext()) {
                val path = cursor2.getString(cursor2.getColumnIndex(MediaStore.Video.Media.DATA))
                val selectedVideo = selectedImages.find { it?.path == path }
                // Logs each video path under the tag shown.
                Log.d("tesst video",cursor2.getString(cursor2.getColumnIndex(MediaStore.Video.Media.DATA)))
                val fileSize = cursor2.getLong(cursor2.getColumnIndex(MediaStore.Video.Media.SIZE))
                if (selectedVideo != null) {
                    selectedVideo.bucketName =
                        cursor2.getString(cursor2.getColumnIndex(MediaStore.Video.Media.BUCKET_DISPLAY_NAME))
                    // Matched videos are forced to VIDEO type and given the MediaStore size, which
                    // the 25 MB check in onClickImage depends on.
                    selectedVideo.fileType = EFileType.VIDEO.code
                    selectedVideo.fileSize = fileSize
                    images.add(selectedVideo)
                } else {
                    val item = FileModel(
                        bucketName = cursor2.getString(cursor2.getColumnIndex(MediaStore.Video.Media.BUCKET_DISPLAY_NAME)),
                        fileName = cursor2.getString(cursor2.getColumnIndex(MediaStore.Video.Media.DISPLAY_NAME))
                    )
                    item.fileType = EFileType.VIDEO.code
                    item.fileSize = fileSize
                    item.path = path
                    images.add(item)
                }
            }
        }
        cursor?.close()
        cursor2?.close()

        // groupBy keeps first-seen bucket order, and since images were added before videos, each
        // album lists its images ahead of its videos.
        val groupedBy = images.groupBy { it.bucketName }
        val album = mutableListOf<AlbumModel>()
        groupedBy.entries.forEach {
            album.add(AlbumModel(it.key, it.value as ArrayList<FileModel>, it.value.size))
        }
        albumModels = arrayListOf()
        albumModels?.addAll(album)
        // Albums are ordered by file count, largest first; the sort is stable, so equal counts
        // keep first-seen order.
        if (albumModels?.size ?: 0 > 1) {
            albumModels?.sortByDescending { it.count }
        }
        // The largest album becomes the current one; with no media at all selectedAlbum stays null
        // and the grid starts empty.
        selectedAlbum = albumModels?.firstOrNull()
        selectedAlbum?.isSelected = true
    }

    /**
     * Handles a result with request code 300 and RESULT_OK from the camera: asks the media scanner
     * to index the new file, puts it at the top of the grid and appends it to the selection
     * numbered size + 1.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        when {
            requestCode == 300 && resultCode == Activity.RESULT_OK -> {
                // Nothing is added when no capture file was prepared by onClickCamera.
                if(imageFile!=null){
                    requireActivity().sendBroadcast(
                        Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
                            Uri.fromFile(imageFile)))
                    val item = FileModel(
                        orderNumber = selectedImages.size+1
                    )
                    item.path = imageFile?.absolutePath
                    rvMultiImage.items?.add(0, item)
                    selectedImages.add(item)
                    rvMultiImage.notifyDataSetChanged()
                    setVisibleButtonDone()
                }
            }
        }
    }

    @OnClick(R.id.ivCamera)
    fun onClickCamera() {
        // The target file is kept in imageFile so onActivityResult can find the photo the camera
        // saved.
        imageFile = MISACommon.getImageUrlPng()
        MISACommon.captureImage(requireActivity(), imageFile)
    }

    /**
     * Hands the fragment's selectedImages list itself to the consumer, then closes the sheet even
     * if no consumer is set.
     */
    fun onClickDone() {
        doneConsumer?.invoke(selectedImages)
        dismissAllowingStateLoss()
    }

    /**
     * Returns this so it can be chained onto newInstance before the dialog is shown.
     */
    fun setDoneConsumer(doneConsumer: ( (images:ArrayList<FileModel>) -> Unit)?): ChooseImageDialogFragment {
        this.doneConsumer = doneConsumer
        return this
    }

    /**
     * Done icon is enabled and tinted black only while something is chosen; with an empty
     * selection it is disabled and gray.
     */
    fun setVisibleButtonDone() {
        hvChooseImage.findViewById<AppCompatImageView>(R.id.ivRight).isEnabled = selectedImages.size > 0
        hvChooseImage.findViewById<AppCompatImageView>(R.id.ivRight).setColorFilter(
            ContextCompat.getColor(
                requireContext(),
                if (selectedImages.size == 0) R.color.textGray else R.color.textBlack
            )
        )
    }

    private fun setVisibleButtonCapture() {
        ivCamera.visibility = View.GONE
    }
}
