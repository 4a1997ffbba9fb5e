/*
 * Formats an ExtKeyPair as its valueInt text for joinToString, and a null pair gives "null".
 */
package vn.com.cyretro.tms.viewcontroller.main.tasks.taskdetails.remindtask

import vn.com.cyretro.tms.entity.ExtKeyPair

internal object ExtKeyPairValueIntFormatter : (ExtKeyPair?) -> CharSequence {
    override fun invoke(it: ExtKeyPair?): CharSequence {
        return it?.valueInt.toString()
    }
}
