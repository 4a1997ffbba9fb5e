/*
 * Binds the quotation card in the overview list. It shows a title built from the user's full name,
 * the quotation text, its author, and a share icon that forwards taps to the listener supplied by
 * the adapter. Views are looked up once from init, before any binData call.
 */
package vn.com.cyretro.tms.viewcontroller.main.overview.adapter

import android.content.Context
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import vn.com.cyretro.tms.R
import vn.com.cyretro.tms.common.MISACommon
import vn.com.cyretro.tms.entity.overview.OverviewItemEntity

class OverviewQuotationViewHolder(
    itemView: View,
    context: Context,
    private val quotationListener: OverviewAdapter.QuotaionListener
) : OverviewViewHolder(itemView) {

    lateinit var tvTitle: TextView
    lateinit var tvQuote: TextView
    lateinit var tvAuthor: TextView
    lateinit var ivShare: ImageView
    var mContext: Context = context

    init {
        findViewByID(itemView)
    }

    override fun binData(entity: OverviewItemEntity, position: Int) {
        try {
            // user and its quotation text must be non-null. A null one throws, and the catch
            // leaves the remaining views as an earlier bind set them.
            val userInfo = entity.user!!
            tvTitle.text = mContext.getString(R.string.overview_quotation_title, userInfo.fullName)
            // The text carries <br> markers, which are turned into newlines because the TextView
            // shows plain text.
            tvQuote.text = userInfo.quotations?.quotationsText!!.replace("<br>", "\n")
            tvAuthor.text = userInfo.quotations?.author
            ivShare.setOnClickListener {
                // The tapped icon goes to disableView before the share callback runs.
                MISACommon.disableView(it)
                quotationListener.onClickShare()
            }
        } catch (e: Exception) {
            MISACommon.handleException(e)
        }
    }

    override fun findViewByID(itemView: View) {
        try {
            tvTitle = itemView.findViewById(R.id.tvTitle)
            tvQuote = itemView.findViewById(R.id.tvQuote)
            tvAuthor = itemView.findViewById(R.id.tvAuthor)
            ivShare = itemView.findViewById(R.id.ivShare)
        } catch (e: Exception) {
            MISACommon.handleException(e)
        }
    }
}
