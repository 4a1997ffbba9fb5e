/*
 * Contract for the add-description screen's view; it adds nothing to IBaseView.
 */
package vn.com.cyretro.tms.viewcontroller.main.tasks.taskdetails.adddescriptions

import vn.com.cyretro.tms.base.IBaseView

interface IAddDescriptionView : IBaseView {

}
