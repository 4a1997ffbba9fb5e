/*
 * Maps each sign request status code to its display string resource; codes 2 and 4 have no entry.
 */
package vn.com.cyretro.tms.viewcontroller.main.tasks.taskdetails.electronicsign.signrequest

import vn.com.cyretro.tms.R

enum class EnumRequestSignStatus(val type: Int,val content: Int){
    NOT_COMPLETE(0, R.string.sign_not_complete),
    COMPLETED(1, R.string.sign_completed),
    REJECT(3, R.string.sign_reject),
    CANCEL(5, R.string.sign_cancel)
}
