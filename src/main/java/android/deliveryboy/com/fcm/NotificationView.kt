/*
 * Turns a pushed message into a posted notification. sendNotification reads the Bundle's "map"
 * entry, copies its message, order, price, location and distance fields into Global, and posts a
 * notification on the "high" channel. Tapping it opens HomeActivity, and when the app is in front
 * it also sends a NEW_ORDER_RECEIVED broadcast so on-screen code can read those Global fields. Ids
 * come from one counter shared by all instances, and NOTIFICATION_ID keeps the latest id so that
 * cancelNotification can remove it.
 */
package android.deliveryboy.com.fcm

import android.app.Notification
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.deliveryboy.com.R
import android.deliveryboy.com.activity.HomeActivity
import android.deliveryboy.com.utils.Constant
import android.deliveryboy.com.utils.Global
import android.media.AudioManager
import android.os.Build
import android.os.Bundle
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import androidx.fragment.app.FragmentActivity
import java.util.HashMap
import java.util.concurrent.atomic.AtomicInteger

class NotificationView  {

    /**
     * Stays 0 until sendNotification obtains an id.
     */
    var NOTIFICATION_ID = 0
    var context: Context
    var sharedpreferences: SharedPreferences? = null
    private val fragmentActivity: FragmentActivity? = null
    private var order: Long = 0

    var intent: Intent? = null

    constructor(context: Context) {
        this.context = context
    }

    companion object {

        /**
         * Shared across instances and starting at 0, so the first id handed out is 1, then 2, and
         * so on.
         */
        private val notificationIdCounter = AtomicInteger(0)


        /**
         * Reads a static int field by name through reflection; for a static field the object
         * passed to getInt is ignored. Any failure is rethrown as RuntimeException naming the
         * field and class.
         */
        fun getId(resourceName: String, c: Class<*>): Int {
            try {
                val idField = c.getDeclaredField(resourceName)
                return idField.getInt(idField)
            } catch (e: Exception) {
                throw RuntimeException("No resource ID found for: " + resourceName + " / " + c, e)
            }

        }

    }

    /**
     * A null bundle leaves the map empty. A missing key makes HashMap.get return null rather than
     * throw, so each Global field is then set to null and the "" fallbacks apply only when an
     * exception occurs.
     */
    fun sendNotification(bundle: Bundle?, isAppOnFront: Boolean) {
        var data = hashMapOf<String?, String?>()
        if (bundle != null) {
            // The "map" value must be a HashMap of strings, and this cast is not inside a try
            // block.
            data = bundle.get("map") as HashMap<String?, String?>
        }

        try {
            Global.notificationMessage = data.get("message")
        } catch (e: Exception) {
            e.printStackTrace()
            Global.notificationMessage = ""
        }

        try {
            Global.notificationOrderId = data.get("orderId")
        } catch (e: Exception) {
            Global.notificationOrderId = ""
        }

        try {
            Global.notificationPrice = data.get("price")
        } catch (e: Exception) {
            Global.notificationPrice = ""
        }

        try {
            Global.notificationDropLocation = data.get("drop")
        } catch (e: Exception) {
            Global.notificationDropLocation = ""
        }
        try {
            Global.notificationPickupLocation  = data["pickup"]
        } catch (e: Exception) {
            Global.notificationPickupLocation = ""
        }
        try {
            Global.distanceToTravel = data.get("distanceToTravel")
        } catch (e: Exception) {
            Global.distanceToTravel = ""
        }
        try {
            var icon: Int = 0;
            var notificationId: Int = 0
            var timeStamp: Long = System.currentTimeMillis();

            // If these throw, icon and id stay 0.
            try {
                icon = getNotificationIcon();
                notificationId = getID();
                NOTIFICATION_ID = notificationId
                timeStamp = System.currentTimeMillis();
            } catch (e: Exception) {
                e.printStackTrace()
            }
            val intent = Intent(context, HomeActivity::class.java)
            intent.putExtra("message", Global.notificationMessage + " " + Global.notificationOrderId)
            intent.putExtra("fromNotification", "1")
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            val nm = NotificationManagerCompat.from(context)
            // Using the notification id as request code keeps each PendingIntent separate. With
            // ids 1 and 2, FLAG_UPDATE_CURRENT cannot overwrite the first intent's message extra
            // with the second's.
            val notificationIntent = PendingIntent.getActivity(context, notificationId, intent, PendingIntent.FLAG_UPDATE_CURRENT)

            val mBuilder = NotificationCompat.Builder(context, NotificationHelper.PRIMARY_CHANNEL)
                    .setContentTitle(Global.appName)
                    .setContentText(Global.notificationMessage + " " + Global.notificationOrderId)
                    .setSmallIcon(icon).setAutoCancel(true).setWhen(timeStamp)
                    .setStyle(NotificationCompat.BigTextStyle().bigText(Global.notificationMessage + " " + Global.notificationOrderId))
            // On O and later the channel's importance governs, and the priority set below has no
            // effect there.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                mBuilder.setChannelId(NotificationHelper.PRIMARY_CHANNEL)
            } else {
                mBuilder.priority = Notification.PRIORITY_HIGH
            }
            mBuilder.setContentIntent(notificationIntent)
            val am = context.getSystemService(Context.AUDIO_SERVICE) as AudioManager
            // Picks one default from the ringer mode: lights only when silent, vibration in
            // vibrate mode, sound in normal mode.
            when (am.ringerMode) {
                AudioManager.RINGER_MODE_SILENT -> {
                    mBuilder.setDefaults(Notification.DEFAULT_LIGHTS)
                }
                AudioManager.RINGER_MODE_VIBRATE -> {
                    mBuilder.setDefaults(Notification.DEFAULT_VIBRATE)
                }
                AudioManager.RINGER_MODE_NORMAL -> {
                    mBuilder.setDefaults(Notification.DEFAULT_SOUND)
                }
            }
            mBuilder.priority = Notification.PRIORITY_HIGH

            // Divides the nanosecond difference by 1,000,000 to print milliseconds.
            println("GOOGLE URL time diffrence : " + (System.nanoTime() - MyFirebaseMessagingService.startTime) / 1000000.0)

            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
                nm.notify(notificationId, mBuilder.build())
            }
            // The broadcast is sent only when the caller reports the app as in front; a failure
            // here is logged and the notification stays posted.
            if (isAppOnFront) {
                try {
                    sendNewOrderBroadcast();
                } catch (e: Exception) {
                    e.printStackTrace()
                }

            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun sendNewOrderBroadcast() {

        // The broadcast carries no extras, so receivers read the order details from Global.
        val intent = Intent(Constant.NEW_ORDER_RECEIVED)
        context.sendBroadcast(intent)
    }

    fun cancelNotification() {
        val nm = NotificationManagerCompat.from(context)
        // Cancels NOTIFICATION_ID, the id of the notification this view posted last.
        nm.cancel(NOTIFICATION_ID)
    }

    private fun getNotificationIcon(): Int {
        // Lollipop and later use the dedicated notification icon; older versions fall back to the
        // launcher icon.
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) R.drawable.icon_notification else R.drawable.icon_launcher

    }

    fun getID(): Int {
        return notificationIdCounter.incrementAndGet()
    }

}
