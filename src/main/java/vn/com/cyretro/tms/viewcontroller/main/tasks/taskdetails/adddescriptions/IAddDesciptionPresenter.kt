package vn.com.cyretro.tms.viewcontroller.main.tasks.taskdetails.adddescriptions

import vn.com.cyretro.tms.base.IBasePresenter

/**
 * The screen hands its result back through EventBus itself, so its presenter needs no calls of its own.
 */
interface IAddDesciptionPresenter : IBasePresenter
