/*
 * Declares no members of its own beyond what IBasePresenter provides.
 */
package vn.com.cyretro.tms.viewcontroller.main.tasks.taskdetails.template

import vn.com.cyretro.tms.base.IBasePresenter

interface ITemplatePresenter: IBasePresenter {
}
