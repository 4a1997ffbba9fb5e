/*
 * Class with no members; only its type carries meaning, and Keep stops shrinkers removing it.
 */
package vn.com.cyretro.tms.entity.documentsign

import androidx.annotation.Keep

@Keep
class EventBack {
}
