/*
 * Sets the minimum fetch interval of Firebase Remote Config to zero, so fetches are not held back
 * by cached values.
 */
package vn.com.cyretro.tms.common

import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings

object RemoteConfigSettingsLambda : (FirebaseRemoteConfigSettings.Builder) -> Unit {
    override fun invoke(builder: FirebaseRemoteConfigSettings.Builder) {
        builder.setMinimumFetchIntervalInSeconds(0L)
    }
}
