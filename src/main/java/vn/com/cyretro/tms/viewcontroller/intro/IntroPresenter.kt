package vn.com.cyretro.tms.viewcontroller.intro

/**
 * The intro pages only show local content, so their presenter has no requests to make.
 */
class IntroPresenter : IIntroContact.IIntroPresenter
