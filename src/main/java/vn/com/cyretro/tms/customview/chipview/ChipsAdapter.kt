/*
 * Lists each Chip of chipList as a rounded label with a "×" that removes it, and always adds one
 * text field as the last item, where the next chip is typed. The field sends Done, Enter and focus
 * changes back to the ChipsInput given here, through onEditorDone and onEditFocusChange. A watcher
 * copies the typed text into pendingText, and each bind writes it back, so a notifyDataSetChanged
 * does not lose it. Every method that changes chips, or enabled, calls notifyDataSetChanged, so
 * all chips and the field are bound again.
 */
package vn.com.cyretro.tms.customview.chipview

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.text.InputType
import android.util.TypedValue
import android.view.Gravity
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatEditText
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import vn.com.cyretro.tms.R
import vn.com.cyretro.tms.customview.chipview.model.Chip

/**
 * The chips of a ChipsInput followed by the field where the next one is typed. Each chip has a
 * "×" that removes it.
 */
class ChipsAdapter(private val chipsInput: ChipsInput) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Positions below chipList.size are chips; the one position after them is the field.
     */
    companion object {
        private const val TYPE_CHIP = 0
        private const val TYPE_EDIT = 1
    }

    /**
     * Changes made straight to this list appear only after one of the methods below calls
     * notifyDataSetChanged.
     */
    val chipList: MutableList<Chip> = ArrayList()
    var hint: CharSequence? = null
    /**
     * Null until the field's holder is created, so showKeyboard does nothing before then, and
     * addChip clears only pendingText.
     */
    private var editText: AppCompatEditText? = null
    /** What is typed, kept across rebinds of the field. */
    private var pendingText: String = ""
    /** When the field is bound again: true lets it lose the focus, false gives it the focus. */
    private var clearFocus = true
    /**
     * When false, onBindViewHolder hides every chip's "×" and disables the field.
     */
    private var enabled = true

    fun setClearFocus(clearFocus: Boolean) {
        this.clearFocus = clearFocus
    }

    fun setEnabled(enabled: Boolean) {
        this.enabled = enabled
        // A full rebind is needed because every chip row and the field read enabled.
        notifyDataSetChanged()
    }

    fun addChip(chip: Chip) {
        chipList.add(chip)
        // pendingText is cleared as well as the field, so the rebind below does not write the old
        // text back.
        pendingText = ""
        editText?.setText("")
        notifyDataSetChanged()
    }

    fun removeChip(position: Int) {
        // An index outside the list is ignored, so a stale position removes nothing.
        if (position < 0 || position >= chipList.size) return
        chipList.removeAt(position)
        notifyDataSetChanged()
    }

    fun removeAllChips() {
        chipList.clear()
        notifyDataSetChanged()
    }

    /** Puts the cursor in the typing field and shows the keyboard. */
    fun showKeyboard() {
        val field = editText ?: return
        field.requestFocus()
        val imm = field.context.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager
        imm?.showSoftInput(field, InputMethodManager.SHOW_IMPLICIT)
    }

    /**
     * Always one more than the chips, for the field: with 3 chips, positions 0 to 2 are chips and
     * 3 is the field, and with none the count is 1.
     */
    override fun getItemCount(): Int = chipList.size + 1

    override fun getItemViewType(position: Int): Int = if (position < chipList.size) TYPE_CHIP else TYPE_EDIT

    /**
     * Converts dp to whole pixels, cutting off any fraction: 14dp at density 2.0 gives 28px.
     */
    private fun dp(context: Context, value: Float): Int =
        TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, context.resources.displayMetrics).toInt()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val context = parent.context
        if (viewType == TYPE_EDIT) {
            val field = AppCompatEditText(context)
            field.background = null
            field.setSingleLine(true)
            field.inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS
            field.imeOptions = EditorInfo.IME_ACTION_DONE
            field.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14f)
            field.minWidth = dp(context, 80f)
            field.layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            // Either the Done action or an Enter key-down counts, so one Enter press gives one
            // call. The trimmed text is passed, or "" if the field is empty. Returning done
            // consumes only those events.
            field.setOnEditorActionListener { v, actionId, event ->
                val done = actionId == EditorInfo.IME_ACTION_DONE ||
                        (event != null && event.keyCode == KeyEvent.KEYCODE_ENTER && event.action == KeyEvent.ACTION_DOWN)
                if (done) chipsInput.onEditorDone(v.text?.toString()?.trim() ?: "")
                done
            }
            field.setOnFocusChangeListener { v, hasFocus -> chipsInput.onEditFocusChange(v, hasFocus) }
            field.addTextChangedListener(object : android.text.TextWatcher {
                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
                override fun afterTextChanged(s: android.text.Editable?) {
                    // Remembered here so onBindViewHolder can write the text back after a rebind.
                    pendingText = s?.toString() ?: ""
                }
            })
            editText = field
            return object : RecyclerView.ViewHolder(field) {}
        }
        // A chip is a horizontal row with a 14dp corner radius, holding the label and then the
        // "×".
        val row = LinearLayout(context)
        row.orientation = LinearLayout.HORIZONTAL
        row.gravity = Gravity.CENTER_VERTICAL
        val background = GradientDrawable()
        background.cornerRadius = dp(context, 14f).toFloat()
        background.setColor(ContextCompat.getColor(context, R.color.color_line))
        row.background = background
        row.setPadding(dp(context, 10f), dp(context, 4f), dp(context, 6f), dp(context, 4f))
        val params = ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        params.setMargins(dp(context, 2f), dp(context, 2f), dp(context, 2f), dp(context, 2f))
        row.layoutParams = params
        val label = TextView(context)
        label.setTextColor(ContextCompat.getColor(context, R.color.textBlack))
        label.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14f)
        row.addView(label)
        val delete = TextView(context)
        delete.text = "\u00D7"
        delete.setTextColor(Color.DKGRAY)
        delete.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16f)
        delete.setPadding(dp(context, 6f), 0, dp(context, 2f), 0)
        // The "×" is a bare glyph, so this gives screen readers a readable name.
        delete.contentDescription = context.getString(R.string.customview_remove)
        row.addView(delete)
        return ChipViewHolder(row, label, delete)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is ChipViewHolder) {
            holder.label.text = chipList[position].label
            holder.delete.visibility = if (enabled) View.VISIBLE else View.GONE
            // The position is read when tapped, not when bound, because removing an earlier chip
            // shifts the later ones. NO_POSITION, given while the adapter is updating, is ignored.
            holder.delete.setOnClickListener {
                val index = holder.adapterPosition
                if (index != RecyclerView.NO_POSITION) removeChip(index)
            }
            return
        }
        // Only the field is created as a bare AppCompatEditText, so any holder that is not a
        // ChipViewHolder is the field.
        val field = holder.itemView as AppCompatEditText
        editText = field
        field.isEnabled = enabled
        // The hint shows only while there are no chips.
        field.hint = if (chipList.isEmpty()) hint else null
        // Text is set only when it differs, which keeps the cursor where it is when nothing
        // changed.
        if (field.text?.toString() != pendingText) field.setText(pendingText)
        // In the clearFocus == false case, a disabled field does not take the focus.
        if (clearFocus) field.clearFocus() else if (enabled) field.requestFocus()
    }

    private class ChipViewHolder(itemView: View, val label: TextView, val delete: TextView) :
        RecyclerView.ViewHolder(itemView)
}
