package vn.com.cyretro.tms.viewcontroller.main.more

import vn.com.cyretro.tms.base.BaseModel

/**
 * The More tab's requests all go through BaseModel.async; it adds none of its own.
 */
class MoreModel : BaseModel()
