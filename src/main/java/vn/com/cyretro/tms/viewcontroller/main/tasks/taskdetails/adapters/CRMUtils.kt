/*
 * Maps a related CRM record's layoutCode, compared against ELayoutCode constant names, to a sort
 * rank and to a localized label. Both methods test the same fourteen names in the same order, from
 * Lead first to QuestType last. A new layout code must therefore be added to both methods to get
 * both a rank and a label.
 */
package vn.com.cyretro.tms.viewcontroller.main.tasks.taskdetails.adapters

import android.content.Context
import vn.com.cyretro.tms.R
import vn.com.cyretro.tms.entity.tasks.ListDataRelatedCRM

object CRMUtils {
    /**
     * Returns 0 through 13 by matching layoutCode against each enum name in turn. In ascending
     * order of this rank, Lead (0) comes before Contact (1), and Competitor (11) comes before
     * Warranty (12). A null item, a null layoutCode or an unknown code gives -1, which ranks ahead
     * of every known code.
     */
    fun getSortOrder(item: ListDataRelatedCRM?): Int {
        var layout = item?.layoutCode
        // String == is structural in Kotlin, so a null layoutCode simply matches no branch.
        return if (layout == ELayoutCode.Lead.name) {
            0
        } else if (layout == ELayoutCode.Contact.name) {
            1
        } else if (layout == ELayoutCode.Account.name) {
            2
        } else if (layout == ELayoutCode.Opportunity.name) {
            3
        } else if (layout == ELayoutCode.Quote.name) {
            4
        } else if (layout == ELayoutCode.SaleOrder.name) {
            5
        } else if (layout == ELayoutCode.InvoiceRequest.name) {
            6
        } else if (layout == ELayoutCode.Campaign.name) {
            7
        } else if (layout == ELayoutCode.Ticket.name) {
            8
        } else if (layout == ELayoutCode.PriceBook.name) {
            9
        } else if (layout == ELayoutCode.ReturnSale.name) {
            10
        } else if (layout == ELayoutCode.Competitor.name) {
            11
        } else if (layout == ELayoutCode.Warranty.name) {
            12
        } else if (layout == ELayoutCode.QuestType.name) {
            13
        } else {
            -1
        }
    }

    /**
     * Resolves the label resource for the item's layout code; for example, a Ticket item gives
     * R.string.crm_ticket. The item itself must be non-null. A null or unrecognized layoutCode
     * falls through to an empty string instead of throwing.
     */
    fun getStringCRM(context: Context, item: ListDataRelatedCRM): String {
        var layout = item.layoutCode
        return when {
            layout == ELayoutCode.Lead.name -> {
                context.getString(R.string.crm_lead)
            }
            layout == ELayoutCode.Contact.name -> {
                context.getString(R.string.crm_contact)
            }
            layout == ELayoutCode.Account.name -> {
                context.getString(R.string.crm_account)
            }
            layout == ELayoutCode.Opportunity.name -> {
                context.getString(R.string.crm_opportunity)
            }
            layout == ELayoutCode.Quote.name -> {
                context.getString(R.string.crm_quote)
            }
            layout == ELayoutCode.SaleOrder.name -> {
                context.getString(R.string.crm_saleorder)
            }
            layout == ELayoutCode.InvoiceRequest.name -> {
                context.getString(R.string.crm_invoicerequest)
            }
            layout == ELayoutCode.Campaign.name -> {
                context.getString(R.string.crm_campaign)
            }
            layout == ELayoutCode.Ticket.name -> {
                context.getString(R.string.crm_ticket)
            }
            layout == ELayoutCode.PriceBook.name -> {
                context.getString(R.string.crm_pricebook)
            }
            layout == ELayoutCode.ReturnSale.name -> {
                context.getString(R.string.crm_returnsale)
            }
            layout == ELayoutCode.Competitor.name -> {
                context.getString(R.string.crm_competitor)
            }
            layout == ELayoutCode.Warranty.name -> {
                context.getString(R.string.crm_warranty)
            }
            layout == ELayoutCode.QuestType.name -> {
                context.getString(R.string.crm_questtype)
            }
            else -> ""
        }
    }
}
