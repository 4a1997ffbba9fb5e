/*
 * Renders a task's custom fields as name and value rows in a RecyclerView on a kanban card. Each
 * row is filled by ViewHolder.bind, which first resets visibility and text color and then picks a
 * format by currentDataType. Text is rendered as HTML, list items and organization units are
 * decoded from JSON, numbering gets a prefix and suffix, formula, percent and decimal values get
 * their own formats, and dates and emails are shown as stored. Table and location fields, and
 * fields flagged with marker values, hide the row's text views. Every row shares the consumer
 * click callback, and any exception during binding goes to MISACommon.handleException.
 */
package vn.com.cyretro.tms.customview.boardview

import android.annotation.SuppressLint
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.chinalwb.are.android.inner.Html
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import java.util.Locale
import kotlinx.android.synthetic.main.item_kanban_custom_field.view.*
import vn.com.cyretro.tms.R
import vn.com.cyretro.tms.common.MISACommon
import vn.com.cyretro.tms.entity.OrganizationEntity
import vn.com.cyretro.tms.entity.enums.EnumCustomFieldDataType
import vn.com.cyretro.tms.entity.tasks.CustomField
import vn.com.cyretro.tms.entity.tasks.CustomFieldItemInList
import vn.com.cyretro.tms.entity.tasks.CustomSetting

/**
 * The adapter keeps listCustomField by reference, so the item count and the bound rows follow
 * whatever that list holds. After changing the list, the caller must notify the adapter before
 * rows refresh.
 */
class KanbanCustomFieldAdapter(
    var context: Context? = null,
    private val listCustomField: MutableList<CustomField>,
    val consumer: (() -> Unit)? = null
) : RecyclerView.Adapter<KanbanCustomFieldAdapter.ViewHolder>() {

    /**
     * All formatting rules live in ViewHolder.bind, so this only passes the field at this
     * position.
     */
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.bind(listCustomField[position])
    }

    /**
     * The row is inflated without being attached, because RecyclerView adds the returned view to
     * the parent itself.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(
            LayoutInflater.from(parent.context).inflate(R.layout.item_kanban_custom_field, parent, false)
        )
    }

    override fun getItemCount(): Int {
        return listCustomField.size
    }

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        /**
         * This is read once when the holder is created, before any bind recolors the value, so it
         * holds the layout's own color. It is restored on each bind because a reused holder may
         * still have the red error color from a formula row.
         */
        private val defaultValueColors = itemView.tvCustomFieldValue.textColors

        @SuppressLint("SetTextI18n")
        fun bind(customField: CustomField) {
            try {
                itemView.tvCustomFieldName.text = customField.customFieldName
                // Holders are reused and several branches below hide both views, so both are made
                // visible first. Each branch then only hides what it needs.
                itemView.tvCustomFieldValue.visibility = View.VISIBLE
                itemView.tvCustomFieldName.visibility = View.VISIBLE
                itemView.tvCustomFieldValue.setTextColor(defaultValueColors)
                when (customField.currentDataType) {
                    EnumCustomFieldDataType.TEXT.value -> {
                        if (customField.taskValue != null && customField.taskValue.toString().isNotEmpty()) {
                            // Non-empty text is parsed as HTML, so markup in the stored value is
                            // rendered rather than shown as tags. A null or empty value shows "-"
                            // as a hint over empty text.
                            itemView.tvCustomFieldValue.text = Html.fromHtml(customField.taskValue.toString(), Html.FROM_HTML_MODE_LEGACY)
                        } else {
                            itemView.tvCustomFieldValue.hint = "-"
                            itemView.tvCustomFieldValue.text = ""
                        }
                    }

                    EnumCustomFieldDataType.LIST.value -> {
                        if (customField.taskValue != null) {
                            // taskValue holds one selected list item as JSON, and only its name is
                            // displayed.
                            val selectedItem = MISACommon.convertJsonToObject(
                                customField.taskValue.toString(),
                                CustomFieldItemInList::class.java
                            )
                            itemView.tvCustomFieldValue.text = selectedItem.name
                        } else {
                            itemView.tvCustomFieldValue.text = ""
                        }
                    }

                    EnumCustomFieldDataType.NUMBER_RANDOM.value -> {
                        // "notenough" / "notdisplay" mark values that must not be shown
                        if (customField.taskValue.isNullOrEmpty() || customField.taskValue == "notenough" || customField.taskValue == "notdisplay") {
                            itemView.tvCustomFieldValue.visibility = View.GONE
                            itemView.tvCustomFieldName.visibility = View.GONE
                        } else {
                            itemView.tvCustomFieldValue.visibility = View.GONE
                            // The setting is turned into a string and parsed with Gson, so a JSON
                            // null gives null and hides the row. The value view stays hidden
                            // unless text is built below. For example, prefix "NO-", value "15"
                            // and suffix "/A" give "NO-15/A", and a missing prefix or suffix
                            // counts as empty.
                            val customSetting: CustomSetting? = Gson().fromJson(
                                customField.customSetting.toString(),
                                CustomSetting::class.java
                            )
                            if (customSetting != null) {
                                val prefix = customSetting.prefix ?: ""
                                val suffix = customSetting.suffix ?: ""
                                val stringBuilder = java.lang.StringBuilder()

                                if (customField.taskValue.toString().isNotEmpty()) {
                                    itemView.tvCustomFieldValue.visibility = View.VISIBLE
                                    if (prefix.isNotEmpty()) {
                                        stringBuilder.append(prefix)
                                    }
                                    if (customField.taskValue?.isNotEmpty() == true) {
                                        stringBuilder.append(customField.taskValue ?: "")
                                    }
                                    if (suffix.isNotEmpty()) {
                                        stringBuilder.append(suffix)
                                    }
                                    itemView.tvCustomFieldValue.text = stringBuilder.toString()
                                }
                            } else {
                                itemView.tvCustomFieldValue.visibility = View.GONE
                                itemView.tvCustomFieldName.visibility = View.GONE
                            }
                        }
                    }

                    EnumCustomFieldDataType.FORMULA.value -> {
                        // An empty result hides the row. Otherwise the checks run in order and
                        // match substrings, so a value containing both "notenough" and "error" is
                        // hidden rather than shown as an error.
                        if (customField.taskValue == null || customField.taskValue.toString().isEmpty()) {
                            itemView.tvCustomFieldValue.visibility = View.GONE
                            itemView.tvCustomFieldName.visibility = View.GONE
                        } else {
                            if (customField.taskValue?.contains("notenough") == true) {
                                itemView.tvCustomFieldValue.visibility = View.GONE
                                itemView.tvCustomFieldName.visibility = View.GONE
                            } else if (customField.taskValue?.contains("notdisplay") == true) {
                                itemView.tvCustomFieldValue.visibility = View.GONE
                                itemView.tvCustomFieldName.visibility = View.GONE
                            } else if (customField.taskValue?.contains("error") == true) {
                                // The red color stays on this view until the next bind restores
                                // the saved default color.
                                itemView.tvCustomFieldValue.visibility = View.VISIBLE
                                itemView.tvCustomFieldValue.setTextColor(
                                    ContextCompat.getColor(
                                        itemView.context,
                                        R.color.redTag
                                    )
                                )
                                itemView.tvCustomFieldValue.text = itemView.context.getString(R.string.error_formula)
                            } else {
                                // Return type 3 is shown as a percentage
                                when (customField.returnFormulaType) {
                                    3 -> {
                                        itemView.tvCustomFieldValue.visibility = View.VISIBLE
                                        // A value whose fraction is all zeros keeps only its integer part. For
                                        // example, "45.0" becomes "45%". Other values are
                                        // formatted to 2 places by getFormulaWithFormat.
                                        if (customField.taskValue != null && customField.taskValue?.contains(Regex("\\.0+$")) == true) {
                                            // The integer part is parsed with toInt. A part that
                                            // is not a valid Int throws, and the catch at the end
                                            // of bind handles it.
                                            itemView.tvCustomFieldValue.text = "${
                                                customField.taskValue?.split(".")?.get(0)?.toInt() ?: 0
                                            }%"
                                        } else {
                                            customField.taskValue?.let {
                                                itemView.tvCustomFieldValue.text = "${
                                                    MISACommon.getFormulaWithFormat(it, 2)
                                                }%"
                                            }
                                        }
                                    }

                                    else -> {
                                        // Other return types show the raw value with every point
                                        // turned into a comma, with no rounding, so "1234.5"
                                        // becomes "1234,5".
                                        itemView.tvCustomFieldValue.text = customField.taskValue?.replace(
                                            ".",
                                            ","
                                        )
                                    }
                                }
                            }

                        }
                    }

                    EnumCustomFieldDataType.DECIMAL.value -> {
                        itemView.tvCustomFieldValue.text = "${customField.value?.toInt() ?: 0}"

                        if (customField.taskValue != null && customField.taskValue.toString().isNotEmpty()) {
                            // A stored decimal is shown as it is, except that points become
                            // commas, so "3.25" becomes "3,25".
                            itemView.tvCustomFieldValue.text = customField.taskValue?.replace(
                                ".",
                                ","
                            )
                        } else {
                            var hintText: String

                            // value gives the number of decimal places for the hint. For example,
                            // 2 gives the hint "0.00", while 0 or null gives "0". Note that the
                            // hint uses a point, while filled values use a comma.
                            val significantDigits = customField.value?.toInt() ?: 0

                            // Hint shows one zero per configured decimal place
                            if (significantDigits > 0) {
                                hintText = "."
                                for (i in 0 until significantDigits) {
                                    hintText += "0"
                                }
                            } else {
                                hintText = ""
                            }
                            itemView.tvCustomFieldValue.hint = String.format("0%s", hintText)
                            itemView.tvCustomFieldValue.text = ""

                        }
                    }

                    EnumCustomFieldDataType.PERCENT.value -> {
                        if (customField.taskValue != null && customField.taskValue.toString().isNotEmpty()) {
                            // Removes a fraction of only zeros. For example, "50.0" becomes "50%".
                            // Other values get a comma instead of the point, so "12.5" becomes
                            // "12,5%".
                            if (customField.taskValue?.contains(Regex("\\.0+$")) == true) {
                                itemView.tvCustomFieldValue.text = "${
                                    customField.taskValue?.replace(Regex("\\.0+$"), "") ?: "0"
                                }%"
                            } else {
                                itemView.tvCustomFieldValue.text = "${
                                    customField.taskValue?.replace(".", ",")
                                }%"
                            }
                        } else {
                            // A TextView shows its hint only while its text is empty, so the text
                            // is cleared for "0%" to appear.
                            itemView.tvCustomFieldValue.hint = "0%"
                            itemView.tvCustomFieldValue.text = ""
                        }
                    }

                    EnumCustomFieldDataType.DATE.value -> {
                        // An empty date shows the pattern "dd/mm/yyyy" as actual text, not as a
                        // hint. A filled date is shown exactly as stored, without parsing.
                        itemView.tvCustomFieldValue.text = if (customField.taskValue.isNullOrEmpty()) {
                            "dd/MM/yyyy".lowercase(Locale.ROOT)
                        } else {
                            customField.taskValue
                        }
                    }

                    EnumCustomFieldDataType.TABLE.value -> {
                        // Table and location fields get no compact form on the card, so both the
                        // name and the value are hidden.
                        itemView.tvCustomFieldValue.visibility = View.GONE
                        itemView.tvCustomFieldName.visibility = View.GONE
                    }

                    EnumCustomFieldDataType.LOCATION.value -> {
                        itemView.tvCustomFieldValue.visibility = View.GONE
                        itemView.tvCustomFieldName.visibility = View.GONE
                    }

                    EnumCustomFieldDataType.EMAIL.value -> {
                        // Values stored with ";" between entries are shown comma separated, so
                        // "a;b" becomes "a, b". A null value sets null text.
                        val text = customField.taskValue?.replace(";", ", ")
                        itemView.tvCustomFieldValue.text = text
                    }

                    EnumCustomFieldDataType.ORGANIZATION_STRUCTURE.value -> {
                        // taskValue is a JSON array of organization units, and a null value gives
                        // an empty list that hides the row. Unit names are joined with ", " and no
                        // trailing separator, so units "Sales" and "HR" give "Sales, HR".
                        val listOrganizationStructures = customField.taskValue?.let {
                            MISACommon.convertJsonToList<OrganizationEntity>(
                                it,
                                object : TypeToken<ArrayList<OrganizationEntity>>() {}.type
                            )
                        } ?: listOf()
                        if (listOrganizationStructures.isNotEmpty()) {
                            val text = StringBuilder()
                            listOrganizationStructures.forEachIndexed { index, organizationEntity ->
                                text.append(organizationEntity.organizationUnitName)
                                if (index < listOrganizationStructures.size - 1) {
                                    text.append(", ")
                                }
                            }
                            itemView.tvCustomFieldValue.text = text.toString()
                        } else {
                            itemView.tvCustomFieldValue.visibility = View.GONE
                            itemView.tvCustomFieldName.visibility = View.GONE
                        }
                    }

                    else -> {
                        // Unlisted data types show the raw value, or empty text when it is null.
                        itemView.tvCustomFieldValue.text = customField.taskValue ?: ""
                    }
                }
                // The listener is replaced on every bind. The callback receives no field or
                // position, so every row triggers the same action.
                itemView.setOnClickListener {
                    consumer?.invoke()
                }
            } catch (e: Exception) {
                // Any exception ends binding at that point, for example Gson failing on malformed
                // setting JSON or a failed toInt. The views keep whatever had been set before the
                // exception.
                MISACommon.handleException(e)
            }
        }
    }
}
