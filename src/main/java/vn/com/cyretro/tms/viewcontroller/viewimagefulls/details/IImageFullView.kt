/*
 * A marker view contract for the full-screen attachment screen that adds nothing beyond IBaseView.
 */
package vn.com.cyretro.tms.viewcontroller.viewimagefulls.details

import vn.com.cyretro.tms.base.IBaseView

interface IImageFullView : IBaseView
