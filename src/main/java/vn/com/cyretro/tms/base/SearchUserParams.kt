/*
 * Pairs a search filter value with optional paging parameters for user searches.
 */
package vn.com.cyretro.tms.base

data class SearchUserParams(var FilterValue: String? = null,
                            var PagingParam : BaseParams? = null)
