/*
 * Registers the app's three notification channels when constructed, on Android O and later. The
 * channels use ids "high", "default" and "low" with matching importance, a red, green or blue
 * light, and public lockscreen visibility. Code that posts notifications refers to the channel ids
 * in the companion, so constructing a helper on O and later is what makes those channels exist.
 * Building it again is harmless, because the system keeps an existing channel of the same id.
 */
package android.deliveryboy.com.fcm

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.content.ContextWrapper
import android.graphics.Color
import android.os.Build

class NotificationHelper(base: Context?) : ContextWrapper(base) {

    private var manager: NotificationManager? = null

    /**
     * These names are read only in the init block as the channels' display names. They must stay
     * declared above it so they are set first, and changing them after construction renames
     * nothing.
     */
    var PRIMARY_TEXT = "Primary Notification"

    var DEFAULT_TEXT = "Default Notification"

    var SECONDARY_TEXT = "Secondary Notification"

    companion object {
        const val PRIMARY_CHANNEL = "high"
        const val DEFAULT_CHANNEL = "default"
        const val SECONDARY_CHANNEL = "low"
    }

    init {
        manager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // Below O there are no channels, and importance comes from each notification's own
        // priority.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            var notificationChannel = NotificationChannel(PRIMARY_CHANNEL, PRIMARY_TEXT, NotificationManager.IMPORTANCE_HIGH)
            notificationChannel.lightColor = Color.RED
            notificationChannel.lockscreenVisibility = Notification.VISIBILITY_PUBLIC
            manager?.createNotificationChannel(notificationChannel)

            var notificationChannel1 = NotificationChannel(DEFAULT_CHANNEL, DEFAULT_TEXT, NotificationManager.IMPORTANCE_DEFAULT)
            notificationChannel1.lightColor = Color.GREEN
            notificationChannel1.lockscreenVisibility = Notification.VISIBILITY_PUBLIC
            manager?.createNotificationChannel(notificationChannel1)

            var notificationChannel2 = NotificationChannel(SECONDARY_CHANNEL, SECONDARY_TEXT, NotificationManager.IMPORTANCE_LOW)
            notificationChannel2.lightColor = Color.BLUE
            notificationChannel2.lockscreenVisibility = Notification.VISIBILITY_PUBLIC
            manager?.createNotificationChannel(notificationChannel2)
        }
    }
}
