/*
 * Declares no members of its own beyond what IBaseView provides.
 */
package vn.com.cyretro.tms.viewcontroller.main.tasks.taskdetails.template

import vn.com.cyretro.tms.base.IBaseView

interface ITemplateView: IBaseView {

}
