package vn.com.cyretro.tms.viewcontroller.main.more.infoapp

/**
 * The app info screen shows local facts only (version, copyright), so nothing is requested.
 */
class InfoApplicationPresenter : IInfoApplicationContact.IInfoApplicationPresenter
