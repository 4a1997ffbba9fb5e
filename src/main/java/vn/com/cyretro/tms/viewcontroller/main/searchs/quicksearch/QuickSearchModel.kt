package vn.com.cyretro.tms.viewcontroller.main.searchs.quicksearch

import vn.com.cyretro.tms.base.BaseModel

/**
 * The quick search requests all go through BaseModel.async.
 */
class QuickSearchModel : BaseModel()
