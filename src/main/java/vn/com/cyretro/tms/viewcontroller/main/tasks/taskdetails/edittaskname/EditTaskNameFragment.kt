/*
 * Lets the user rename a task. The id and name arrive in the fragment arguments, and the text
 * field is prefilled with the name. Tapping the toolbar's right action posts a
 * TaskDetailEditNameEvent with the id and the field's current text on the default EventBus, then
 * closes the host activity; the left action closes it without posting. A text watcher dims and
 * disables the right action whenever the field is empty, and the keyboard is opened on the field
 * once the view is set up.
 */
package vn.com.cyretro.tms.viewcontroller.main.tasks.taskdetails.edittaskname

import android.graphics.Color
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import androidx.core.os.bundleOf
import de.greenrobot.event.EventBus
import vn.com.cyretro.tms.R
import vn.com.cyretro.tms.base.fragment.BaseFragment
import vn.com.cyretro.tms.common.MISACommon
import vn.com.cyretro.tms.customview.CustomToolbar
import vn.com.cyretro.tms.eventbus.TaskDetailEditNameEvent

class EditTaskNameFragment : BaseFragment<IEditTaskNamePresenter>(),
    IEditTaskNameView {
    override fun getLayoutId(): Int {
        return R.layout.fragment_task_detail_edit_name
    }

    private var taskId : Int? = null
    private var taskName : String? = null
    companion object {
        const val KEY_TASK_ID = "KEY_TASK_ID"
        const val KEY_TASK_NAME = "KEY_TASK_NAME"
        /**
         * Builds the arguments that getDataBundle reads back; both keys are stored even when their
         * values are null.
         */
        fun newBundle(taskID: Int?, taskName: String?): Bundle {
            return bundleOf(KEY_TASK_ID to taskID, KEY_TASK_NAME to taskName)
        }
    }

    override fun getPresenter(): IEditTaskNamePresenter {
        return EditTaskNamePresenter(this, compositeDisposable)
    }
    override fun initView(view: View) {
        // Runs before anything else so taskName is loaded before it is written into the text field
        // below.
        getDataBundle()
        requireView().findViewById<CustomToolbar>(R.id.tbToolbar).findViewById<AppCompatTextView>(R.id.tvRight)
            .setTextColor(ContextCompat.getColor(mActivity, R.color.colorPrimaryBlue))
        mActivity.window.statusBarColor = Color.parseColor("#ffffff")
        requireView().findViewById<CustomToolbar>(R.id.tbToolbar).setOnClickListener(object : CustomToolbar.OnClickListener {
            override fun actionClickTextRight() {
                // Sends the field's text at tap time, not the original taskName, together with
                // taskId as it was read from the arguments.
                EventBus.getDefault().post(TaskDetailEditNameEvent(taskId, requireView().findViewById<EditText>(R.id.edtTaskName).text.toString()))
                mActivity.finish()
            }

            override fun actionClickLeft() {
                mActivity.finish()
            }
        })

        requireView().findViewById<CustomToolbar>(R.id.tbToolbar).findViewById<AppCompatImageView>(R.id.ivLeft)
            .setColorFilter(Color.parseColor("#616161"))

        // The text is filled in before the watcher is attached, so this initial value does not
        // pass through afterTextChanged.
        requireView().findViewById<EditText>(R.id.edtTaskName).setText(taskName)
        requireView().findViewById<EditText>(R.id.edtTaskName).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(text: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(text: CharSequence?, start: Int, before: Int, count: Int) {

            }

            override fun afterTextChanged(s: Editable?) {
                // Disable the save action while the name is empty
                if (s.toString().isEmpty()){
                    requireView().findViewById<CustomToolbar>(R.id.tbToolbar).findViewById<AppCompatTextView>(R.id.tvRight).alpha = 0.5f
                    requireView().findViewById<CustomToolbar>(R.id.tbToolbar).findViewById<AppCompatTextView>(R.id.tvRight).isEnabled = false
                }else{
                    requireView().findViewById<CustomToolbar>(R.id.tbToolbar).findViewById<AppCompatTextView>(R.id.tvRight).alpha = 1f
                    requireView().findViewById<CustomToolbar>(R.id.tbToolbar).findViewById<AppCompatTextView>(R.id.tvRight).isEnabled = true
                }
            }
        })

        // Opening the keyboard is deferred through subscribeWithDelay rather than done inline
        // during initView.
        subscribeWithDelay {
            MISACommon.showKeyboardWithEditText(requireView().findViewById<EditText>(R.id.edtTaskName))
        }
    }


    private fun getDataBundle() {
        // If arguments exist but hold no int under the key, getInt yields 0, so taskId is null
        // only when there are no arguments at all.
        taskId = arguments?.getInt(KEY_TASK_ID)
        taskName = arguments?.getString(KEY_TASK_NAME)
    }

}
