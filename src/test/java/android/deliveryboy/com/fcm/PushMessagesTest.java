/*
 * Sends order-offer push messages into the app's messaging service and checks what the driver then
 * sees. Each test logs in and calls push, which copies the backend's offer payload into an
 * Intent's extras and starts the service with it. With the app sent home, an offer must post one
 * notification on the primary channel, and starting that notification's saved intent stands in for
 * the tap. With the map in front, the offer panel appears at once. waitForOffer is the shared
 * check that HomeActivity shows the accept panel for the given order.
 */
package android.deliveryboy.com.fcm;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.deliveryboy.com.AppTest;
import android.deliveryboy.com.R;
import android.deliveryboy.com.activity.HomeActivity;
import android.widget.ListView;
import android.widget.TextView;

import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;

/** Push messages: an order offer delivered to the messaging service as the system delivers it. */
public class PushMessagesTest extends AppTest {

    @Test
    public void offerInBackgroundPostsNotificationWhoseTapOpensTheOfferToAccept() {
        logIn();
        driver.pressHome();
        push("ORD1001");
        List<Notification> posted = notifications();
        assertEquals(1, posted.size());
        assertEquals(NotificationHelper.PRIMARY_CHANNEL, posted.get(0).getChannelId());

        // Robolectric does not fire PendingIntents, so the intent the shadow saved is started by
        // hand in place of the tap.
        driver.start(shadowOf(posted.get(0).contentIntent).getSavedIntent());
        waitForOffer("ORD1001");
        driver.current().findViewById(R.id.accept).performClick();
        // The test expects accepting an offer to leave the order at status 3 on the backend.
        driver.waitFor("order accepted", () -> "3".equals(backend.orderStatus("ORD1001")));
    }

    @Test
    public void offerTappedWhileAnotherScreenShowsOpensItOnTheMap() {
        // Opening the profile from the header picture puts a screen other than the map in front
        // before the push arrives.
        logIn().findViewById(R.id.profile_pic).performClick();
        driver.run(2000);
        driver.pressHome();
        push("ORD1001");
        driver.start(shadowOf(notifications().get(0).contentIntent).getSavedIntent());
        waitForOffer("ORD1001");
    }

    @Test
    public void offerWithTheMapInFrontShowsThePanelAtOnce() {
        ListView menu = logIn().findViewById(R.id.drawer_list);
        driver.waitFor("drawer menu", () -> menu.getAdapter() != null);
        menu.performItemClick(null, 0, 0); // Home, chosen from the drawer
        driver.run(500);
        push("ORD1002");
        waitForOffer("ORD1002");
    }

    @Test
    public void repeatedOrderOrAnotherStatusIsDropped() {
        logIn();
        driver.pressHome();
        push("ORD1001");
        push("ORD1001");
        push("ORD1003");
        // A second push of ORD1001 and the ORD1003 push must both post nothing more, leaving
        // exactly one notification.
        assertEquals(1, notifications().size());
    }

    private void push(String orderId) {
        Intent message = new Intent(driver.app, MyFirebaseMessagingService.class);
        backend.offerPush(orderId).forEach(message::putExtra);
        // Each payload entry becomes a string extra, and startCommand passes the intent to the
        // service's onStartCommand.
        Robolectric.buildService(MyFirebaseMessagingService.class, message).create().startCommand(0, 1);
        driver.run(500);
    }

    private List<Notification> notifications() {
        return shadowOf(driver.app.getSystemService(NotificationManager.class)).getAllNotifications();
    }

    private void waitForOffer(String orderId) {
        driver.waitFor("offer panel for " + orderId, () -> {
            Activity screen = driver.current();
            // isShown is true only if the panel and all its ancestors are visible, and the booking
            // id must match exactly.
            return screen instanceof HomeActivity && screen.findViewById(R.id.accept_rl).isShown()
                    && orderId.contentEquals(((TextView) screen.findViewById(R.id.booking_id)).getText());
        });
    }
}
