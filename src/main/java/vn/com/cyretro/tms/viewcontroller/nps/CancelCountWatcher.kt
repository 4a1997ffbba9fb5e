/*
 * Copies each edit of the cancel count field into the shared fake NPS data under the current app's
 * NPS_CancelCount key; the before and after callbacks do nothing.
 */
package vn.com.cyretro.tms.viewcontroller.nps

import android.text.Editable
import android.text.TextWatcher

class CancelCountWatcher : TextWatcher {
    override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
    }

    // Mirrors the typed cancel count into the fake data
    override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
        // Cleared text stores an empty string rather than removing the key.
        if (p0.isNullOrEmpty()) {
            NPSFakeDataActivity.mFakeDataObj.data?.addProperty(
                "NPS_CancelCount_${NPSFakeDataActivity.mAppFake}",
                ""
            )
        } else {
            NPSFakeDataActivity.mFakeDataObj.data?.addProperty(
                "NPS_CancelCount_${NPSFakeDataActivity.mAppFake}",
                p0.toString().toInt()
            )
        }
    }

    override fun afterTextChanged(p0: Editable?) {
    }
}
