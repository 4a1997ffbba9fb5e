/*
 * Handles the email chip editor in a custom-field row. Pressing done validates the typed text and
 * turns it into a chip. Losing focus joins all chip labels and reports them through the supplied
 * text-change callback. The adapter's emailValueInput carries state between the two methods:
 * actionDone records the last typed text there, and onFocusChange sends an update only if that
 * text was non-empty, or, when no chips remain, if the adapter's emailStrListOrigin is non-empty.
 * Focus changes also switch the container border between blue and gray.
 */
package vn.com.cyretro.tms.viewcontroller.main.tasks.taskdetails.adapters

import android.text.TextUtils
import vn.com.cyretro.tms.R
import vn.com.cyretro.tms.common.MISACommon
import vn.com.cyretro.tms.customview.chipview.ChipsInput
import vn.com.cyretro.tms.customview.chipview.views.ScrollViewMaxHeight
import vn.com.cyretro.tms.entity.tasks.CustomField
import android.view.View

class EmailChipsActionListener(
    val customField: CustomField,
    val adapter: CustomFieldAdapter,
    val holder: CustomFieldAdapter.ViewHolder,
    val callback: CustomFieldAdapter.IViewHolderTextChangeCallback
) : ChipsInput.IActionEditText {
    override fun actionDone(text: String?) {

        // Without edit permission, the text is neither stored nor turned into a chip; only a
        // warning is shown.
        if (!MISACommon.checkPerEditCustomFieldInTask(customField, adapter?.taskData)) {
            (adapter?.adapterCallback)?.showPermissionWarning()
        } else {
            // The text is stored before validation, so even an invalid entry counts as pending
            // input when focus is later lost.
            adapter.emailValueInput = text
            // This reads as (non-null and valid) or empty. Null or empty text passes and only
            // hides the keyboard. Valid text becomes a chip and keeps the keyboard open for the
            // next address.
            if (text != null && MISACommon.isValidEmail(text) || TextUtils.isEmpty(text)) {
                if (!TextUtils.isEmpty(text)) {
                    holder.itemView.findViewById<ChipsInput>(R.id.chips_input).addChip(text.orEmpty(), null)
                    holder.itemView.findViewById<ChipsInput>(R.id.chips_input).mChipsAdapter.showKeyboard()
                } else {
                    adapter.context?.let { MISACommon.hideKeyBoard(it) }
                }
            } else {
                // Invalid text shows an error toast and adds no chip.
                if (!TextUtils.isEmpty(text)) {
                    MISACommon.showToastError(
                        holder.itemView.context,
                        holder.itemView.context.getString(R.string.invalidate_email)
                    )
                }
            }
        }
    }

    override fun onFocusChange(v: View?, hasFocus: Boolean) {
        // Gaining focus turns off the adapter's clear-focus flag and highlights the container.
        if (hasFocus) {
            holder.itemView.findViewById<ChipsInput>(R.id.chips_input).mChipsAdapter.setClearFocus(false)
            holder.itemView.findViewById<ChipsInput>(R.id.chips_input).findViewById<ScrollViewMaxHeight>(R.id.container)
                .setBackgroundResource(
                    R.drawable.bg_edt_blue_border
                )
        } else {
            holder.itemView.findViewById<ChipsInput>(R.id.chips_input).findViewById<ScrollViewMaxHeight>(R.id.container)
                .setBackgroundResource(
                    R.drawable.bg_edt_gray_border
                )
            // Builds the field value from the chip labels. For example, chips labelled A and B
            // give "A;B", with no trailing separator.
            val sb = StringBuilder()

            // Join chip labels with ";" separators
            for ((index, chip) in holder.itemView.findViewById<ChipsInput>(R.id.chips_input).mChipsAdapter.chipList.withIndex()) {
                sb.append(chip.label)
                if (index < holder.itemView.findViewById<ChipsInput>(
                        R.id.chips_input
                    ).mChipsAdapter.chipList.size - 1
                )
                    sb.append(";")
            }

            // Pending typed text takes priority. It is reset to an empty string, clear-focus is
            // set, and the joined chips are sent, returning before the origin check below.
            adapter.emailValueInput?.run {
                if (!isEmpty()) {
                    adapter.emailValueInput = ""
                    holder.itemView.findViewById<ChipsInput>(R.id.chips_input).mChipsAdapter.setClearFocus(true)
                    callback.onDoneKeyboard(
                        holder.adapterPosition,
                        sb.toString()
                    )
                    return
                }
            }



            // With no chips left and a non-empty emailStrListOrigin, an empty string is sent. The
            // origin is then set to null, so the next focus loss with no chips and no pending text
            // sends nothing.
            if (sb.isEmpty()) {
                adapter.emailStrListOrigin?.run {
                    if (!isEmpty()) {
                        adapter.emailStrListOrigin = null
                        holder.itemView.findViewById<ChipsInput>(R.id.chips_input).mChipsAdapter.setClearFocus(false)
                        callback.onDoneKeyboard(
                            holder.adapterPosition,
                            sb.toString()
                        )
                        return
                    }
                }
            }
        }
    }
}
