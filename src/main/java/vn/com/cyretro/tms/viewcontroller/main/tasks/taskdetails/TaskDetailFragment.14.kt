package vn.com.cyretro.tms.viewcontroller.main.tasks.taskdetails

import android.annotation.SuppressLint
import android.content.Intent
import android.provider.MediaStore
import android.view.View
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.drakeet.multitype.MultiTypeAdapter
import com.google.android.flexbox.FlexboxLayout
import java.io.File
import vn.com.cyretro.tms.AloneFragmentActivity
import vn.com.cyretro.tms.R
import vn.com.cyretro.tms.base.fragment.BaseFragment
import vn.com.cyretro.tms.common.CommonEnums
import vn.com.cyretro.tms.common.MISACommon
import vn.com.cyretro.tms.customview.avatars.AvatarView
import vn.com.cyretro.tms.customview.bottomsheet.BottomSheetUpload
import vn.com.cyretro.tms.customview.bottomsheet.BottomsheetItem
import vn.com.cyretro.tms.entity.tasks.CustomField
import vn.com.cyretro.tms.extension.gone
import vn.com.cyretro.tms.extension.setupViewRecycler
import vn.com.cyretro.tms.extension.visible
import vn.com.cyretro.tms.viewcontroller.main.tasks.taskdetails.adapters.CustomFieldLocationViewHolder
import vn.com.cyretro.tms.viewcontroller.main.tasks.taskdetails.adapters.PeopleRelateAdapter
import vn.com.cyretro.tms.viewcontroller.main.tasks.taskdetails.adapters.TaskDetailChildTaskAdapter
import vn.com.cyretro.tms.viewcontroller.main.tasks.taskdetails.electronicsign.selectdocument.SelectSignDocumentFragment
import vn.com.cyretro.tms.viewcontroller.main.tasks.taskdetails.tags.AddTagFragment

class TaskDetailFragment constructor() : BaseFragment<TaskDetailPresenter>(),
    ITaskDetailView {


    /**
     * Stays null unless assigned, in which case setViewRelate skips updating the list.
     */
    private var adapterPeopleRelate: PeopleRelateAdapter? = null

    /**
     * khởi tạo adapter subtask
     */
    lateinit var subTaskAdapter: TaskDetailChildTaskAdapter

    /**
     * biến check xem màn hình activity đang hiển thị hay màn comment
     */

    private var isShowAllActivity: Boolean = false


    /**
     * file ảnh chụp được từ camera
     */
    var captureImageFile: File? = null

    var attachments: String? = null

    /**
     * quản lí custom field location
     */
    private val holderCustomFieldLocationViewHolder = CustomFieldLocationViewHolder()
    private var itemsLocationCustomField = ArrayList<CustomField>()
    private var adapterLocationCustomField = MultiTypeAdapter()

    /**
     * Stays -1 until assigned, and is passed as-is to SelectSignDocumentFragment.
     */
    var taskID: Int = -1

    /**
     * hàm set view người liên quan
     */
    @SuppressLint("SetTextI18n")
    internal fun setViewRelate() {
        val peopleRelate = mPresenter.taskDetail?.peopleRelate
        // Only a non-null empty list hides the section; a null list takes the visible branch, like
        // a non-empty one.
        if (peopleRelate != null && peopleRelate!!.isEmpty()) {
            view!!.findViewById<LinearLayout>(R.id.lnRelate).gone()
        } else {
            view!!.findViewById<LinearLayout>(R.id.lnRelate).visible()
            adapterPeopleRelate?.setNewData(peopleRelate!!)
        }
    }

    /**
     * hàm set view button activity
     */
    private fun setViewShowAllActivity() {
        // The two tabs use opposite colours: the selected tab is blue and the other is gray.
        if (isShowAllActivity) {
            MISACommon.setTintColorVector(mActivity, view!!.findViewById<AppCompatImageView>(R.id.ivActivity), R.color.color_button_blue)
            MISACommon.setTintColorVector(mActivity, view!!.findViewById<AppCompatImageView>(R.id.ivComment), R.color.bg_gray_v2)
            view!!.findViewById<TextView>(R.id.tvTabComment).setTextColor(ContextCompat.getColor(mActivity, R.color.bg_gray_v2))
            view!!.findViewById<TextView>(R.id.tvTabActivity).setTextColor(
                ContextCompat.getColor(
                    mActivity,
                    R.color.color_button_blue
                )
            )
        } else {
            MISACommon.setTintColorVector(mActivity, view!!.findViewById<AppCompatImageView>(R.id.ivActivity), R.color.bg_gray_v2)
            MISACommon.setTintColorVector(mActivity, view!!.findViewById<AppCompatImageView>(R.id.ivComment), R.color.color_button_blue)
            view!!.findViewById<TextView>(R.id.tvTabActivity).setTextColor(ContextCompat.getColor(mActivity, R.color.bg_gray_v2))
            view!!.findViewById<TextView>(R.id.tvTabComment).setTextColor(
                ContextCompat.getColor(
                    mActivity,
                    R.color.color_button_blue
                )
            )

        }
    }

    /**
     * hàm set view sub task
     */
    private fun setViewSubTask() {
        val childTasks = mPresenter.taskDetail?.childTasks
        if (childTasks != null && childTasks!!.isNotEmpty()) {
            view!!.findViewById<RecyclerView>(R.id.rvSubTask).visibility = View.VISIBLE
            view!!.findViewById<LinearLayout>(R.id.rlSubTask).visibility = View.VISIBLE
            subTaskAdapter.setItems(mPresenter.taskDetail?.childTasks)
            // The permission result only decides whether the assignee icon gets the select
            // drawable; the icon is made visible in both branches.
            this.checkPermissionSubTaskAssigner { hasPermission ->
                if (hasPermission) {
                    view!!.findViewById<AvatarView>(R.id.ivSubTaskAssigner).setImageDrawable(
                        context?.let {
                            ContextCompat.getDrawable(it, R.drawable.ic_select_assignto)
                        }
                    )
                    view!!.findViewById<AvatarView>(R.id.ivSubTaskAssigner).visibility = View.VISIBLE
                } else {
                    view!!.findViewById<AvatarView>(R.id.ivSubTaskAssigner).visibility = View.VISIBLE
                }
            }
            this.checkPermissionSubTaskDueDate { hasPermission ->
                if (hasPermission) {
                    view!!.findViewById<AppCompatImageView>(R.id.ivSubTaskDueDate).visibility = View.VISIBLE
                } else {
                    view!!.findViewById<AppCompatImageView>(R.id.ivSubTaskDueDate).visibility = View.VISIBLE
                }
            }
        } else {
            // Clearing the adapter keeps subtasks from an earlier detail from showing while the
            // section is hidden.
            subTaskAdapter.setItems(ArrayList())
            view!!.findViewById<LinearLayout>(R.id.rlSubTask).visibility = View.GONE
            view!!.findViewById<RecyclerView>(R.id.rvSubTask).visibility = View.GONE
        }
    }


    /**
     * hàm set view tag
     */
    private fun setViewTag() {
        // Any failure is only printed, so the tag section may be left partly updated.
        try {
            val listTags = mPresenter.taskDetail?.listTags
            if (listTags != null && listTags!!.isNotEmpty()) {
                view!!.findViewById<FlexboxLayout>(R.id.flTag).visible()
                view!!.findViewById<TextView>(R.id.tvNoTag).gone()
                // removeAllViews also detaches iconQuickAddTag from the previous call, so it can
                // be added again at the end without already having a parent.
                view!!.findViewById<FlexboxLayout>(R.id.flTag).removeAllViews()
                // With tags shown, vertical padding drops to 12sdp; the empty state below uses
                // 16sdp on all sides.
                view!!.findViewById<RelativeLayout>(R.id.rllAddTag).setPadding(
                    resources.getDimensionPixelOffset(R.dimen._16sdp),
                    resources.getDimensionPixelOffset(R.dimen._12sdp),
                    resources.getDimensionPixelOffset(R.dimen._16sdp),
                    resources.getDimensionPixelOffset(R.dimen._12sdp)
                )
                mPresenter.taskDetail?.listTags?.forEach {
                    addTag(it)
                }
                // The quick-add icon is appended after the tags so it always sits last in the flex
                // row.
                view!!.findViewById<FlexboxLayout>(R.id.flTag).addView(iconQuickAddTag)
            } else {
                view!!.findViewById<RelativeLayout>(R.id.rllAddTag).setPadding(
                    resources.getDimensionPixelOffset(R.dimen._16sdp),
                    resources.getDimensionPixelOffset(R.dimen._16sdp),
                    resources.getDimensionPixelOffset(R.dimen._16sdp),
                    resources.getDimensionPixelOffset(R.dimen._16sdp)
                )
                view!!.findViewById<FlexboxLayout>(R.id.flTag).gone()
                view!!.findViewById<TextView>(R.id.tvNoTag).visible()
            }
        } catch (ex: Exception) {
            ex.printStackTrace()
        }
    }

    /**
     * hàmd vẽ location custom field
     */
    private fun setupLocationCustomField() {
        try {
            view!!.findViewById<RecyclerView>(R.id.rcvLocation).setupViewRecycler(context)
            holderCustomFieldLocationViewHolder.setTaskDetail(mPresenter.taskDetail)
            // The tapped field is stored in customFieldLocation and checkLocation runs only when
            // the user may edit this field in the task; otherwise an error toast is shown.
            holderCustomFieldLocationViewHolder.setConsumer { customField, view ->
                customField.setIsCheckLocation(true)
                if (MISACommon.checkPerEditCustomFieldInTask(
                        customField,
                        mPresenter.responseDataDetail
                    )
                ) {
                    MISACommon.unHideSoftKeyboardWhenTouchOut(mActivity, view)
                    customFieldLocation = customField
                    checkLocation(customField)
                } else {
                    showToastError(getString(R.string.no_permission))
                }
            }
            adapterLocationCustomField.register(holderCustomFieldLocationViewHolder)
            adapterLocationCustomField.items = itemsLocationCustomField
            view!!.findViewById<RecyclerView>(R.id.rcvLocation).adapter = adapterLocationCustomField
        } catch (ex: Exception) {
            MISACommon.handleException(ex)
        }
    }

    /**
     * hàm mở màn khi click quick icon ở tag
     */
    internal fun showAddTag() {
        AloneFragmentActivity.with(mActivity)
            .parameters(AddTagFragment.newBundle(mPresenter.taskDetail))
            .start(AddTagFragment::class.java)
    }

    /**
     * hàm show contextmenu ở mục fils sign
     */
    internal fun showBottomSheetUploadFileSign() {
        try {
            val bottomSheetUpload = BottomSheetUpload.newInstance()
            bottomSheetUpload.setViewDetailListener(
                UploadViewDetailListener(
                    bottomSheetUpload,
                    this
                )
            )
            // The add button closes the sheet first, then opens document selection with the task's
            // current attachments, or an empty string when there are none.
            bottomSheetUpload.setOnAddClick {
                bottomSheetUpload.dismiss()
                AloneFragmentActivity.with(mActivity)
                    .parameters(
                        SelectSignDocumentFragment.newBundle(
                            taskID,
                            mPresenter.taskDetail?.attachments ?: ""
                        )
                    )
                    .start(SelectSignDocumentFragment::class.java)
            }
            // Three items with three columns (set below) fill one row: camera, picture, document,
            // in that order.
            bottomSheetUpload.setListData(ArrayList<BottomsheetItem>().also {
                it.add(BottomsheetItem(CommonEnums.BottomSheetAddDocument.CAMERA, context))
                it.add(BottomsheetItem(CommonEnums.BottomSheetAddDocument.PICTURE, context))
                it.add(BottomsheetItem(CommonEnums.BottomSheetAddDocument.DOCUMENT, context))
            })

            bottomSheetUpload.setTitle(getString(R.string.add_document))
            // The add button shows only when the task already has attachments.
            bottomSheetUpload.setShowbuttonAdd(mPresenter.taskDetail?.attachments.isNullOrEmpty().not())
            bottomSheetUpload.setShowbuttonClose(false)
            bottomSheetUpload.setSpanColum(3)
            bottomSheetUpload.show(childFragmentManager, "BaseBottomSheet")
        } catch (ex: Exception) {
            MISACommon.handleException(ex, " showBottomSheetUploadFileSign")
        }
    }

    /**
     * hàm mở màn camera để chụp ảnh
     */
    internal fun showCameraUploadSign() {
        try {
            // The capture setup runs inside the permission callback, so nothing is created until
            // access is granted.
            mActivity.requestPermissionCamerasOrFile {
                // A new file is made for each capture and kept in the field so the result handler
                // can read the photo the camera writes there.
                captureImageFile = MISACommon.getImageUrlPng()
                val takePictureIntent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
                // The camera app writes through a FileProvider URI for this file; without a
                // context the output extra is null.
                val photoURI = context?.let {
                    MISACommon.getUriFromFileProvider(it, captureImageFile!!)
                }
                takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI)
                startForResultCameraUploadSign.launch(takePictureIntent)
            }
        } catch (ex: Exception) {
            MISACommon.handleException(ex)
        }
    }

    /**
     * hàm mở màn chọn tài liệu trong máy
     */
    internal fun showChooseAttachFileSign() {
        try {
            mActivity.requestPermissionCamerasOrFile {
                val chooseFile = MISACommon.createIntentChooseFile()
                // A failure to launch the file chooser is only printed here, so the outer handler
                // never receives it.
                try {
                    startForResultFileSign.launch(chooseFile)
                } catch (ex: Exception) {
                    ex.printStackTrace()
                }
            }
        } catch (ex: Exception) {
            MISACommon.handleException(ex)
        }
    }



}
