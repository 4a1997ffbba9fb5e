package vn.com.cyretro.tms.customview.chipview

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout
import androidx.recyclerview.widget.RecyclerView
import com.google.android.flexbox.FlexDirection
import com.google.android.flexbox.FlexWrap
import com.google.android.flexbox.FlexboxLayoutManager
import vn.com.cyretro.tms.R
import vn.com.cyretro.tms.customview.chipview.model.Chip
import vn.com.cyretro.tms.customview.chipview.views.ScrollViewMaxHeight

/**
 * A field of chips (e.g. e-mail addresses) that wrap over lines inside a scroll area (container)
 * of limited height, with a field at the end for typing the next one. The Done key and focus
 * changes of that field go to the IActionEditText listener. android:hint sets the field's hint.
 */
class ChipsInput @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {

    /** Told when Done is pressed in the typing field and when the field gains or loses focus. */
    interface IActionEditText {
        fun actionDone(text: String?) {}

        fun onActionDone(text: String) {}

        fun onFocusChange(v: View?, hasFocus: Boolean) {}
    }

    val mChipsAdapter: ChipsAdapter = ChipsAdapter(this)
    private var iActionEditText: IActionEditText? = null
    private val container: ScrollViewMaxHeight
    private val recyclerView: RecyclerView

    init {
        orientation = VERTICAL
        View.inflate(context, R.layout.view_chips_input, this)
        container = findViewById(R.id.container)
        recyclerView = findViewById(R.id.chips_recycler)
        recyclerView.layoutManager = FlexboxLayoutManager(context, FlexDirection.ROW, FlexWrap.WRAP)
        recyclerView.adapter = mChipsAdapter
        val ta = context.obtainStyledAttributes(attrs, intArrayOf(android.R.attr.hint))
        mChipsAdapter.hint = ta.getText(0)
        ta.recycle()
    }

    fun setiActionEditText(iActionEditText: IActionEditText?) {
        this.iActionEditText = iActionEditText
    }

    /** Adds a chip for label; the typed text it came from is cleared. */
    fun addChip(label: String, info: String?) {
        mChipsAdapter.addChip(Chip(label, info))
    }

    fun removeAllChip() {
        mChipsAdapter.removeAllChips()
    }

    fun getChips(): List<Chip> = mChipsAdapter.chipList

    override fun setEnabled(enabled: Boolean) {
        super.setEnabled(enabled)
        mChipsAdapter.setEnabled(enabled)
    }

    internal fun onEditorDone(text: String) {
        iActionEditText?.actionDone(text)
        iActionEditText?.onActionDone(text)
    }

    internal fun onEditFocusChange(v: View?, hasFocus: Boolean) {
        iActionEditText?.onFocusChange(v, hasFocus)
    }
}
