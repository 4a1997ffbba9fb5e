/*
 * Shows one tab of notification settings, chosen by the enum code stored in the fragment's
 * arguments. initView reads that code, builds a fixed list of labelled settings from string
 * resources, and shows them in a vertical RecyclerView through NotificationSettingAdapter. Switch
 * changes are written by the adapter into the entities in items.
 */
package vn.com.cyretro.tms.viewcontroller.main.notifications.notifysetting

import android.view.View

import androidx.core.os.bundleOf
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import kotlinx.android.synthetic.main.fragment_notification_setting.*

import vn.com.cyretro.tms.R
import vn.com.cyretro.tms.base.fragment.BaseFragment
import vn.com.cyretro.tms.entity.enums.NotifySettingTabEnum
import vn.com.cyretro.tms.entity.notification.NotificationSettingEntity
import vn.com.cyretro.tms.viewcontroller.main.notifications.adapters.NotificationSettingAdapter

class NotifySettingFragment(

) : BaseFragment<NotifySettingPresenter>(), INotifySettingView {
    /**
     * These three fields are set in initView in a fixed order: fragmentEnum first, then items,
     * which depends on it, then adapter, which wraps items.
     */
    lateinit var adapter: NotificationSettingAdapter
    lateinit var fragmentEnum: NotifySettingTabEnum
    lateinit var items: ArrayList<NotificationSettingEntity>
    override fun getPresenter(): NotifySettingPresenter {
        return NotifySettingPresenter(this, compositeDisposable)
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_notification_setting
    }

    companion object {
        private const val KEY_ENUM = " KEY_ENUM"
        /**
         * The enum's code is stored, not the enum itself. getDataBundle turns it back with
         * valueOf, so the code must equal a constant's name.
         */
        fun newInstance(enum: NotifySettingTabEnum): NotifySettingFragment {
            val notifySettingFragment = NotifySettingFragment()
            val bundle = bundleOf(
                KEY_ENUM to enum.code

            )
            notifySettingFragment.arguments = bundle
            return notifySettingFragment
        }
    }

    private fun getDataBundle() {
        // When the arguments or the key are missing, the TASK list is used.
        val string = arguments?.getString(KEY_ENUM) ?: NotifySettingTabEnum.TASK.code
        fragmentEnum = NotifySettingTabEnum.valueOf(string)
    }

    private fun initData() {
        // TASK gets six settings. Every other tab value gets the five department settings.
        items = if (fragmentEnum == NotifySettingTabEnum.TASK) {
            arrayListOf(
                NotificationSettingEntity(
                    getString(R.string.notify_setting_task_1)
                ),
                NotificationSettingEntity(
                    getString(R.string.notify_setting_task_2)
                ),
                NotificationSettingEntity(
                    getString(R.string.notify_setting_task_3)
                ),
                NotificationSettingEntity(
                    getString(R.string.notify_setting_task_4)
                ),
                NotificationSettingEntity(
                    getString(R.string.notify_setting_task_5)
                ),
                NotificationSettingEntity(
                    getString(R.string.notify_setting_task_6)
                ),
            )
        } else {
            arrayListOf(
                NotificationSettingEntity(
                    getString(R.string.notify_setting_department_1)
                ),
                NotificationSettingEntity(
                    getString(R.string.notify_setting_department_2)
                ),
                NotificationSettingEntity(
                    getString(R.string.notify_setting_department_3)
                ),
                NotificationSettingEntity(
                    getString(R.string.notify_setting_department_4)
                ),
                NotificationSettingEntity(
                    getString(R.string.notify_setting_department_5)
                )
            )
        }
    }

    /**
     * getDataBundle must run before initData, because initData branches on fragmentEnum.
     */
    override fun initView(view: View) {
        getDataBundle()
        initData()
        val ctx = requireContext()
        adapter = NotificationSettingAdapter(ctx,items){

        }
        rvSetting.also {
            // Rows are stacked top to bottom, not reversed.
            it.layoutManager = LinearLayoutManager(context,RecyclerView.VERTICAL,false)
            it.adapter = adapter
        }

    }
}
