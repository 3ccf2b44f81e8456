/*
 * Handles incoming FCM data messages: each payload field is copied into static Global fields, and
 * the message then leads to a NotificationView notification, a NEW_ORDER_RECEIVED broadcast, or
 * nothing. The choice depends on a per-instance duplicate flag, the orderId of the previous
 * message kept in Global.notificationOrderId, whether this app's process is in the foreground, and
 * order and screen state read from HomeMapFragment and HomeActivity companions. Step order
 * matters: the duplicate check compares the new orderId with the stored one before that stored
 * value is overwritten. Messages are dropped before any of this when
 * ExtentionUtilsKt.isTestFlightApp reports true for the application.
 */
package android.deliveryboy.com.fcm;

import android.app.ActivityManager;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.deliveryboy.com.R;
import android.deliveryboy.com.activity.HomeActivity;
import android.deliveryboy.com.fragments.HomeMapFragment;
import android.deliveryboy.com.testapp.utils.ExtentionUtilsKt;
import android.deliveryboy.com.utils.Constant;
import android.deliveryboy.com.utils.Global;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.firebase.jobdispatcher.FirebaseJobDispatcher;
import com.firebase.jobdispatcher.GooglePlayDriver;
import com.firebase.jobdispatcher.Job;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    NotificationView notificationView;
    boolean isAppOnFront = false;
    private static final String TAG = "MyFirebaseMsgService";
    /**
     * Set to System.nanoTime() for each data message; being static, it keeps the latest value
     * across service instances.
     */
    public static long startTime;
    String acceptStatus;
    Map<String, String> notificationData;
    SharedPreferences userPref;
    String RestaurantOrderStatus;
    private Context context;
    /**
     * Set to true when a non-admin message repeats the stored orderId; reset to false in the admin
     * path, after the broadcast branch, and after a duplicate is skipped.
     */
    Boolean sameNotificationArrived = false;
    String internalUrl;
    boolean booNotify;

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {

        // Returning here leaves every Global field holding the previous message's values.
        if (ExtentionUtilsKt.isTestFlightApp(getApplication())) {
            return;
        }

        // Check if message contains a data payload.
        if (remoteMessage.getData().size() > 0) {
            // Messages with no data pairs skip all handling below.
            startTime = System.nanoTime();
            notificationData = remoteMessage.getData();
            System.out.println("NOTIFICATION : " + notificationData);
            // The service itself serves as the context for the getSystemService and getPackageName
            // calls below.
            context = this;
            System.out.println("PushNotification Data : " + notificationData.toString());


            try {
                // For a key that is missing from the map, get returns null and that null is
                // stored; the "" fallbacks apply only if get throws.
                Global.notificationMessage = notificationData.get("message");
            } catch (Exception e) {
                e.printStackTrace();
                Global.notificationMessage = "";
            }

            try {
                // A missing isFromAdmin counts as a non-admin message, checked for duplicates.
                if ("1".equals(notificationData.get("isFromAdmin"))) {
                    Global.isFromAdmin = true;
                    sameNotificationArrived = false;
                } else {
                    Global.isFromAdmin = false;

                    // Compares against the previous message's orderId, which is overwritten only
                    // afterwards; e.g. stored "15" and incoming "15" mark a duplicate. If the
                    // stored id is null, equals throws, the catch clears isFromAdmin and the
                    // duplicate flag keeps its old value.
                    if (Global.notificationOrderId.equals(notificationData.get("orderId"))) {
                        sameNotificationArrived = true;
                    }
                }
            } catch (Exception e) {
                Global.isFromAdmin = false;
            }

            try {
                // Stored after the duplicate check, so the next message is compared with this one.
                Global.notificationOrderId = notificationData.get("orderId");
            } catch (Exception e) {
                Global.notificationOrderId = "";
            }

            try {
                Global.senderMobileNumber = notificationData.get("senderMobileNumber");
            } catch (Exception e) {
                Global.senderMobileNumber = "";
            }

            try {
                Global.recieverMobileNumber = notificationData.get("recieverMobileNumber");
            } catch (Exception e) {
                Global.recieverMobileNumber = "";
            }

            try {
                Global.notificationPrice = notificationData.get("price");
            } catch (Exception e) {
                Global.notificationPrice = "";
            }

            try {
                Global.notificationDropLocation = notificationData.get("drop");
            } catch (Exception e) {
                Global.notificationDropLocation = "";
            }

            try {
                Global.notificationPickupLocation = notificationData.get("pickup");
            } catch (Exception e) {
                Global.notificationPickupLocation = "";
            }

            try {
                Global.distanceToTravel = notificationData.get("distanceToTravel");
            } catch (Exception e) {
                Global.distanceToTravel = "";
            }

            try {
                Global.orderStatus = notificationData.get("orderStatus");
            } catch (Exception e) {
                Global.orderStatus = "";
            }

            try {
                Global.senderName = notificationData.get("senderName");
            } catch (Exception e) {
                Global.senderName = "";
            }

            try {
                Global.recieverName = notificationData.get("recieverName");
            } catch (Exception e) {
                Global.recieverName = "";
            }

            try {
                Global.notificationPaymentLabel = notificationData.get("paymentLabel");
            } catch (Exception e) {
                Global.notificationPaymentLabel = "";
            }

            try {
                Global.notificationPaymentMethod = notificationData.get("paymentMethod");
            } catch (Exception e) {
                Global.notificationPaymentMethod = "";
            }

            try {
                // A new NotificationView is built for each message, using the application context.
                notificationView = new NotificationView(getApplicationContext());
                Log.d("receiver", "in on receive method FirebaseMessaging " + notificationData.isEmpty());

                // Check whether this app's process is running in the foreground
                ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
                List<ActivityManager.RunningAppProcessInfo> processes = activityManager.getRunningAppProcesses();
                isAppOnFront = false;
                // If processes is null, the loop that follows throws NullPointerException; the outer
                // catch then stops processing, so no notification is shown.
                if (processes == null) {
                    isAppOnFront = false;
                }
                String packageName = context.getPackageName();
                // isAppOnFront becomes true only if some process with this package name has
                // IMPORTANCE_FOREGROUND.
                for (ActivityManager.RunningAppProcessInfo process : processes) {

                    if (process.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND && process.processName.equals(packageName))
                        isAppOnFront = true;
                }
                // Copied into a HashMap because Bundle.putSerializable takes a Serializable and
                // HashMap is one.
                HashMap<String, String> map = new HashMap<>(notificationData);

                Bundle b = new Bundle();
                b.putSerializable("map", map);
                // Only messages not flagged as duplicates go on to notify or broadcast.
                if (!sameNotificationArrived) {

                    try {
                        // Only statuses "1" and "2" act; others are just logged. A null
                        // orderStatus makes equals throw, and the catch below then shows the
                        // notification anyway.
                        if (Global.orderStatus.equals("1") || Global.orderStatus.equals("2")) {
                            // In the foreground, a notification is shown if an order is in
                            // progress or the home fragment is not open; otherwise the broadcast
                            // is sent instead. In the background, a notification is always shown.
                            if (isAppOnFront) {
                                if (HomeMapFragment.Companion.getOrderOnProcess()) {
                                    notificationView.sendNotification(b, isAppOnFront);
                                    System.out.println("FirebaseMessaging orderOnProcess : " + HomeMapFragment.Companion.getOrderOnProcess());
                                } else if (!HomeActivity.Companion.getHomeFragmentOpened()) {
                                    notificationView.sendNotification(b, isAppOnFront);
                                } else {
                                    try {
                                        // The home fragment being shown takes the order through
                                        // its NEW_ORDER_RECEIVED receiver.
                                        sendBroadcast(new Intent(Constant.NEW_ORDER_RECEIVED));
                                        sameNotificationArrived = false;
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }

                            } else {
                                notificationView.sendNotification(b, isAppOnFront);
                                System.out.println("FirebaseMessaging Global : " + isAppOnFront);
                            }
                        } else {
                            System.out.println("FirebaseMessaging Global.orderStatus : " + b);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        // Any failure in the status checks falls back to showing the notification.
                        notificationView.sendNotification(b, isAppOnFront);
                    }
                } else {
                    Log.i("notiifcation", "" + notificationData.get("isFromAdmin"));
                    // Clearing the flag makes the next message be judged afresh against the stored
                    // orderId.
                    sameNotificationArrived = false;
                }
                Log.i(" FirebaseMessaging ", b.toString());
            } catch (Exception e) {
                // Any failure in the outer block is only printed, so a message can end with no
                // notification or broadcast.
                e.printStackTrace();
            }
        }
    }

    /**
     * Called when the FCM registration token is refreshed.
     */
    @Override
    public void onNewToken(String token) {
        Log.d(TAG, "Refreshed token");

        sendRegistrationToServer(token);
    }

    /**
     * Schedule a job using FirebaseJobDispatcher.
     */
    private void scheduleJob() {
        // Builds a job for MyJobService tagged "my-job-tag" and schedules it through the Google
        // Play driver.
        FirebaseJobDispatcher dispatcher = new FirebaseJobDispatcher(new GooglePlayDriver(this));
        Job myJob = dispatcher.newJobBuilder()
                .setService(MyJobService.class)
                .setTag("my-job-tag")
                .build();
        dispatcher.schedule(myJob);
    }

    private void handleNow() {
        Log.d(TAG, "Short lived task is done.");
    }

    private void sendRegistrationToServer(String token) {
    }

    /**
     * Create and show a simple notification containing the received FCM message.
     *
     * @param messageBody FCM message body received.
     */
    private void sendNotification(String messageBody) {
        Intent intent = new Intent(this, HomeActivity.class);
        // FLAG_ACTIVITY_CLEAR_TOP closes activities above an existing HomeActivity in its task
        // instead of stacking a new copy on top.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // FLAG_ONE_SHOT lets the pending intent be sent only once, and the fixed request code 0
        // makes each call reuse the same slot.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0 /* Request code */, intent,
                PendingIntent.FLAG_ONE_SHOT);

        String channelId = getString(R.string.default_notification_channel_id);
        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        NotificationCompat.Builder notificationBuilder =
                new NotificationCompat.Builder(this, channelId)
                        .setSmallIcon(R.drawable.icon_notification)
                        .setContentTitle(getString(R.string.fcm_message))
                        .setContentText(messageBody)
                        .setAutoCancel(true)
                        .setSound(defaultSoundUri)
                        .setContentIntent(pendingIntent);

        NotificationManager notificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        // Since android Oreo notification channel is needed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(channelId,
                    "Channel human readable title",
                    NotificationManager.IMPORTANCE_DEFAULT);
            notificationManager.createNotificationChannel(channel);
        }
        // The fixed id 0 makes each new notification replace the previous one from this method.
        notificationManager.notify(0 /* ID of notification */, notificationBuilder.build());
    }
}
