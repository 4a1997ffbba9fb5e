/*
 * Maps a key pair to its integer value as text; a null pair gives "null".
 */
package vn.com.cyretro.tms.viewcontroller.main.tasks.taskdetails.repeates

import vn.com.cyretro.tms.entity.ExtKeyPair

object KeyPairValueMapper : (ExtKeyPair?) -> CharSequence {
    override fun invoke(it: ExtKeyPair?): CharSequence {
        return it?.valueInt.toString()
    }
}
