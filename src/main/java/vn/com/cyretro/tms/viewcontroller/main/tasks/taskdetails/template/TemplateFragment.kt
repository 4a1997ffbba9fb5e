/*
 * Shows a searchable list of templates that arrive as JSON in the fragment arguments, together
 * with the task they belong to. initView registers with EventBus, decodes the arguments, and then
 * builds the adapter over the decoded list, so the arguments should be built with newBundle.
 * Typing in the search box filters the full list again and puts the result into the adapter.
 * Tapping an item opens a preview screen with the chosen template and the stored task, and an
 * EventBack event leaves the screen by way of back navigation.
 */
package vn.com.cyretro.tms.viewcontroller.main.tasks.taskdetails.template

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import androidx.core.os.bundleOf
import androidx.recyclerview.widget.LinearLayoutManager
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import de.greenrobot.event.EventBus
import de.greenrobot.event.Subscribe
import kotlinx.android.synthetic.main.fragment_template.*
import vn.com.cyretro.tms.AloneFragmentActivity
import vn.com.cyretro.tms.R
import vn.com.cyretro.tms.base.fragment.BaseFragment
import vn.com.cyretro.tms.common.MISACommon
import vn.com.cyretro.tms.entity.documentsign.EventBack
import vn.com.cyretro.tms.entity.tasks.TaskDetailEntity
import vn.com.cyretro.tms.entity.tasks.TemplateProjectEntity
import vn.com.cyretro.tms.extension.gone
import vn.com.cyretro.tms.extension.onClick
import vn.com.cyretro.tms.extension.visible

class TemplateFragment : BaseFragment<TemplatePresenter>(), ITemplateView {

    /**
     * Full unfiltered list; the search filter always reads from it and hands the adapter a new
     * copy, so this list itself is never narrowed.
     */
    private var listTemplate: ArrayList<TemplateProjectEntity>? = arrayListOf()
    private lateinit var templateAdapter: TemplateAdapter
    private var taskDetail: TaskDetailEntity? = null

    override fun getLayoutId(): Int {
        return R.layout.fragment_template
    }

    override fun initView(view: View) {
        EventBus.getDefault().register(this)

        // Must run before the adapter is built, because the adapter is seeded with listTemplate.
        getDataBundle()

        // TemplatePreviewListener is the item callback that opens the preview for the tapped
        // template.
        templateAdapter = TemplateAdapter(getMActivity(), null, TemplatePreviewListener).apply {
            setItems(listTemplate)
        }
        rvProjectTemplate.layoutManager = LinearLayoutManager(getMActivity())
        rvProjectTemplate.setHasFixedSize(true)
        rvProjectTemplate.adapter = templateAdapter

        initListener()
    }

    private fun getDataBundle() {
        val dataListTemplate = arguments?.getString(KEY_LIST_TEMPLATE).orEmpty()
        // A null conversion result falls back to an empty list, so listTemplate is non-null from
        // here on and the !! in the search watcher holds.
        listTemplate = MISACommon.convertJsonToList(
            dataListTemplate,
            object : TypeToken<ArrayList<TemplateProjectEntity>>() {}.type
        ) ?: arrayListOf()
        // An empty list shows the no-data panel and hides the search bar, so in that case the user
        // cannot reach the search box.
        if (listTemplate.isNullOrEmpty()) {
            lnNoData.visible()
            lnSearch.gone()
        } else {
            lnSearch.visible()
            lnNoData.gone()
        }
        val dataTaskDetail = arguments?.getString(KEY_TASK_DETAIL).orEmpty()
        // May be null; it is passed on unchanged to the preview bundle.
        taskDetail = MISACommon.convertJsonToObject(dataTaskDetail, TaskDetailEntity::class.java)
    }

    private fun initListener() {
        tvViewGuideLine.onClick(GuideLineClickListener)

        ivBack.setOnClickListener { activity?.finish() }

        ivClear.setOnClickListener {
            etSearch.text?.clear()
            ivClear.visibility = View.GONE
        }

        etSearch.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {}
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // The clear button is visible only while the query is non-empty.
                if (!MISACommon.isNullOrEmpty(s.toString())) {
                    ivClear.visibility = View.VISIBLE
                } else {
                    ivClear.visibility = View.GONE
                }
                // Match template names against the query, ignoring Vietnamese diacritics
                templateAdapter.setItems(ArrayList(listTemplate!!.filter {
                    // Substring match after stripping diacritics from both sides; a null entry or
                    // null name is treated as an empty name.
                    MISACommon.removeVietnameseSign(it?.printTemplateName.orEmpty())
                        .contains(MISACommon.removeVietnameseSign(s.toString()))
                }))
                // Redraws the list after the filtered copy has been set.
                templateAdapter.notifyDataSetChanged()
            }
        })
    }

    /**
     * Any EventBack posted on the default bus while this fragment is registered triggers back
     * navigation on the hosting activity.
     */
    @Subscribe
    fun eventBack(event: EventBack) {
        activity?.onBackPressed()
    }

    override fun getPresenter(): TemplatePresenter {
        // Built with this fragment as the view and the base class's compositeDisposable.
        return TemplatePresenter(this, compositeDisposable)
    }

    companion object {
        private const val KEY_LIST_TEMPLATE = "KEY_LIST_TEMPLATE"
        private const val KEY_TASK_DETAIL = "KEY_TASK_DETAIL"

        /**
         * Both values are serialized with Gson; getDataBundle reads them back under the same keys
         * and types, so the two must change together.
         */
        fun newBundle(listTemplate: ArrayList<TemplateProjectEntity>?, taskDetail: TaskDetailEntity?): Bundle {
            return bundleOf(KEY_LIST_TEMPLATE to Gson().toJson(listTemplate), KEY_TASK_DETAIL to Gson().toJson(taskDetail))
        }
    }

    /**
     * Opens the guide page in whatever app handles ACTION_VIEW for this URL.
     */
    private val GuideLineClickListener: (View) -> Unit = {
        val urlTemplate = Intent(Intent.ACTION_VIEW)
            .setData(Uri.parse("https://help.example/export-template-task/"))
        activity?.startActivity(urlTemplate)
    }

    /**
     * Starts the preview in a separate hosting activity with the tapped template and the task
     * decoded in getDataBundle.
     */
    private val TemplatePreviewListener: (TemplateProjectEntity?) -> Unit = {
        AloneFragmentActivity.with(getMActivity())
            .parameters(PreviewTemplateBottomSheet.newBundle(it, taskDetail))
            .start(PreviewTemplateBottomSheet::class.java)
    }
}
