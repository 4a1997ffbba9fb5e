/*
 * Declares fourteen layout codes as plain constants, with no fields or methods.
 */
package vn.com.cyretro.tms.viewcontroller.main.tasks.taskdetails.adapters

enum class ELayoutCode {
    Lead,
    Contact,
    Account,
    Opportunity,
    Quote,
    SaleOrder,
    InvoiceRequest,
    Campaign,
    Ticket,
    PriceBook,
    ReturnSale,
    Competitor,
    Warranty,
    QuestType

}
