package vn.com.cyretro.tms.viewcontroller.main.tasks.addtask

import vn.com.cyretro.tms.viewcontroller.main.tasks.taskdetails.adapters.CustomFieldAdapter

/**
 * The select callbacks report a changed value through onCustomFieldLostFocus of the row callback.
 */
typealias CustomFieldLostFocusListener = CustomFieldAdapter.ICallback
