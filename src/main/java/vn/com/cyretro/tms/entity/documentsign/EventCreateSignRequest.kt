/*
 * Class with no members whose instances carry no data; Keep stops shrinkers removing it.
 */
package vn.com.cyretro.tms.entity.documentsign

import androidx.annotation.Keep

@Keep
class EventCreateSignRequest {
}
