/*
 * Shows one related CRM record as a RecyclerView row, as a MultiType ItemViewDelegate for
 * ListDataRelatedCRM items. onCreateViewHolder inflates item_crm as the outer row.
 * onBindViewHolder sets that row's header label and then rebuilds its lnData container. It does
 * this by inflating further copies of the same item_crm layout, one per displayed field, and the
 * fields are picked by matching item.layoutCode against ELayoutCode entry names. Each nested copy
 * shows one formatted string resource and hides its lnTitle section when the backing field is null
 * or empty. Clearing lnData before adding children keeps the row contents tied to the current
 * item, since holders are recycled.
 */
package vn.com.cyretro.tms.viewcontroller.main.tasks.taskdetails.adapters

import android.content.Context
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.view.isVisible
import androidx.recyclerview.widget.RecyclerView
import com.drakeet.multitype.ItemViewDelegate
import kotlinx.android.synthetic.main.item_crm.view.*
import vn.com.cyretro.tms.R
import vn.com.cyretro.tms.entity.tasks.ListDataRelatedCRM
import vn.com.cyretro.tms.viewcontroller.main.tasks.taskdetails.adapters.ELayoutCode.*

class CRMDelegate :
    ItemViewDelegate<ListDataRelatedCRM, CRMDelegate.Holder>() {
    
    // Rebuilds the whole row on every bind rather than updating existing children. Child views are
    // inflated fresh each time, so the work per bind grows with the number of field rows the
    // item's layoutCode selects: five for Lead, Contact and Account, two for Ticket, Competitor
    // and QuestType, and one for the other matched codes.
    override fun onBindViewHolder(holder: Holder, item: ListDataRelatedCRM) {
        holder.itemView.apply { 
            // The header shows whatever CRMUtils.getStringCRM returns for this item, followed by a
            // colon. For example, a returned label "Lead" is displayed as "Lead:".
            tvNameCrm.text = "${CRMUtils.getStringCRM(context, item)}:"
            // Sets 8sdp of top and bottom padding and zero side padding on the outer row's title
            // section. This is set on every bind, so a recycled holder always ends up with the
            // same header spacing. The nested rows' lnTitle sections are not touched here and keep
            // the layout's own padding.
            lnTitle.setPadding(
                0,
                this@apply.resources.getDimensionPixelOffset(R.dimen._8sdp),
                0,
                this@apply.resources.getDimensionPixelOffset(R.dimen._8sdp)
            )


            // This must run before any addView below. A recycled holder still holds the child rows
            // from its previous item, and without this call they would pile up under the new ones.
            lnData.removeAllViews()
            // Each branch is an exact, case-sensitive string comparison against an ELayoutCode
            // entry's name. If no branch matches, including when layoutCode is null, lnData stays
            // empty and only the header label is visible.
            when {
                // Lead adds five rows in a fixed order, and the loop index chooses the field: 1
                // code, 2 name, 3 address, 4 phone, 5 email. For example, i = 3 formats
                // crm_lead_address with objectAddress.
                item.layoutCode == Lead.name -> {
                    for (i in 1..5) {
                        // Inflating with a null root means the item_crm root's own layout_
                        // attributes are not applied. When the view is added, it takes the default
                        // layout params that lnData generates.
                        val view = LayoutInflater.from(context).inflate(R.layout.item_crm, null)
                        // Applies a fixed text color parsed from a hex literal, overriding
                        // whatever color item_crm declares for this text view.
                        view.tvNameCrm.setTextColor(Color.parseColor("#394450"))
                        if (i == 1) {
                            view.tvNameCrm.text =
                                view.context.getString(R.string.crm_lead_code, item.objectCode)
                            // Hides only the child's title section when the field is missing. The
                            // child view is still added, so it keeps its horizontal padding in
                            // lnData.
                            view.lnTitle.isVisible = !item.objectCode.isNullOrEmpty()
                        }
                        if (i == 2) {
                            view.tvNameCrm.text =
                                view.context.getString(R.string.crm_lead_name, item.objectName)
                            view.lnTitle.isVisible = !item.objectName.isNullOrEmpty()
                        }
                        if (i == 3) {
                            view.tvNameCrm.text =
                                view.context.getString(R.string.crm_lead_address, item.objectAddress)
                            view.lnTitle.isVisible = !item.objectAddress.isNullOrEmpty()
                        }
                        if (i == 4) {
                            view.tvNameCrm.text =
                                view.context.getString(R.string.crm_lead_phone, item.objectPhone)
                            view.lnTitle.isVisible = !item.objectPhone.isNullOrEmpty()
                        }
                        if (i == 5) {
                            view.tvNameCrm.text =
                                view.context.getString(R.string.crm_lead_email, item.objectEmail)
                            view.lnTitle.isVisible = !item.objectEmail.isNullOrEmpty()
                        }

                        // Indents each nested row 16sdp on both sides with no vertical padding,
                        // which sets the field rows in from the header.
                        view.setPadding(
                            this@apply.resources.getDimensionPixelOffset(R.dimen._16sdp),
                            0,
                            this@apply.resources.getDimensionPixelOffset(R.dimen._16sdp),
                            0
                        )
                        lnData.addView(view)
                    }
                }
                // Contact uses the same five-field order as Lead. Rows 1 to 3 use contact string
                // resources, while rows 4 and 5 reuse the lead phone and email resources.
                item.layoutCode == Contact.name -> {
                    for (i in 1..5) {
                        val view = LayoutInflater.from(context).inflate(R.layout.item_crm, null)
                        view.tvNameCrm.setTextColor(Color.parseColor("#394450"))

                        if (i == 1) {
                            view.tvNameCrm.text =
                                view.context.getString(R.string.crm_contact_code, item.objectCode)
                            view.lnTitle.isVisible = !item.objectCode.isNullOrEmpty()
                        }
                        if (i == 2) {
                            view.tvNameCrm.text =
                                view.context.getString(R.string.crm_contact_name, item.objectName)
                            view.lnTitle.isVisible = !item.objectName.isNullOrEmpty()
                        }
                        if (i == 3) {
                            view.tvNameCrm.text =
                                view.context.getString(
                                    R.string.crm_contact_address,
                                    item.objectAddress
                                )
                            view.lnTitle.isVisible = !item.objectAddress.isNullOrEmpty()
                        }
                        if (i == 4) {
                            // Phone and email labels are shared with the Lead branch, so editing
                            // crm_lead_phone or crm_lead_email changes the Lead, Contact and
                            // Account rows alike.
                            view.tvNameCrm.text =
                                view.context.getString(R.string.crm_lead_phone, item.objectPhone)
                            view.lnTitle.isVisible = !item.objectPhone.isNullOrEmpty()
                        }
                        if (i == 5) {
                            view.tvNameCrm.text =
                                view.context.getString(R.string.crm_lead_email, item.objectEmail)
                            view.lnTitle.isVisible = !item.objectEmail.isNullOrEmpty()
                        }
                        view.setPadding(
                            this@apply.resources.getDimensionPixelOffset(R.dimen._16sdp),
                            0,
                            this@apply.resources.getDimensionPixelOffset(R.dimen._16sdp),
                            0
                        )
                        lnData.addView(view)
                    }
                }
                // Account uses account resources for code and name. Its address row uses
                // crm_contact_address, and its phone and email rows use the lead resources.
                item.layoutCode == Account.name -> {
                    for (i in 1..5) {
                        val view = LayoutInflater.from(context).inflate(R.layout.item_crm, null)
                        view.tvNameCrm.setTextColor(Color.parseColor("#394450"))

                        if (i == 1) {
                            view.tvNameCrm.text =
                                view.context.getString(R.string.crm_account_code, item.objectCode)
                            view.lnTitle.isVisible = !item.objectCode.isNullOrEmpty()
                        }
                        if (i == 2) {
                            view.tvNameCrm.text =
                                view.context.getString(R.string.crm_account_name, item.objectName)
                            view.lnTitle.isVisible = !item.objectName.isNullOrEmpty()
                        }
                        if (i == 3) {
                            // The address label here comes from crm_contact_address, so any change
                            // to that resource also shows up on Contact rows.
                            view.tvNameCrm.text =
                                view.context.getString(
                                    R.string.crm_contact_address,
                                    item.objectAddress
                                )
                            view.lnTitle.isVisible = !item.objectAddress.isNullOrEmpty()
                        }
                        if (i == 4) {
                            view.tvNameCrm.text =
                                view.context.getString(R.string.crm_lead_phone, item.objectPhone)
                            view.lnTitle.isVisible = !item.objectPhone.isNullOrEmpty()
                        }
                        if (i == 5) {
                            view.tvNameCrm.text =
                                view.context.getString(R.string.crm_lead_email, item.objectEmail)
                            view.lnTitle.isVisible = !item.objectEmail.isNullOrEmpty()
                        }

                        view.setPadding(
                            this@apply.resources.getDimensionPixelOffset(R.dimen._16sdp),
                            0,
                            this@apply.resources.getDimensionPixelOffset(R.dimen._16sdp),
                            0
                        )
                        lnData.addView(view)
                    }
                }
                // Opportunity adds a single row showing only the name.
                item.layoutCode == Opportunity.name -> {
                    val view = LayoutInflater.from(context).inflate(R.layout.item_crm, null)
                    view.tvNameCrm.setTextColor(Color.parseColor("#394450"))

                    view.tvNameCrm.text =
                        view.context.getString(R.string.crm_opportunity_name, item.objectName)
                    view.lnTitle.isVisible = !item.objectName.isNullOrEmpty()

                    view.setPadding(
                        this@apply.resources.getDimensionPixelOffset(R.dimen._16sdp),
                        0,
                        this@apply.resources.getDimensionPixelOffset(R.dimen._16sdp),
                        0
                    )
                    lnData.addView(view)
                }
                // Quote adds a single row showing the code.
                item.layoutCode == Quote.name -> {
                    val view = LayoutInflater.from(context).inflate(R.layout.item_crm, null)
                    view.tvNameCrm.setTextColor(Color.parseColor("#394450"))

                    view.tvNameCrm.text =
                        view.context.getString(R.string.crm_quote_code, item.objectCode)
                    view.lnTitle.isVisible = !item.objectCode.isNullOrEmpty()

                    // The Quote row uses 12sdp of side padding, whereas every other branch uses
                    // 16sdp, so its field sits slightly less indented.
                    view.setPadding(
                        this@apply.resources.getDimensionPixelOffset(R.dimen._12sdp),
                        0,
                        this@apply.resources.getDimensionPixelOffset(R.dimen._12sdp),
                        0
                    )
                    lnData.addView(view)

                }
                // SaleOrder adds a single code row.
                item.layoutCode == SaleOrder.name -> {

                    val view = LayoutInflater.from(context).inflate(R.layout.item_crm, null)
                    view.tvNameCrm.setTextColor(Color.parseColor("#394450"))
                    view.tvNameCrm.text =
                        view.context.getString(R.string.crm_saleorder_code, item.objectCode)
                    view.lnTitle.isVisible = !item.objectCode.isNullOrEmpty()

                    view.setPadding(
                        this@apply.resources.getDimensionPixelOffset(R.dimen._16sdp),
                        0,
                        this@apply.resources.getDimensionPixelOffset(R.dimen._16sdp),
                        0
                    )
                    lnData.addView(view)
                }
                // InvoiceRequest adds a single code row.
                item.layoutCode == InvoiceRequest.name -> {

                    val view = LayoutInflater.from(context).inflate(R.layout.item_crm, null)
                    view.tvNameCrm.setTextColor(Color.parseColor("#394450"))
                    view.tvNameCrm.text =
                        view.context.getString(R.string.crm_invoicerequest_code, item.objectCode)
                    view.lnTitle.isVisible = !item.objectCode.isNullOrEmpty()

                    view.setPadding(
                        this@apply.resources.getDimensionPixelOffset(R.dimen._16sdp),
                        0,
                        this@apply.resources.getDimensionPixelOffset(R.dimen._16sdp),
                        0
                    )
                    lnData.addView(view)
                }
                // Campaign adds a single name row.
                item.layoutCode == Campaign.name -> {

                    val view = LayoutInflater.from(context).inflate(R.layout.item_crm, null)
                    view.tvNameCrm.setTextColor(Color.parseColor("#394450"))

                    view.tvNameCrm.text =
                        view.context.getString(R.string.crm_campaign_name, item.objectName)
                    view.lnTitle.isVisible = !item.objectName.isNullOrEmpty()

                    view.setPadding(
                        this@apply.resources.getDimensionPixelOffset(R.dimen._16sdp),
                        0,
                        this@apply.resources.getDimensionPixelOffset(R.dimen._16sdp),
                        0
                    )
                    lnData.addView(view)
                }
                // Ticket adds two rows, code first and then name. Here the text color is set
                // inside each index branch rather than once per iteration.
                item.layoutCode == Ticket.name -> {
                    for (i in 1..2) {

                        val view = LayoutInflater.from(context).inflate(R.layout.item_crm, null)
                        if (i == 1) {
                            view.tvNameCrm.setTextColor(Color.parseColor("#394450"))

                            view.tvNameCrm.text =
                                view.context.getString(R.string.crm_ticket_code, item.objectCode)
                            view.lnTitle.isVisible = !item.objectCode.isNullOrEmpty()
                        }
                        if (i == 2) {
                            view.tvNameCrm.setTextColor(Color.parseColor("#394450"))

                            view.tvNameCrm.text =
                                view.context.getString(R.string.crm_ticket_name, item.objectName)
                            view.lnTitle.isVisible = !item.objectName.isNullOrEmpty()
                        }

                        view.setPadding(
                            this@apply.resources.getDimensionPixelOffset(R.dimen._16sdp),
                            0,
                            this@apply.resources.getDimensionPixelOffset(R.dimen._16sdp),
                            0
                        )
                        lnData.addView(view)
                    }
                }
                // PriceBook adds a single name row.
                item.layoutCode == PriceBook.name -> {
                    val view = LayoutInflater.from(context).inflate(R.layout.item_crm, null)
                    view.tvNameCrm.setTextColor(Color.parseColor("#394450"))

                    view.tvNameCrm.text =
                        view.context.getString(R.string.crm_pricebook_name, item.objectName)
                    view.lnTitle.isVisible = !item.objectName.isNullOrEmpty()

                    view.setPadding(
                        this@apply.resources.getDimensionPixelOffset(R.dimen._16sdp),
                        0,
                        this@apply.resources.getDimensionPixelOffset(R.dimen._16sdp),
                        0
                    )
                    lnData.addView(view)
                }
                // ReturnSale adds a single code row.
                item.layoutCode == ReturnSale.name -> {
                    val view = LayoutInflater.from(context).inflate(R.layout.item_crm, null)
                    view.tvNameCrm.setTextColor(Color.parseColor("#394450"))

                    view.tvNameCrm.text =
                        view.context.getString(R.string.crm_returnsale_code, item.objectCode)
                    view.lnTitle.isVisible = !item.objectCode.isNullOrEmpty()

                    view.setPadding(
                        this@apply.resources.getDimensionPixelOffset(R.dimen._16sdp),
                        0,
                        this@apply.resources.getDimensionPixelOffset(R.dimen._16sdp),
                        0
                    )
                    lnData.addView(view)
                }
                // Competitor adds two rows, code first and then name, each with its own competitor
                // string resource.
                item.layoutCode == Competitor.name -> {
                    for (i in 1..2) {

                        val view = LayoutInflater.from(context).inflate(R.layout.item_crm, null)
                        if (i == 1) {
                            view.tvNameCrm.setTextColor(Color.parseColor("#394450"))

                            view.tvNameCrm.text =
                                view.context.getString(R.string.crm_competitor_code, item.objectCode)
                            view.lnTitle.isVisible = !item.objectCode.isNullOrEmpty()
                        }
                        if (i == 2) {
                            view.tvNameCrm.setTextColor(Color.parseColor("#394450"))

                            view.tvNameCrm.text =
                                view.context.getString(R.string.crm_competitor_name, item.objectName)
                            view.lnTitle.isVisible = !item.objectName.isNullOrEmpty()
                        }


                        view.setPadding(
                            this@apply.resources.getDimensionPixelOffset(R.dimen._16sdp),
                            0,
                            this@apply.resources.getDimensionPixelOffset(R.dimen._16sdp),
                            0
                        )
                        lnData.addView(view)
                    }
                }
                // Warranty adds a single code row.
                item.layoutCode == Warranty.name -> {
                    val view = LayoutInflater.from(context).inflate(R.layout.item_crm, null)
                    view.tvNameCrm.setTextColor(Color.parseColor("#394450"))
                    view.tvNameCrm.text =
                        view.context.getString(R.string.crm_warranty_code, item.objectCode)
                    view.lnTitle.isVisible = !item.objectCode.isNullOrEmpty()

                    view.setPadding(
                        this@apply.resources.getDimensionPixelOffset(R.dimen._16sdp),
                        0,
                        this@apply.resources.getDimensionPixelOffset(R.dimen._16sdp),
                        0
                    )
                    lnData.addView(view)
                }
                // QuestType adds two rows in the opposite order to Ticket and Competitor. Index 1
                // shows the name and index 2 shows the code.
                item.layoutCode == QuestType.name -> {
                    for (i in 1..2) {

                        val view = LayoutInflater.from(context).inflate(R.layout.item_crm, null)
                        if (i == 1) {
                            view.tvNameCrm.setTextColor(Color.parseColor("#394450"))
                            view.tvNameCrm.text =
                                view.context.getString(R.string.crm_questtype_name, item.objectName)
                            view.lnTitle.isVisible = !item.objectName.isNullOrEmpty()
                        }
                        if (i == 2) {
                            view.tvNameCrm.setTextColor(Color.parseColor("#394450"))
                            view.tvNameCrm.text =
                                view.context.getString(R.string.crm_questtype_code, item.objectCode)
                            view.lnTitle.isVisible = !item.objectCode.isNullOrEmpty()
                        }

                        view.setPadding(
                            this@apply.resources.getDimensionPixelOffset(R.dimen._16sdp),
                            0,
                            this@apply.resources.getDimensionPixelOffset(R.dimen._16sdp),
                            0
                        )
                        lnData.addView(view)
                    }
                }
            }
        }
    }

    // Inflates item_crm with the parent supplied so its root layout params are resolved, and
    // passes attachToRoot = false because RecyclerView attaches the view itself. The same layout
    // serves as both this outer row and every nested field row built in onBindViewHolder.
    override fun onCreateViewHolder(context: Context, parent: ViewGroup): Holder {
        return Holder(LayoutInflater.from(context).inflate(R.layout.item_crm, parent, false))
    }

    // The holder caches no child view references. onBindViewHolder reaches tvNameCrm, lnTitle and
    // lnData through the Kotlin synthetic accessors on itemView.
    class Holder(itemView: View) : RecyclerView.ViewHolder(itemView)
}
