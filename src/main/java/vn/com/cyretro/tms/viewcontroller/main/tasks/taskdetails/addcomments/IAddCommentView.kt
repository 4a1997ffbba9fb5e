/*
 * Contract for the add-comment screen's view; it declares nothing beyond IBaseView.
 */
package vn.com.cyretro.tms.viewcontroller.main.tasks.taskdetails.addcomments

import vn.com.cyretro.tms.base.IBaseView

interface IAddCommentView : IBaseView {

}
