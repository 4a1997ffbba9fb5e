package vn.com.cyretro.tms.service

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Handler
import android.os.Looper
import androidx.core.app.NotificationCompat
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import com.google.gson.Gson
import de.greenrobot.event.EventBus
import io.reactivex.disposables.CompositeDisposable
import vn.com.cyretro.tms.R
import vn.com.cyretro.tms.base.BaseModel
import vn.com.cyretro.tms.common.MISACommon
import vn.com.cyretro.tms.entity.push.DeviceParamEntity
import vn.com.cyretro.tms.entity.push.PushDataEntity
import vn.com.cyretro.tms.eventbus.EventInCreateNotificationCount
import vn.com.cyretro.tms.model.callbackmodel.ICallbackResponse
import vn.com.cyretro.tms.utils.AppPreferences
import vn.com.cyretro.tms.viewcontroller.MainActivity
import kotlin.random.Random

/**
 * Receives the app's push messages. Each message becomes a tray notification that opens
 * MainActivity with the "TMS FROM_PUSH" / "PUSH_DATA FROM_PUSH" extras, and bumps the unread
 * badge. A new device token is registered with the server while a user is signed in.
 */
class TMSFirebaseMessagingService : FirebaseMessagingService() {

    override fun onMessageReceived(remoteMessage: RemoteMessage) {
        super.onMessageReceived(remoteMessage)
        try {
            // The data keys follow PushDataEntity's own JSON names.
            val pushData = Gson().fromJson(Gson().toJson(remoteMessage.data), PushDataEntity::class.java)
                ?: PushDataEntity()
            // The tray id; the notification list uses it to clear the tray entry it opens.
            pushData.randomId = Random.nextInt(1, Int.MAX_VALUE)
            val title = remoteMessage.notification?.title ?: remoteMessage.data["title"]
                ?: getString(R.string.app_name)
            val body = remoteMessage.notification?.body ?: remoteMessage.data["body"] ?: ""
            showNotification(pushData, title, body)
            Handler(Looper.getMainLooper()).post {
                EventBus.getDefault().post(EventInCreateNotificationCount())
            }
        } catch (e: Exception) {
            MISACommon.handleException(e)
        }
    }

    private fun showNotification(pushData: PushDataEntity, title: String, body: String) {
        val notificationManager =
            getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            notificationManager.createNotificationChannel(
                NotificationChannel(
                    CHANNEL_ID,
                    getString(R.string.push_channel_name),
                    NotificationManager.IMPORTANCE_HIGH
                )
            )
        }
        val intent = Intent(this, MainActivity::class.java)
        intent.putExtra("TMS FROM_PUSH", true)
        intent.putExtra("PUSH_DATA FROM_PUSH", pushData)
        // MainActivity reads the push extras when it starts, so it is started afresh.
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
        val notificationId = pushData.randomId ?: Random.nextInt(1, Int.MAX_VALUE)
        val pendingIntent = PendingIntent.getActivity(
            this,
            notificationId,
            intent,
            PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT
        )
        val notification = NotificationCompat.Builder(this, CHANNEL_ID)
            .setSmallIcon(R.drawable.ic_notification_default)
            .setContentTitle(title)
            .setContentText(body)
            .setStyle(NotificationCompat.BigTextStyle().bigText(body))
            .setAutoCancel(true)
            .setPriority(NotificationCompat.PRIORITY_HIGH)
            .setContentIntent(pendingIntent)
            .build()
        notificationManager.notify(notificationId, notification)
    }

    /**
     * Signed in: the new token is registered at once. Signed out: MainActivity registers it after
     * the next sign-in, as NEED_REGISTER_DEVICE asks.
     */
    override fun onNewToken(token: String) {
        super.onNewToken(token)
        try {
            if (AppPreferences.getString("COOKIE").isNullOrEmpty()) {
                AppPreferences.setBoolean("NEED_REGISTER_DEVICE", true)
                return
            }
            // Started from the main thread, where the request's callbacks and toasts belong.
            Handler(Looper.getMainLooper()).post {
                BaseModel().async(
                    CompositeDisposable(),
                    ServiceRetrofit.newInstance().registerDevice(DeviceParamEntity(token, 1, null)),
                    object : ICallbackResponse<Any> {
                        override fun onSuccess(response: Any?) {
                            AppPreferences.setBoolean("NEED_REGISTER_DEVICE", false)
                        }

                        override fun onFail(error: String?) {
                            AppPreferences.setBoolean("NEED_REGISTER_DEVICE", true)
                        }
                    })
            }
        } catch (e: Exception) {
            MISACommon.handleException(e)
        }
    }

    companion object {
        const val CHANNEL_ID = "TMS_PUSH"
    }
}
