package vn.com.cyretro.tms.viewcontroller.main.overview

import vn.com.cyretro.tms.viewcontroller.main.overview.adapter.OverviewAdapter

/**
 * Actions on the quotation card of the overview. It is the adapter's quotation listener too; the
 * share button of the card does nothing unless an implementer overrides onClickShare.
 */
interface QuotationListener : OverviewAdapter.QuotaionListener {
    fun copyQuotation()
    fun editQuotation()
    fun clickItem(position: Int)

    override fun onClickShare() {}
}
