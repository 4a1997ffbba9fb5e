/*
 * Shows the attachments passed in as JSON as a list the user can tick, then hands the ticked ones
 * to the presenter's getFileList when Done is tapped. The presenter answers through
 * getFileSuccess, which either posts an EventSelectUpload over EventBus or starts
 * UploadSignDocumentFragment in a new AloneFragmentActivity, depending on isFromUpload. In both
 * cases this screen then closes. The files list is shared by the adapter, the Done button state
 * and the Done handler, so every selection check reads the isSelect flags the adapter sets on
 * those same objects.
 */
package vn.com.cyretro.tms.viewcontroller.main.tasks.taskdetails.electronicsign.selectdocument

import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.core.os.bundleOf
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.reflect.TypeToken
import de.greenrobot.event.EventBus
import vn.com.cyretro.tms.AloneFragmentActivity
import vn.com.cyretro.tms.R
import vn.com.cyretro.tms.base.fragment.BaseFragment
import vn.com.cyretro.tms.common.MISACommon
import vn.com.cyretro.tms.entity.documentsign.EventSelectUpload
import vn.com.cyretro.tms.entity.files.EFileType
import vn.com.cyretro.tms.entity.uploadfile.DataUploadFileEntity
import vn.com.cyretro.tms.extension.gone
import vn.com.cyretro.tms.extension.onClick
import vn.com.cyretro.tms.extension.toJson
import vn.com.cyretro.tms.extension.visible
import vn.com.cyretro.tms.viewcontroller.main.tasks.taskdetails.electronicsign.uploaddocument.UploadSignDocumentFragment

/**
 * Picks documents among the task's attachments to be signed. The chosen files are
 * copied on the server, then handed to the upload screen: a new one, or the one that opened this
 * screen.
 */
class SelectSignDocumentFragment : BaseFragment<ISelectSignDocumentPresenter>(), ISelectSignDocumentView {

    private var taskID: Int? = null
    /**
     * Raw attachment JSON as received; it is passed on unchanged next to the selection, so the
     * next screen gets both the full list and the chosen part.
     */
    private var fileCloneJsonList: String? = null
    /**
     * Chooses how getFileSuccess returns the result: an EventBus post to the screen that opened
     * this one, or a new upload screen.
     */
    private var isFromUpload = false
    /**
     * The adapter is given this same list object, so ticks made in the rows are read back here
     * through isSelect.
     */
    private val files = arrayListOf<DataUploadFileEntity>()
    private var adapter: SelectFileUploadAdapter? = null

    companion object {
        private const val KEY_TASK_ID = "KEY_TASK_ID"
        private const val KEY_FILE_CLONE_LIST = "KEY_FILE_CLONE_LIST"
        private const val KEY_FROM_UPLOAD = "KEY_FROM_UPLOAD"

        /**
         * taskID may be null; bundleOf stores the null, and initView reads it back as null rather
         * than as 0.
         */
        fun newBundle(taskID: Int?, fileCloneList: String, isFromUpload: Boolean = false): Bundle {
            return bundleOf(
                KEY_TASK_ID to taskID,
                KEY_FILE_CLONE_LIST to fileCloneList,
                KEY_FROM_UPLOAD to isFromUpload
            )
        }
    }

    override fun getLayoutId(): Int = R.layout.fragment_select_sign_document

    override fun getPresenter(): ISelectSignDocumentPresenter {
        return SelectSignDocumentPresenter(this, compositeDisposable)
    }

    override fun initView(view: View) {
        try {
            mActivity.window?.statusBarColor = Color.WHITE
            // Read with a safe cast instead of getInt, so a null stored by newBundle stays null
            // instead of turning into 0.
            taskID = arguments?.get(KEY_TASK_ID) as? Int
            fileCloneJsonList = arguments?.getString(KEY_FILE_CLONE_LIST)
            // A missing arguments bundle gives null, which the comparison turns into false.
            isFromUpload = arguments?.getBoolean(KEY_FROM_UPLOAD) == true
            val type = object : TypeToken<ArrayList<DataUploadFileEntity>>() {}.type
            // Null or empty JSON gives no attachments at all, so the list stays empty and lnEmpty
            // is shown.
            val attachments: ArrayList<DataUploadFileEntity>? =
                if (fileCloneJsonList.isNullOrEmpty()) null
                else MISACommon.convertJsonToList(fileCloneJsonList ?: "", type)
            files.clear()
            attachments?.forEach {
                // Every file starts unticked, whatever isSelect the JSON carried, so the count
                // begins at 0.
                it.isSelect = false
                files.add(it)
            }
            adapter = SelectFileUploadAdapter(requireContext(), files) { updateDoneButton() }
            view.findViewById<RecyclerView>(R.id.rcvData).layoutManager = LinearLayoutManager(context)
            view.findViewById<RecyclerView>(R.id.rcvData).adapter = adapter
            if (files.isEmpty()) view.findViewById<LinearLayout>(R.id.lnEmpty).visible()
            else view.findViewById<LinearLayout>(R.id.lnEmpty).gone()
            view.findViewById<AppCompatImageView>(R.id.ivBack).onClick {
                mActivity.finish()
            }
            view.findViewById<TextView>(R.id.tvDone).onClick {
                MISACommon.disableView(it)
                // Copies only the ticked files; for example, 3 files with the first and third
                // ticked sends a list of 2.
                val selected = ArrayList(files.filter { file -> file.isSelect })
                if (selected.isEmpty()) {
                    showToastError(getString(R.string.validate_select_document))
                } else {
                    mPresenter.getFileList(taskID, selected)
                }
            }
            // Sets the starting state once; after that, the adapter callback keeps it current on
            // every tick change.
            updateDoneButton()
        } catch (e: Exception) {
            MISACommon.handleException(e)
        }
    }

    /**
     * Dims Done to half alpha when nothing is ticked, but it stays clickable; the Done handler
     * itself rejects an empty selection with a toast. Uses view? because the fragment's view may
     * be absent when the callback runs.
     */
    private fun updateDoneButton() {
        val count = files.count { it.isSelect }
        view?.findViewById<TextView>(R.id.tvDone)?.alpha = if (count > 0) 1f else 0.5f
        view?.findViewById<TextView>(R.id.tvCount)?.text = getString(R.string.document_count, count)
    }

    override fun getFileSuccess(response: ArrayList<DataUploadFileEntity>?) {
        // A null or empty reply counts as a service error, and the screen stays open so the user
        // can try again.
        if (response.isNullOrEmpty()) {
            showToastError(getString(R.string.ServiceError))
            return
        }
        if (isFromUpload) {
            EventBus.getDefault().post(EventSelectUpload().apply {
                fileCloneList = fileCloneJsonList
                // The server's reply is sent as the selected list, while the original JSON goes
                // along as the full list.
                fileCloneSelectedList = response.toJson()
                isFromUpload = true
            })
        } else {
            AloneFragmentActivity.with(mActivity)
                .parameters(
                    UploadSignDocumentFragment.newBundle(
                        taskID = taskID,
                        fileType = EFileType.FILE_CLONE.code,
                        fileCloneSelectedList = response.toJson(),
                        fileCloneList = fileCloneJsonList
                    )
                )
                .start(UploadSignDocumentFragment::class.java)
        }
        // Runs after either branch, so the picker never stays on the back stack once a result has
        // been delivered.
        mActivity.finish()
    }
}
