/*
 * Screen for editing a task's description in a rich-text editor. Opened with a bundle from
 * newBundle, it loads the existing HTML into the editor and keeps the Save action disabled while
 * the text is blank. Save posts a TaskDetailAddDescriptionEvent with the task id and the edited
 * HTML on the default EventBus and then closes the activity, so any listener must already be
 * registered. Back closes without posting anything.
 */
package vn.com.cyretro.tms.viewcontroller.main.tasks.taskdetails.adddescriptions

import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.view.WindowManager
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import androidx.core.os.bundleOf
import de.greenrobot.event.EventBus
import kotlinx.android.synthetic.main.fragment_task_detail_add_description.view.*
import vn.com.cyretro.tms.R
import vn.com.cyretro.tms.base.fragment.BaseFragment
import vn.com.cyretro.tms.common.MISACommon
import vn.com.cyretro.tms.customview.CustomToolbar
import vn.com.cyretro.tms.eventbus.TaskDetailAddDescriptionEvent
import vn.com.cyretro.tms.extension.addTextChange

class AddDescriptionFragment : BaseFragment<IAddDesciptionPresenter>(), IAddDescriptionView {

    override var isHideKeyBroadWhenTouchOutSiteEditext = false
    override fun getLayoutId(): Int = R.layout.fragment_task_detail_add_description

    companion object {
        const val KEY_TASK_DES = "KEY_TASK_DES"
        const val KEY_TASK_ID = "KEY_TASK_ID"
        /**
         * A null taskID is stored as a null entry in the bundle.
         */
        fun newBundle(taskID: Int?, description: String?): Bundle {
            return bundleOf(
                KEY_TASK_ID to taskID,
                KEY_TASK_DES to description
            )
        }
    }

    private var taskId: Int? = null
    private var description: String? = null

    private fun getDataBundle() {
        // Bundle.getInt returns 0 when the stored value is null or missing, so taskId is null only
        // when arguments is null, and becomes 0 when newBundle(null, ...) was used.
        taskId = arguments?.getInt(KEY_TASK_ID)
        description = arguments?.getString(KEY_TASK_DES)
    }

    override fun initView(view: View) {
        getDataBundle()
        // Co giãn layout khi bàn phím hiện
        mActivity.window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE)
        // The status bar is forced to white for this screen.
        mActivity.window.statusBarColor = Color.parseColor("#ffffff")
        requireView().tbToolbar.findViewById<AppCompatTextView>(R.id.tvRight).setTextColor(
            ContextCompat.getColor(
                mActivity,
                R.color.colorPrimaryBlue
            )
        )
        requireView().tbToolbar.findViewById<AppCompatImageView>(R.id.ivLeft).setColorFilter(Color.parseColor("#616161"))
        requireView().tbToolbar.setOnClickListener(object : CustomToolbar.OnClickListener {
            override fun actionClickTextRight() {
                description = requireView().areEditor.html
                // Newlines are stripped from the HTML, for example "<p>a</p>\n<p>b</p>" becomes
                // "<p>a</p><p>b</p>".
                description = description?.replace("\n", "")
                EventBus.getDefault()
                    .post(
                        TaskDetailAddDescriptionEvent(
                            taskId,
                            description
                        )
                    )
                // Finishing comes after posting, so the event is already dispatched when the
                // screen closes.
                mActivity.finish()

            }

            override fun actionClickLeft() {
                // Back discards edits without posting an event.
                mActivity.finish()
            }

        })
        requireView().areEditor.mAre.setHint(R.string.type_desc)
        requireView().areEditor.fromHtml(description.orEmpty())

        // At start an empty description hides Save completely (alpha 0), whereas clearing the text
        // later only dims it to 0.5.
        requireView().tbToolbar.findViewById<AppCompatTextView>(R.id.tvRight).alpha =
            if (description.isNullOrEmpty()) 0f else 1f
        requireView().tbToolbar.findViewById<AppCompatTextView>(R.id.tvRight).isEnabled = !description.isNullOrEmpty()

        // Đổi màu btn lưu
        requireView().areEditor.mAre.addTextChange {
            // Trimming means text made only of whitespace counts as empty and disables Save.
            if (it.trim().toString().isEmpty()) {
                requireView().tbToolbar.findViewById<AppCompatTextView>(R.id.tvRight).alpha = 0.5f
                requireView().tbToolbar.findViewById<AppCompatTextView>(R.id.tvRight).isEnabled = false
            } else {
                requireView().tbToolbar.findViewById<AppCompatTextView>(R.id.tvRight).alpha = 1f
                requireView().tbToolbar.findViewById<AppCompatTextView>(R.id.tvRight).isEnabled = true
            }
        }
        // Đặt chiều cao tối thiểu cho ô nhập
        requireView().areEditor.mAre.minHeight = 200

        // Lấy Toolbar tạo bởi thư viện ARE rồi add vào lnAreToolBar
        with(requireView().areEditor.getmToolbar()) {
            // The editor's own toolbar view is moved into lnAreToolBar in this layout.
            requireView().lnAreToolBar.addView(this)
        }

        // Hiện bàn phím
        subscribeWithDelay {
            // The keyboard is requested only after subscribeWithDelay fires, not directly in
            // initView.
            showKeyboard()
        }
    }

    private fun showKeyboard() {
        MISACommon.showKeyboardWithEditText(requireView().areEditor.mAre)
    }

    /**
     * The presenter is given this view and the fragment's compositeDisposable.
     */
    override fun getPresenter(): IAddDesciptionPresenter =
        AddDesciptionPresenter(this, compositeDisposable)


}
