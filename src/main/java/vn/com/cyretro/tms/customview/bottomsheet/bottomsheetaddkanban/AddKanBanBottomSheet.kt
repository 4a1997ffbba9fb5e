/*
 * Shows a bottom sheet where the user names a kanban column and picks a header color and an icon,
 * then passes an add or edit request to the caller's onClickSave callback. The caller sets type,
 * contentEdit, headerColor, nameIcon, entity, projectId, listKanBan and onClickSave; the first
 * four are read when the view is built. onCreateView binds the views, and initView builds both
 * pickers, sets the title and Save state, and starts the icon request. Taps on the pickers write
 * headerColor and nameIcon, which Save reads to build the request before dismissing. onDestroyView
 * disposes the icon subscription, and onDismiss resets the activity orientation.
 */
package vn.com.cyretro.tms.customview.bottomsheet.bottomsheetaddkanban

import android.content.DialogInterface
import android.content.pm.ActivityInfo
import android.os.Bundle
import android.os.Handler
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.widget.AppCompatImageView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import vn.com.cyretro.tms.R
import vn.com.cyretro.tms.base.entity.BaseAppResponse
import vn.com.cyretro.tms.common.MISACommon
import vn.com.cyretro.tms.customview.bottomsheet.bottomsheetaddkanban.adapter.KanBanColorAdapter
import vn.com.cyretro.tms.customview.bottomsheet.bottomsheetaddkanban.adapter.KanBanIconAdapter
import vn.com.cyretro.tms.customview.bottomsheet.bottomsheetaddkanban.entity.KanBanColorEntity
import vn.com.cyretro.tms.entity.DataIconEntity
import vn.com.cyretro.tms.entity.kanban.KanbansItem
import vn.com.cyretro.tms.entity.kanban.addcolumn.AddColumnParam
import vn.com.cyretro.tms.entity.kanban.editcolumn.EditColumnParam
import vn.com.cyretro.tms.service.ServiceRetrofit

class AddKanBanBottomSheet : BottomSheetDialogFragment(), View.OnClickListener {

    /**
     * Read only when saving in ADD mode. If it was never assigned, the lateinit access throws
     * inside onClick's try, the error goes to handleException, and the sheet stays open.
     */
    lateinit var listKanBan: List<KanbansItem>
    lateinit var edInputColumn: EditText
    lateinit var rcvColor: RecyclerView
    lateinit var rcvIcon: RecyclerView
    lateinit var btnCancel: TextView
    lateinit var btnSave: TextView
    lateinit var ivCancel: AppCompatImageView
    lateinit var tvTitleKanBan: TextView
    /**
     * Created in initIconRecyclerView and attached to rcvIcon only when icons arrive in
     * callService's onNext, so it must exist before that response comes back.
     */
    lateinit var adapterIcon: KanBanIconAdapter
    /**
     * Compared with the ADD and EDIT constants. In onClick, any value other than ADD builds an
     * edit request.
     */
    var type: Int = 0
    var contentEdit: String = ""
    /**
     * This default is not one of the palette colors, so unless the caller sets a palette color, no
     * swatch starts selected, yet this value is still sent on Save.
     */
    var headerColor: String = "#35BE45"
    /**
     * Null or empty means no icon is chosen yet, and the first icon from the service is then
     * picked.
     */
    var nameIcon: String? = null
    lateinit var onClickSave: OnClickSave
    var isOrientation = false
    /**
     * Supplies the ids, sortOrder and editVersion for an edit request. If it is null, those fields
     * are sent as null.
     */
    var entity: KanbansItem? = null
    var projectId = 0
    /**
     * Kept so onDestroyView can cancel a pending icon request.
     */
    private var iconDisposable: Disposable? = null

    /**
     * Both overloads have empty default bodies, so an implementer overrides only the one for the
     * mode it uses.
     */
    interface OnClickSave {

        fun onClickSave(body: AddColumnParam) {

        }

        fun onClickSave(body: EditColumnParam) {

        }

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Set in onCreate because the style must be in place before the dialog is created.
        setStyle(STYLE_NORMAL, R.style.BottomSheetDialog)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val v = LayoutInflater.from(context).inflate(R.layout.fragment_bottom_sheet_add_kanban, container, false)
        this.edInputColumn = v.findViewById(R.id.edInputColumn)
        this.rcvColor = v.findViewById(R.id.rcvColor)
        this.rcvIcon = v.findViewById(R.id.rcvIcon)
        this.btnCancel = v.findViewById(R.id.btnCancel)
        this.btnSave = v.findViewById(R.id.btnSave)
        this.ivCancel = v.findViewById(R.id.ivCancel)
        this.tvTitleKanBan = v.findViewById(R.id.tvTitleKanBan)
        initView(v)
        return v
    }

    private fun callService() {
        try {
            // The request runs on the io scheduler and results come back on the main thread, so
            // onNext can touch views. The surrounding try only catches errors thrown while
            // building the chain. Network failures arrive in onError.
            ServiceRetrofit.newInstance().getIcon()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(object : Observer<BaseAppResponse<List<DataIconEntity>>> {

                    override fun onSubscribe(d: Disposable) {
                        iconDisposable = d
                    }

                    override fun onNext(t: BaseAppResponse<List<DataIconEntity>>) {
                        val data = t.data as List<DataIconEntity>

                        if (nameIcon == null || nameIcon!!.isEmpty()) {
                            data[0].isSelect = true
                            // No icon chosen yet: default to the first one
                            nameIcon = data[0].iconName!!
                        } else {
                            // Matching ignores case: with nameIcon "Star", an item named "star" is
                            // selected and every other item is cleared.
                            data.forEach { item ->
                                item.isSelect = item.iconName?.lowercase() == nameIcon!!.lowercase()
                            }
                        }

                        // The adapter is attached here rather than at setup, so the grid fills
                        // only once the data has arrived.
                        adapterIcon.setData(data)
                        rcvIcon.adapter = adapterIcon
                    }

                    override fun onError(e: Throwable) {
                        MISACommon.handleException(Exception(e))
                    }

                    override fun onComplete() {

                    }
                })
        } catch (e: Exception) {
            try {
                MISACommon.handleException(e)
            } catch (e1: Exception) {
                MISACommon.handleException(e1)
            }
        }
    }

    private fun getItemColorDummyData(): MutableList<KanBanColorEntity> {
        return arrayListOf(
            KanBanColorEntity(color = "#2196F3", colorId = R.color.blueTag, isSelect = true),
            KanBanColorEntity(color = "#21E5F3", colorId = R.color.azureTag, isSelect = false),
            KanBanColorEntity(color = "#65B432", colorId = R.color.darkGreenTag, isSelect = false),
            KanBanColorEntity(color = "#4CD964", colorId = R.color.greenTag, isSelect = false),
            KanBanColorEntity(color = "#EEC300", colorId = R.color.darkOrangeTag, isSelect = false),
            KanBanColorEntity(color = "#FF9500", colorId = R.color.orangeTag, isSelect = false),
            KanBanColorEntity(color = "#FF6566", colorId = R.color.redTag, isSelect = false),
            KanBanColorEntity(color = "#B87DFC", colorId = R.color.purpleTag, isSelect = false),
            KanBanColorEntity(color = "#FF91F8", colorId = R.color.roseTag, isSelect = false),
        )
    }

    private fun initColorRecyclerView(mView: View) {
        try {
            // Colors are shown in a single horizontal row.
            rcvColor.layoutManager = LinearLayoutManager(mView.context, LinearLayoutManager.HORIZONTAL, false)
            var adapter = KanBanColorAdapter(requireContext())
            adapter.setData(getItemColorDummyData())
            adapter.setOnClickItem(object : KanBanColorAdapter.OnClickItem {
                override fun onClickItem(entity: KanBanColorEntity) {
                    // A tap only records the color. The next Save sends it.
                    headerColor = entity.color
                }
            })
            rcvColor.adapter = adapter
            // The palette starts with blue selected, and then each flag is recomputed against
            // headerColor, ignoring case. For example, "#ff9500" selects the orange entry and
            // clears blue, while the default "#35BE45" matches nothing and clears every flag.
            adapter.data!!.forEach {
                it.isSelect = it.color.lowercase() == headerColor.lowercase()
            }
            adapter.notifyDataSetChanged()
        } catch (e: Exception) {
            MISACommon.handleException(e)
        }
    }

    private fun initIconRecyclerView(mView: View) {
        try {
            // Icons are laid out in a grid six columns wide.
            rcvIcon.layoutManager = GridLayoutManager(mView.context, 6)
            adapterIcon = KanBanIconAdapter(requireContext())
            adapterIcon.setOnClickItem(object : KanBanIconAdapter.OnClickItem {
                override fun onClickItem(entity: DataIconEntity) {
                    // Single choice: clear every flag, mark the tapped icon, remember its name,
                    // then redraw the whole list.
                    adapterIcon.data!!.forEach {
                        it.isSelect = false
                    }

                    entity.isSelect = true
                    nameIcon = entity.iconName!!
                    adapterIcon.notifyDataSetChanged()
                }
            })
        } catch (e: Exception) {
            MISACommon.handleException(e)
        }

    }

    private fun initListener() {
        try {
            btnCancel.setOnClickListener(this)
            btnSave.setOnClickListener(this)
            ivCancel.setOnClickListener(this)
        } catch (e: Exception) {
            MISACommon.handleException(e)
        }
    }

    private fun initView(mView: View) {
        try {
            initIconRecyclerView(mView)
            initColorRecyclerView(mView)
            edInputColumn.isFocusable = true
            // The keyboard request runs 200 ms after the view is built, on the looper of the
            // thread that calls initView.
            Handler().postDelayed({
                MISACommon.showKeyboardWithEditText(edInputColumn)
            }, 200)
            // Save starts disabled, and the TextWatcher below enables it for a non-empty name. In
            // EDIT mode the text is set before the watcher is added, so the prefilled name enables
            // Save there.
            btnSave.isEnabled = false
            btnSave.alpha = 0.5f
            // Called after initIconRecyclerView, because onNext relies on adapterIcon already
            // existing.
            callService()
            if (type == ADD) {
                tvTitleKanBan.text = getString(R.string.add_column_kanban)
            } else if (type == EDIT) {
                tvTitleKanBan.text = getText(R.string.edit_column)
                edInputColumn.setText(contentEdit)
                // Puts the cursor at the end of the prefilled name.
                edInputColumn.setSelection(contentEdit.length)
                btnSave.isEnabled = contentEdit.isNotEmpty()
                btnSave.alpha = if (contentEdit.isNotEmpty()) 1.0f else 0.5f
            }
            edInputColumn.addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
                }

                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                }

                // Runs on every edit, so Save is enabled exactly while the field holds at least
                // one character.
                override fun afterTextChanged(s: Editable?) {
                    if (s.isNullOrEmpty()) {
                        btnSave.isEnabled = false
                        btnSave.alpha = 0.5f
                    } else {
                        btnSave.isEnabled = true
                        btnSave.alpha = 1.0f
                    }
                }
            })
            // Click listeners are attached last, after the title, text and Save state are set.
            initListener()
        } catch (e: Exception) {
            MISACommon.handleException(e)
        }
    }

    override fun onClick(v: View?) {
        try {
            when (v?.id) {
                R.id.btnCancel -> {
                    dismissAllowingStateLoss()
                }

                R.id.btnSave -> {
                    // Only the length is checked, so a name made only of spaces still counts as
                    // non-empty.
                    val validate = edInputColumn.text.toString().length
                    if (validate != 0) {
                        if (type == ADD) {
                            // A null sortOrder counts as 0. For example, orders 1, 3 and null give
                            // a max of 3, so the new column gets 4, and an empty list gives 1.
                            val maxOrderKanban = listKanBan.maxByOrNull { it.sortOrder ?: 0 }
                            var body = AddColumnParam(
                                edInputColumn.text.toString(),
                                ArrayList(),
                                enableLimit = false,
                                kanbanTypeID = 1,
                                layoutColor = headerColor,
                                projectID = projectId,
                                sortOrder = (maxOrderKanban?.sortOrder ?: 0) + 1,
                                isLast = false,
                                icon = nameIcon,
                                layoutType = "white"
                            )

                            onClickSave.onClickSave(body)
                        } else {

                            // Keeps the column's own sortOrder, ids and editVersion, and replaces
                            // only the name, color and icon.
                            var body = EditColumnParam(
                                direction = null,
                                disableTaskCompleteUpdate = null,
                                layoutColor = headerColor,
                                projectID = entity?.projectID,
                                sortOrder = entity?.sortOrder,
                                kanbanID = entity?.kanbanID,
                                layoutType = "white",
                                groupStatusID = null,
                                name = edInputColumn.text.toString(),
                                tenantID = entity?.tenantID,
                                editVersion = entity?.editVersion,
                                kanbanTypeID = 2,
                                icon = nameIcon
                            )

                            onClickSave.onClickSave(body)
                        }

                        // Dismisses after the callback in both modes, so the caller gets the
                        // request before the sheet closes.
                        dismissAllowingStateLoss()
                    } else {
                        // Backs up the disabled Save button: with an empty name, a toast is shown
                        // and the sheet stays open.
                        MISACommon.showToastError(requireContext(), getString(R.string.name_column_not_empty), Toast.LENGTH_SHORT)
                    }
                }

                R.id.ivCancel -> {
                    dismissAllowingStateLoss()
                }
            }
        } catch (e: Exception) {
            MISACommon.handleException(e)
        }
    }

    override fun onDestroyView() {
        // Cancels an icon request still in flight so that onNext cannot touch views after they are
        // gone.
        iconDisposable?.dispose()
        iconDisposable = null
        super.onDestroyView()
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        // false locks the activity to portrait, and true hands orientation back to the user's
        // setting.
        if (!isOrientation) {
            requireActivity().requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        } else {
            requireActivity().requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_USER
        }
    }

    companion object {
        /**
         * Values for type: ADD shows the add title, and EDIT also prefills the name from
         * contentEdit.
         */
        const val ADD = 0
        const val EDIT = 1
    }

}
