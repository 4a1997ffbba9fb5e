/*
 * Binds one report card whose nested list shows per-user task report figures. `findViewByID`
 * caches the card's views in lateinit fields, and `bindData` then fills the nested `rcvData` list
 * from a ready list of entries. Each bind builds a new `ReportSumByTaskByUserAdapter` and hands it
 * the scaling values. Taps on list rows reach the holder's `consumer` callback through the
 * adapter.
 */
package vn.com.cyretro.tms.viewcontroller.main.projectkanban.viewholder

import android.content.Context
import android.view.View
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import vn.com.cyretro.tms.R
import vn.com.cyretro.tms.base.adapter.BaseViewHolder
import vn.com.cyretro.tms.common.MISACommon
import vn.com.cyretro.tms.entity.reportproject.DataReportSumByTaskByUser
import vn.com.cyretro.tms.viewcontroller.main.projectkanban.adapter.ReportSumByTaskByUserAdapter

/**
 * `consumer` receives the avatar URL, user id and report count that the nested adapter reports for
 * a tapped row; any of them may be null.
 */
class ReportSumTaskByUserViewHolder(
    itemView: View,
    val consumer: ((urlUserAvatar: String?, userId: Int?, countReport: Int?) -> Unit)
) : BaseViewHolder<DataReportSumByTaskByUser>(
    itemView
) {

    /**
     * Every view field is lateinit, so reading one before `findViewByID` has assigned it throws
     * instead of returning null.
     */
    lateinit var tvReportByUser: TextView
    lateinit var lnNoData: LinearLayout
    lateinit var lnData: LinearLayout
    lateinit var tvDate: TextView
    lateinit var rlSelectDate: RelativeLayout
    lateinit var rcvData: RecyclerView
    lateinit var llComplete: LinearLayout
    lateinit var llInComplete: LinearLayout
    lateinit var llDesDoneOutOfDate: LinearLayout
    lateinit var ivCompleted: CardView
    lateinit var cvInComplete: CardView
    lateinit var cvDoneOutOfDate: CardView
    lateinit var tvCompleted: TextView
    lateinit var tvInComplete: TextView
    lateinit var tvDonOutOfDate: TextView
    lateinit var llReportTotalDelay: LinearLayout
    lateinit var tvReportTotalDelay: TextView
    lateinit var cvReportTotalDelay: CardView
    lateinit var llReportTotalNotDelay: LinearLayout
    lateinit var tvReportTotalNotDelay: TextView
    lateinit var cvReportTotalNotDelay: CardView


    /**
     * Fills the nested list from `reportSumByTaskByUser`, not from the entity passed to `binData`,
     * so the caller must supply the whole list plus `biggestNumber`, `width` and `typeReport`.
     */
    fun bindData(
        context: Context,
        reportSumByTaskByUser: List<DataReportSumByTaskByUser>,
        biggestNumber: Double,
        width: Int,
        typeReport: Int
    ) {
        try {
            // A fresh layout manager and adapter are set on every call, replacing whatever the
            // recycled holder showed before.
            rcvData.layoutManager = LinearLayoutManager(context)
            // The lambda passes the adapter's three values to `consumer` unchanged, in the same
            // order.
            val adapter = ReportSumByTaskByUserAdapter(
                typeReport,
                context,
                { urlUserAvatar, userId, countReport ->
                    consumer.invoke(
                        urlUserAvatar,
                        userId,
                        countReport
                    )
                },
            )
            // The largest value and available width go to the adapter before its data, so they are
            // in place when the rows are first drawn.
            adapter.biggestNumber = biggestNumber
            adapter.width = width
            adapter.data = reportSumByTaskByUser
            rcvData.adapter = adapter

        } catch (e: Exception) {
            // Any failure, including an unassigned lateinit view, is passed to
            // `MISACommon.handleException`, and the list keeps its previous state.
            MISACommon.handleException(e)
        }
    }

    override fun findViewByID(itemView: View) {
        // One try block covers every lookup, so an exception part way through leaves the later
        // fields unassigned.
        try {
            tvDate = itemView.findViewById(R.id.tvDate)
            rcvData = itemView.findViewById(R.id.rcvData)
            rlSelectDate = itemView.findViewById(R.id.rlSelectDate)
            lnNoData = itemView.findViewById(R.id.lnNoData)
            lnData = itemView.findViewById(R.id.lnData)
            tvReportByUser = itemView.findViewById(R.id.tvReportByUser)
            llComplete = itemView.findViewById(R.id.llComplete)
            llInComplete = itemView.findViewById(R.id.llInComplete)
            llDesDoneOutOfDate = itemView.findViewById(R.id.llDesDoneOutOfDate)
            ivCompleted = itemView.findViewById(R.id.ivCompleted)
            cvInComplete = itemView.findViewById(R.id.cvInComplete)
            cvDoneOutOfDate = itemView.findViewById(R.id.cvDoneOutOfDate)
            tvCompleted = itemView.findViewById(R.id.tvCompleted)
            tvInComplete = itemView.findViewById(R.id.tvInComplete)
            tvDonOutOfDate = itemView.findViewById(R.id.tvDonOutOfDate)

            llReportTotalDelay = itemView.findViewById(R.id.llReportTotalDelay)
            tvReportTotalDelay = itemView.findViewById(R.id.tvReportTotalDelay)
            cvReportTotalDelay = itemView.findViewById(R.id.cvReportTotalDelay)

            llReportTotalNotDelay = itemView.findViewById(R.id.llReportTotalNotDelay)
            tvReportTotalNotDelay = itemView.findViewById(R.id.tvReportTotalNotDelay)
            cvReportTotalNotDelay = itemView.findViewById(R.id.cvReportTotalNotDelay)
        } catch (e: Exception) {
            MISACommon.handleException(e)
        }
    }

    /**
     * Does nothing; this card's content is bound only through `bindData`.
     */
    override fun binData(entity: DataReportSumByTaskByUser, position: Int) {

    }
}
