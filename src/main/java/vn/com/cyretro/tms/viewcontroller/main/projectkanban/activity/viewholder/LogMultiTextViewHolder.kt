/*
 * Binds a log row about a custom field being added, deleted or otherwise changed. After the common
 * header and unread marker, it first picks the field title. For table fields, whose value starts
 * with "[", the title comes from the values list; otherwise it comes from value_2. It then
 * branches on the action. Add and delete each split into decimal/percent/formula fields and the
 * rest, and add also has a table layout. Delete wraps the shown text in strike tags, and any other
 * action writes plain text without HTML parsing. Type and field descriptions come from
 * CREATE_TASK's getDataType and getCustomField. Exceptions go to MISACommon.handleException.
 */
package vn.com.cyretro.tms.viewcontroller.main.projectkanban.activity.viewholder

import android.annotation.SuppressLint
import android.view.View
import android.widget.TextView

import com.chinalwb.are.android.inner.Html

import vn.com.cyretro.tms.R
import vn.com.cyretro.tms.base.adapter.BaseViewHolder
import vn.com.cyretro.tms.common.MISACommon
import vn.com.cyretro.tms.customview.avatars.AvatarView
import vn.com.cyretro.tms.customview.image.CircleImageView
import vn.com.cyretro.tms.entity.enums.EActivity
import vn.com.cyretro.tms.entity.enums.EnumCustomFieldDataType
import vn.com.cyretro.tms.entity.kanban.log.PageLogDataItem
import vn.com.cyretro.tms.extension.toDate

class LogMultiTextViewHolder(itemView: View) :
    BaseViewHolder<PageLogDataItem>(itemView) {

    /**
     * The lint check is suppressed because the last branch concatenates a label and a description
     * straight into setText.
     */
    @SuppressLint("SetTextI18n")
    override fun binData(entity: PageLogDataItem, position: Int) {
        try {

            itemView.findViewById<TextView>(R.id.tvTitle).text =
                Html.fromHtml(entity.action?.toInt()?.let {
                    EActivity.valueOf(EActivity.CREATE_TASK.name)
                        .getLogAction(itemView.context, it, entity)
                })
            itemView.findViewById<TextView>(R.id.tvTime).text = entity.logTime?.toDate("dd/MM/yyyy HH:mm")
            itemView.findViewById<AvatarView>(R.id.ivAvatar).setAvatarFromId(entity.userID)

            // Marker visible only when isRead is exactly 0. INVISIBLE keeps its space, so rows
            // line up whether read or not.
            itemView.findViewById<CircleImageView>(R.id.ivNew).visibility =
                if (entity.isRead == 0) View.VISIBLE else View.INVISIBLE
            // A value starting with "[" holds a table field with its columns
            if (entity.value?.startsWith("[") == true
            ) {
                // A table's own field is the entry with no parentID. If no such entry exists, or
                // values is null, the title is set to null and shows empty.
                itemView.findViewById<TextView>(R.id.tvTitleCustomField).text = entity.values?.firstOrNull {
                    it.parentID == null
                }?.customFieldName

            } else {
                // Non-table fields take their name from value_2; a null value_2 leaves the title
                // empty.
                itemView.findViewById<TextView>(R.id.tvTitleCustomField).text = entity.value_2?.customFieldName
            }
            // Add branch. The title chosen above may be overwritten below, depending on the
            // field's data type.
            if (entity.action == EActivity.ADD_CUSTOM_FIELD.value && entity.action != EActivity.DELETE_CUSTOM_FIELD.value) {
                // Decimal, percent and formula fields are rendered with the type and the raw value.
                if (arrayListOf(
                        EnumCustomFieldDataType.DECIMAL.value,
                        EnumCustomFieldDataType.PERCENT.value,
                        EnumCustomFieldDataType.FORMULA.value
                    ).contains(entity.dataType)
                ) {
                    // Content reads the type label, a space, and the name getDataType returns for
                    // the entry's dataType.
                    itemView.findViewById<TextView>(R.id.tvContentCustomField).text =
                        Html.fromHtml(itemView.context.getString(R.string.activity_custom_field_type) + " " +
                                EActivity.valueOf(EActivity.CREATE_TASK.name).getDataType(
                                    entity.dataType,
                                    itemView.context
                                ), Html.FROM_HTML_MODE_LEGACY)
                    // This replaces the title set above with the raw value.
                    itemView.findViewById<TextView>(R.id.tvTitleCustomField).text =
                        Html.fromHtml("${entity.value}", Html.FROM_HTML_MODE_LEGACY)
                } else if (entity.value?.startsWith("[") == true
                ) {

                    // Table fields: the title becomes the name label, a line break, the bold
                    // parent field name, then the type label and getCustomField text on the same
                    // line.
                    itemView.findViewById<TextView>(R.id.tvTitleCustomField).text = Html.fromHtml(
                        itemView.context.getString(R.string.name_custom_field) + " <br>" + "" +
                                "<b>${
                                    entity.values?.firstOrNull {
                                        it.parentID == null
                                    }?.customFieldName
                                }</b>" + "  ${
                            itemView
                                .context.getString(R.string.activity_custom_field_type) + " " +
                                    EActivity.valueOf(EActivity.CREATE_TASK.name)
                                        .getCustomField(entity, itemView.context)
                        }" + "".toString(), Html.FROM_HTML_MODE_LEGACY
                    )

                    // Builds the column list as HTML: a bold heading, then one line per child
                    // entry (non-null parentID) as bold name, colon, type label and data type.
                    // With children A and B, the text is the heading, then the line for A, then
                    // the line for B, each line ending in a br tag.
                    var columns = StringBuilder()
                    columns.append(
                        "<br><b>" + itemView.context.getString(R.string.name_column_custom_field) + "</b>"
                    )
                    columns.append("<br>")
                    // Children appear in the order of values. With no children, or a null values
                    // list, only the heading is shown.
                    entity.values?.filter { it.parentID != null }?.forEach {
                        columns
                            .append("<b>" + it.customFieldName + "</b>")
                            .append(": ")
                            .append(
                                itemView
                                    .context.getString(R.string.activity_custom_field_type) + " " +
                                        EActivity.valueOf(EActivity.CREATE_TASK.name)
                                            .getDataType(it.dataType, itemView.context)
                            )
                            .append("<br>")
                    }
                    // The column list goes into the content view, while the table's summary was
                    // placed in the title view above.
                    itemView.findViewById<TextView>(R.id.tvContentCustomField).text =
                        Html.fromHtml(columns.toString(), Html.FROM_HTML_MODE_LEGACY)
                } else {

                    // Other field types on add: content is the type label plus getCustomField, and
                    // the title is value_2's field name parsed as HTML.
                    itemView.findViewById<TextView>(R.id.tvContentCustomField).text = Html.fromHtml(
                        itemView
                            .context.getString(R.string.activity_custom_field_type) + " " +
                                EActivity.valueOf(EActivity.CREATE_TASK.name)
                                    .getCustomField(entity, itemView.context), Html.FROM_HTML_MODE_LEGACY
                    )
                    itemView.findViewById<TextView>(R.id.tvTitleCustomField).text =
                        Html.fromHtml("${entity.value_2?.customFieldName}", Html.FROM_HTML_MODE_LEGACY)
                }
            } else if (entity.action == EActivity.DELETE_CUSTOM_FIELD.value) {
                // Delete mirrors the add branch for decimal/percent/formula fields and other
                // fields, wrapping the text in strike tags. Table fields have no layout of their
                // own here and fall to the else.
                if (arrayListOf(
                        EnumCustomFieldDataType.DECIMAL.value,
                        EnumCustomFieldDataType.PERCENT.value,
                        EnumCustomFieldDataType.FORMULA.value
                    ).contains(entity.dataType)
                ) {
                    // The strike tags enclose only the type name, so the label stays plain and
                    // only the removed type appears struck through.
                    itemView.findViewById<TextView>(R.id.tvContentCustomField).text =
                        Html.fromHtml(itemView.context.getString(R.string.activity_custom_field_type) + " <strike>" +
                                EActivity.valueOf(EActivity.CREATE_TASK.name).getDataType(
                                    entity.dataType,
                                    itemView.context
                                )
                                + "</strike>", Html.FROM_HTML_MODE_LEGACY)
                    // For these types the struck title is the raw value rather than a field name.
                    itemView.findViewById<TextView>(R.id.tvTitleCustomField).text =
                        Html.fromHtml("<strike>${entity.value}</strike>", Html.FROM_HTML_MODE_LEGACY)
                } else {
                    // Other deleted fields: only the getCustomField text is struck in the content,
                    // and the title strikes value_2's field name.
                    itemView.findViewById<TextView>(R.id.tvContentCustomField).text = Html.fromHtml(
                        itemView
                            .context.getString(R.string.activity_custom_field_type) + " <strike>" +
                                EActivity.valueOf(EActivity.CREATE_TASK.name)
                                    .getCustomField(entity, itemView.context) + "</strike>", Html.FROM_HTML_MODE_LEGACY
                    )
                    itemView.findViewById<TextView>(R.id.tvTitleCustomField).text =
                        Html.fromHtml("<strike>${entity.value_2?.customFieldName}</strike>", Html.FROM_HTML_MODE_LEGACY)
                }
            } else {
                // Any other action sets plain strings, not parsed HTML, so any markup returned by
                // getCustomField appears as literal text.
                itemView.findViewById<TextView>(R.id.tvContentCustomField).text =
                    itemView.context.getString(R.string.activity_custom_field_type) + " " +
                            EActivity.valueOf(EActivity.CREATE_TASK.name)
                                .getCustomField(entity, itemView.context)
                // Title here comes from value_2 even when the value starts with "[", replacing the
                // table title chosen earlier.
                itemView.findViewById<TextView>(R.id.tvTitleCustomField).text = entity.value_2?.customFieldName
            }


        } catch (e: Exception) {
            // Any failure, such as a non-numeric action or a throw inside getCustomField, ends the
            // bind here and leaves views set earlier in place.
            MISACommon.handleException(e)
        }
    }

    override fun findViewByID(itemView: View) {
        // Views are looked up in binData
    }
}
