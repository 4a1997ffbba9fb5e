package vn.com.cyretro.tms.viewcontroller.main.overview

import vn.com.cyretro.tms.base.BaseModel

/**
 * Model of the overview screens: their presenters run every request through BaseModel.async.
 */
class OverviewModel : BaseModel()
