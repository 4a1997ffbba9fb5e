/*
 * Shows a reusable bottom-sheet fragment that binds a shared layout's title, side buttons, search
 * box and list, and lets subclasses configure them by overriding the open getters. onCreateView
 * looks up the views, then applies each getter: positive resource ids reveal the title, side text
 * or side icon, and isSearchView decides whether the search box shows. The chainable setters can
 * change the header later, but only after onCreateView has assigned the lateinit views. Clicks on
 * either side are annotated for ButterKnife and call whatever lambda the subclass returns.
 */
package vn.com.cyretro.tms.customview.bottomsheet

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import androidx.appcompat.widget.AppCompatImageView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import butterknife.OnClick
import com.google.android.material.bottomsheet.BottomSheetDialog
import vn.com.cyretro.tms.R
import vn.com.cyretro.tms.base.BaseBottomSheetDialogFragment
import vn.com.cyretro.tms.common.MISACommon
import vn.com.cyretro.tms.customview.searchviews.SearchViewNormal

abstract class BaseBottomSheet : BaseBottomSheetDialogFragment() {
    // Getter renamed on the JVM so it does not clash with DialogFragment.getDialog()
    @get:JvmName("getDialog_2")
    lateinit var dialog: BottomSheetDialog

    lateinit var recyclerView: RecyclerView
    lateinit var tvTitle: TextView
    lateinit var tvRight: TextView
    lateinit var tvLeft: TextView
    lateinit var ivRight: AppCompatImageView
    lateinit var ivLeft: AppCompatImageView
    lateinit var searchView: SearchViewNormal
    open fun isSearchView(): Boolean = false
    @StringRes
    open fun getTitleId(): Int = 0

    @StringRes
    open fun getTextRightId(): Int = 0

    @StringRes
    open fun getTextLeftId(): Int = 0

    @DrawableRes
    open fun getIconRightId(): Int = 0

    @DrawableRes
    open fun getIconLeftId(): Int = 0

    /**
     * Only values above zero are passed to the search view; the default leaves its background
     * unchanged.
     */
    open fun getBackgroundSearch(): Int = 0

    open fun getOnClickRight(): (() -> Unit)? = null
    open fun getOnClickLeft(): (() -> Unit)? = null

    /**
     * Read once, when the adapter is built in onCreateView, so a different lambda returned later
     * never reaches the adapter.
     */
    open fun getClickListener(): ((BottomSheetModel, Int) -> Unit)? = null

    /**
     * The JVM accessors are renamed so they do not clash with the explicit getAdapter() below.
     */
    @get:JvmName("adapterValue")
    @set:JvmName("adapterValue")
    lateinit var adapter: BaseBottomSheetAdapter

    /**
     * Throws if called before onCreateView has assigned the adapter, or if context was null at
     * that point.
     */
    fun getAdapter(): BaseBottomSheetAdapter = adapter
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Called in onCreate because the style has to be set before the dialog is built.
        setStyle(STYLE_NORMAL, R.style.BottomSheetDialog)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val view = super.onCreateView(inflater, container, savedInstanceState)
        recyclerView = view.findViewById(R.id.recyclerView)
        tvTitle = view.findViewById(R.id.tvTitle)
        tvRight = view.findViewById(R.id.tvRight)
        tvLeft = view.findViewById(R.id.tvLeft)
        ivRight = view.findViewById(R.id.ivRight)
        ivLeft = view.findViewById(R.id.ivLeft)
        searchView = view.findViewById(R.id.searchView)
        // Any exception goes to handleException and the view is still returned, so the steps after
        // the failing one are skipped; for example, the adapter may stay unassigned.
        try {
            if (getTitleId() > 0) {
                val title = getString(getTitleId())
                setTitle(title)
            }
            // Left text is applied before right text, and both are applied before icons, so the
            // copying in setTextLeft and setTextRight depends on this order.
            if (getTextLeftId() > 0) {
                val textLeft = getString(getTextLeftId())
                setTextLeft(textLeft)
            }
            if (getTextRightId() > 0) {
                val textRight = getString(getTextRightId())
                setTextRight(textRight)
            }
            searchView.apply {
                visibility = if (this@BaseBottomSheet.isSearchView()) View.VISIBLE else View.GONE
                if (this@BaseBottomSheet.getBackgroundSearch() > 0) {
                    setBackgroundSearch(this@BaseBottomSheet.getBackgroundSearch())
                }
            }
            // Icons come after text, so a positive icon id wins on its side: for example, if both
            // getTextLeftId and getIconLeftId are positive, tvLeft ends up INVISIBLE and ivLeft
            // visible.
            setIconLeftId(getIconLeftId())
            setIconRightId(getIconRightId())
            recyclerView.layoutManager = LinearLayoutManager(context)
            // With no context the adapter is never assigned, and any later getAdapter() call
            // throws.
            context?.let {
                adapter = BaseBottomSheetAdapter(it, getClickListener())
                recyclerView.adapter = adapter
            }
        } catch (e: Exception) {
            MISACommon.handleException(e)
        }
        return view
    }

    override fun getLayoutId(): Int = R.layout.view_bottom_sheet

    fun setTitle(textTitle: String): BaseBottomSheet {
        tvTitle.visibility = View.VISIBLE
        tvTitle.text = textTitle
        return this
    }

    fun setClickConsumer(@DrawableRes iconId: Int): BaseBottomSheet {
        // Non-positive ids leave the views untouched but still return this, so chains keep
        // working.
        if (iconId <= 0) return this
        ivRight.visibility = View.VISIBLE
        tvRight.visibility = View.INVISIBLE
        ivRight.setImageDrawable(
            ContextCompat.getDrawable(
                context!!,
                iconId
            )
        )
        return this
    }

    fun setIconLeftId(@DrawableRes iconId: Int): BaseBottomSheet {
        if (iconId <= 0) return this
        ivLeft.visibility = View.VISIBLE
        tvLeft.visibility = View.INVISIBLE
        ivLeft.setImageDrawable(
            ContextCompat.getDrawable(
                context!!,
                iconId
            )
        )
        return this
    }

    fun setIconRightId(@DrawableRes iconId: Int): BaseBottomSheet {
        if (iconId <= 0) return this
        ivRight.visibility = View.VISIBLE
        tvRight.visibility = View.INVISIBLE
        ivRight.setImageDrawable(
            ContextCompat.getDrawable(
                context!!,
                iconId
            )
        )
        return this
    }

    fun setTextLeft(textLeft: String): BaseBottomSheet {
        tvLeft.text = textLeft
        tvLeft.visibility = View.VISIBLE
        ivLeft.visibility = View.INVISIBLE
        // When the right side shows an icon, tvRight is INVISIBLE and receives the same text. With
        // a left label "Cancel" and a right icon, both text views hold "Cancel".
        if (tvRight.visibility == View.INVISIBLE) {
            tvRight.text = textLeft
        }
        return this
    }

    fun setTextRight(textRight: String): BaseBottomSheet {
        tvRight.text = textRight
        tvRight.visibility = View.VISIBLE
        ivRight.visibility = View.INVISIBLE
        if (tvLeft.visibility == View.INVISIBLE) {
            tvLeft.text = textRight
        }
        return this
    }

    /**
     * Tapping either the text or the icon on the right runs the same lambda, and nothing happens
     * when getOnClickRight returns null.
     */
    @OnClick(R.id.tvRight, R.id.ivRight)
    fun onClickRight() {
        getOnClickRight()?.invoke()
    }

    @OnClick(R.id.tvLeft, R.id.ivLeft)
    fun onClickLeft() {
        getOnClickLeft()?.invoke()
    }

}
