/*
 * Shows a dialog where the user picks an icon from a server-loaded grid and a header color from a
 * fixed list, then returns both through a callback. initView builds both lists, wires the buttons,
 * then requests the icons. When the response arrives it marks the current icon and attaches the
 * icon adapter. nameIcon and headerColor hold the current choice; the click handlers change them
 * and save reads them. nameIcon is lateinit, so callers must set it before the icons arrive, and
 * onSaveIcon must be set before save is pressed.
 */
package vn.com.cyretro.tms.viewcontroller.main.projects.userinproject.dialog

import android.annotation.SuppressLint
import androidx.appcompat.widget.AppCompatImageView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import android.view.View
import android.widget.TextView
import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import vn.com.cyretro.tms.R
import vn.com.cyretro.tms.base.BaseDialogFragment
import vn.com.cyretro.tms.base.entity.BaseAppResponse
import vn.com.cyretro.tms.common.MISACommon
import vn.com.cyretro.tms.customview.bottomsheet.bottomsheetaddkanban.adapter.KanBanColorAdapter
import vn.com.cyretro.tms.customview.bottomsheet.bottomsheetaddkanban.adapter.KanBanIconAdapter
import vn.com.cyretro.tms.customview.bottomsheet.bottomsheetaddkanban.entity.KanBanColorEntity
import vn.com.cyretro.tms.entity.DataIconEntity
import vn.com.cyretro.tms.service.ServiceRetrofit

class ChooseIconDialog : BaseDialogFragment(), View.OnClickListener {

    interface OnSaveIcon {
        fun onSaveIcon(iconName: String, color: String)
    }

    /**
     * On the JVM, the renamed setters keep the property setters from clashing with the explicit
     * setHeaderColor, setNameIcon and setOnSaveIcon methods below.
     */
    @set:JvmName("assignHeaderColor")
    var headerColor: String = "#35BE45"
    lateinit var adapterIcon: KanBanIconAdapter
    lateinit var adapterColor: KanBanColorAdapter
    @set:JvmName("assignNameIcon")
    lateinit var nameIcon: String
    @set:JvmName("assignOnSaveIcon")
    lateinit var onSaveIcon: OnSaveIcon
    /**
     * Holds the icon request's subscription so that onDestroyView can cancel it and a late
     * response does not reach a destroyed view.
     */
    private var iconDisposable: Disposable? = null

    // Setter-style calls of the project information screen.
    fun setHeaderColor(headerColor: String) {
        this.headerColor = headerColor
    }

    fun setNameIcon(nameIcon: String) {
        this.nameIcon = nameIcon
    }

    fun setOnSaveIcon(onSaveIcon: OnSaveIcon) {
        this.onSaveIcon = onSaveIcon
    }

    private fun callService() {
        try {
            // The request runs on the io scheduler and results arrive on the main thread, because
            // onNext changes adapters and views.
            ServiceRetrofit.newInstance().getIcon()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(object : Observer<BaseAppResponse<List<DataIconEntity>>> {
                    override fun onSubscribe(d: Disposable) {
                        iconDisposable = d
                    }

                    override fun onNext(t: BaseAppResponse<List<DataIconEntity>>) {
                        val listIcon = t.data as List<DataIconEntity>

                        when (nameIcon) {
                            "" -> {
                                listIcon[0].isSelect = true
                                // With no icon chosen yet, the first one becomes the selection
                                nameIcon = listIcon[0].iconName!!
                            }
                            else -> {
                                // Each icon's flag is true only when its name equals nameIcon, so
                                // a name missing from the list leaves no icon selected.
                                for (icon in listIcon) {
                                    icon.isSelect = icon.iconName == nameIcon
                                }
                            }
                        }
                        adapterIcon.setData(
                            listIcon
                        )
                        // The icon adapter is attached to the grid only here, once the data is
                        // filled; initIconRecyclerView creates it but does not attach it.
                        requireView().findViewById<RecyclerView>(R.id.rcvIcon).adapter =
                            adapterIcon
                        // Re-syncs the color flags with headerColor. For example, "#FF9500"
                        // highlights orange, while the default "#35BE45" matches none of the nine
                        // colors and highlights nothing.
                        adapterColor.getData()?.forEach { item ->
                            item.isSelect = headerColor == item.color
                        }
                        adapterColor.notifyDataSetChanged()
                    }

                    override fun onError(e: Throwable) {

                    }

                    override fun onComplete() {

                    }

                })
        } catch (ex: Exception) {
            MISACommon.handleException(ex)
        }
    }

    /**
     * Default header colors offered in the color list
     */
    private fun getItemColorDummyData(): List<KanBanColorEntity> {
        // The first entry is created selected, but initColorRecyclerView overwrites every flag
        // from headerColor right after setData.
        return arrayListOf(
            KanBanColorEntity("#2196F3", R.color.blueTag, true),
            KanBanColorEntity("#21E5F3", R.color.azureTag, false),
            KanBanColorEntity("#65B432", R.color.darkGreenTag, false),
            KanBanColorEntity("#4CD964", R.color.greenTag, false),
            KanBanColorEntity("#EEC300", R.color.darkOrangeTag, false),
            KanBanColorEntity("#FF9500", R.color.orangeTag, false),
            KanBanColorEntity("#FF6566", R.color.redTag, false),
            KanBanColorEntity("#B87DFC", R.color.purpleTag, false),
            KanBanColorEntity("#FF91F8", R.color.roseTag, false)
        )
    }

    /**
     * Sets up the horizontal color list
     */
    private fun initColorRecyclerView() {
        try {
            requireView().findViewById<RecyclerView>(R.id.rcvColor).apply {
                layoutManager = LinearLayoutManager(this@ChooseIconDialog.context, RecyclerView.HORIZONTAL, false)
                setHasFixedSize(true)
            }
            adapterColor = KanBanColorAdapter(context!!)
            adapterColor.setData(getItemColorDummyData())
            // The true flag from the default data survives only if headerColor is "#2196F3".
            adapterColor.getData()?.forEach { item -> item.isSelect = headerColor == item.color }
            adapterColor.onClickItem = object : KanBanColorAdapter.OnClickItem {
                override fun onClickItem(entity: KanBanColorEntity) {
                    // Only the chosen color is stored here, for onClick to send on save.
                    headerColor = entity.color
                }
            }
            requireView().findViewById<RecyclerView>(R.id.rcvColor).adapter = adapterColor
        } catch (ex: Exception) {
            MISACommon.handleException(ex)
        }
    }

    /**
     * Sets up the icon grid
     */
    @SuppressLint("NotifyDataSetChanged")
    private fun initIconRecyclerView() {
        try {
            requireView().findViewById<RecyclerView>(R.id.rcvIcon).apply {
                // Six columns per row.
                layoutManager = GridLayoutManager(this@ChooseIconDialog.context, 6)
                setHasFixedSize(true)
            }
            adapterIcon = KanBanIconAdapter(activity = context!!)
            adapterIcon.onClickItem = object : KanBanIconAdapter.OnClickItem {
                override fun onClickItem(entity: DataIconEntity) {
                    // All flags are cleared before the clicked icon is set, so exactly one icon
                    // stays selected. The whole grid is then redrawn.
                    adapterIcon.getData()!!.forEach {
                        it.isSelect = false
                    }
                    entity.isSelect = true
                    nameIcon = entity.iconName!!
                    adapterIcon.notifyDataSetChanged()
                }

            }
        } catch (ex: Exception) {
            MISACommon.handleException(ex)
        }
    }

    override fun getLayoutId(): Int = R.layout.dialog_choose_icon_fragment

    override fun onDestroyView() {
        // Disposed before super so a pending icon response cannot run against the view being torn
        // down.
        iconDisposable?.dispose()
        iconDisposable = null
        super.onDestroyView()
    }

    override fun getLayoutWidth(): Int {
        // The dialog width is the screen width minus a 50sdp margin.
        return MISACommon.getScreenWidth(activity!!) - resources.getDimensionPixelOffset(R.dimen._50sdp)
    }


    /**
     * init listener
     */
    private fun initListener(view: View) {
        requireView().findViewById<TextView>(R.id.btnSave).setOnClickListener(this)
        requireView().findViewById<AppCompatImageView>(R.id.ivCancel).setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.btnCancel).setOnClickListener(this)
    }

    /**
     * Both adapters are created before callService, because onNext uses adapterIcon and
     * adapterColor.
     */
    override fun initView(view: View) {
        try {
            initIconRecyclerView()
            initColorRecyclerView()
            initListener(view)
            callService()

        } catch (ex: Exception) {
            MISACommon.handleException(ex)
        }
    }

    override fun onClick(v: View?) {
        try {
            when (v?.id) {
                // Sends the icon name and color currently held in the fields.
                R.id.btnSave -> onSaveIcon.onSaveIcon(nameIcon, headerColor)
                R.id.btnCancel, R.id.ivCancel -> dismissAllowingStateLoss()
                else -> Unit
            }
            // Runs after every click handled without an exception, save included, so the dialog
            // closes whichever button was pressed.
            dismiss()
        } catch (ex: Exception) {
            MISACommon.handleException(ex)
        }
    }
}
