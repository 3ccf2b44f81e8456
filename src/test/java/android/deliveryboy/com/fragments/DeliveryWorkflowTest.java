/*
 * Drives a driver's delivery work on HomeActivity's map and checks both the screen and what the
 * test backend records. openHome clears the map fragment's static GoogleMap, places the device at
 * HOME, logs in and waits for a new map, so each test starts from a freshly created map. Most
 * tests then call openOrder, which taps an order's card in the drawer's Current deliveries list to
 * open it on the map at its current stage, and they press the panel buttons by their label text.
 * assertRouteTo and settleRoutes check and wait for route drawing, published searches the
 * backend's message log, and pickPhoto with jpeg supplies proof photos through camera and gallery
 * answers.
 */
package android.deliveryboy.com.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.deliveryboy.com.AppTest;
import android.deliveryboy.com.R;
import android.deliveryboy.com.activity.OrderDetail;
import android.net.Uri;
import android.os.AsyncTask;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.View;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.Map;

import javax.imageio.ImageIO;

import org.junit.Before;
import org.junit.Test;

/**
 * The delivery job on the home map, from the current deliveries list as the driver works it:
 * availability, an order from offer to finish, decline, order detail and full-screen navigation.
 */
public class DeliveryWorkflowTest extends AppTest {

    /**
     * The test expects the first map marker at exactly this position, and expects these
     * coordinates on the backend as the strings "40.7359" and "-73.9911".
     */
    private static final LatLng HOME = new LatLng(40.7359, -73.9911);

    @Before
    public void openHome() {
        // The map lives in a static companion field, so it is cleared first; otherwise the wait
        // below could pass at once on a map left over from an earlier test.
        HomeMapFragment.Companion.setGoogleMap(null);
        driver.setLocation(HOME.latitude, HOME.longitude);
        logIn();
        driver.waitFor("the map", () -> HomeMapFragment.Companion.getGoogleMap());
    }

    @Test
    public void homeShowsThePositionSendsItAndTogglesAvailability() {
        driver.waitFor("the driver on the map", () -> !map().getMarkers().isEmpty());
        assertEquals(HOME, map().getMarkers().get(0).getPosition());
        // The backend stores coordinates as strings. Waiting for the longitude first means the
        // latitude can then be read directly.
        driver.waitFor("the position sent", () -> "-73.9911".equals(backend.driver(EMAIL).get("long")));
        assertEquals("40.7359", backend.driver(EMAIL).get("lat"));

        driver.current().findViewById(R.id.switch1).performClick();
        // The test expects the backend to store "0" after the first toggle and "1" after the
        // second, with an offline banner shown only in between.
        driver.waitFor("offline sent", () -> "0".equals(backend.driver(EMAIL).get("availibityStatus")));
        assertNotNull(driver.find("You are offline"));
        driver.setLocation(HOME.latitude + 0.01, HOME.longitude);
        driver.run(7000); // the position is sent again, and the driver stays offline
        assertEquals("0", backend.driver(EMAIL).get("availibityStatus"));
        driver.current().findViewById(R.id.switch1).performClick();
        driver.waitFor("available sent", () -> "1".equals(backend.driver(EMAIL).get("availibityStatus")));
        assertNull(driver.find("You are offline"));
    }

    @Test
    public void offerIsAcceptedWithItsRouteAndPickedUp() {
        openOrder("ORD1001");
        assertNotNull(driver.find("New order received"));
        assertNotNull(driver.find("21 Market Street"));

        driver.click("Accept");
        driver.waitFor("status 3", () -> "3".equals(backend.orderStatus("ORD1001")));
        // Accept moves the order to status 3 and opens a confirmation dialog. OK must dismiss it
        // before the route to the pickup point is checked.
        driver.click("OK");
        assertRouteTo(new LatLng(40.7306, -73.9866));
        TextView times = driver.current().findViewById(R.id.iamontheway).findViewById(R.id.dis_time);
        // startsWith lets text follow the distance and time, which must read 2.1 km / 5 min for
        // this route.
        driver.waitFor("the travel time", () -> times.isShown() && times.getText().toString().startsWith("2.1 km / 5 min"));

        driver.setLocation(40.7370, -73.9900);
        // Moving the driver must publish the position on the order's channel as JSON with keys klt
        // and klg. The test expects the values without trailing zeros: 40.7370 becomes 40.737 and
        // -73.9900 becomes -73.99.
        driver.waitFor("the position published", () -> published("order_ORD1001", "{\"klt\":\"40.737\",\"klg\":\"-73.99\"}"));

        driver.click("Order is picked up");
        driver.waitFor("status 4", () -> "4".equals(backend.orderStatus("ORD1001")));
        driver.click("OK");
        assertNotNull(driver.find("On the way to drop"));
        // After pickup the order is at status 4, the panel reads On the way to drop, and the route
        // must now end at the drop point.
        assertRouteTo(new LatLng(40.7484, -73.9857));
    }

    @Test
    public void reachedOrderIsFinishedWithProofPhotosOncePaid() throws IOException {
        openOrder("ORD1004");
        assertRouteTo(new LatLng(40.7033, -74.017));
        // The route requests for this order must finish before the reached step, or a late result
        // could be drawn after it.
        settleRoutes();
        driver.click("I have reached");
        driver.waitFor("status 5", () -> "5".equals(backend.orderStatus("ORD1004")));
        driver.click("OK");

        pickPhoto(0, "Take a photo");
        Uri output = driver.outside.get(driver.outside.size() - 1).getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The capture request carries an output Uri. The test writes a JPEG into the app's files
        // directory under that Uri's last path segment, then answers the capture as successful.
        jpeg(new File(driver.app.getFilesDir(), output.getLastPathSegment()));
        driver.answer(MediaStore.ACTION_IMAGE_CAPTURE, Activity.RESULT_OK, null);
        pickPhoto(1, "Choose from gallery");
        File picked = jpeg(new File(driver.app.getCacheDir(), "picked.jpg"));
        // The gallery answer returns a file Uri to a JPEG in the cache directory, filling the
        // second photo cell.
        driver.answer(Intent.ACTION_GET_CONTENT, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));

        // cash on delivery: finishing waits for the driver to tick that it was paid
        driver.click("Finish booking");
        driver.click("OK");
        // Without Paid ticked, confirming leaves the order at status 5.
        assertEquals("5", backend.orderStatus("ORD1004"));
        driver.click("Paid");
        driver.click("Finish booking");
        driver.click("OK");
        // Once Paid is ticked, finishing moves the order to 6, uploads both proof photos, marks
        // the payment completed and returns the driver to Available.
        assertEquals("6", backend.orderStatus("ORD1004"));
        assertEquals(2, backend.proofPhotoCount("ORD1004"));
        assertEquals("completed", backend.paymentStatus("ORD1004"));
        assertNotNull(driver.find("Available"));

        // once delivered, a new position draws no route to the old drop point
        driver.setLocation(40.7390, -73.9880);
        // Waiting for the new latitude shows the location update was handled. settleRoutes then
        // flushes any route request it started, so an empty polyline list means no route was
        // drawn.
        driver.waitFor("the new position sent", () -> "40.739".equals(backend.driver(EMAIL).get("lat")));
        settleRoutes();
        assertTrue(map().getPolylines().isEmpty());
    }

    @Test
    public void declineReturnsTheDriverToAvailable() {
        openOrder("ORD1002");
        driver.click("Cancel selection");
        driver.click("OK");
        assertNotNull(driver.find("Available"));
        // Declining hides the offer panel entirely (GONE, not INVISIBLE) and leaves the backend
        // status at 2.
        assertEquals(View.GONE, driver.current().findViewById(R.id.accept_rl).getVisibility());
        assertEquals("2", backend.orderStatus("ORD1002"));
    }

    @Test
    public void orderDetailOpensFromThePanel() {
        openOrder("ORD1003");
        // The trailing space is part of the label text that is matched.
        driver.click("View order details ");
        driver.waitForActivity(OrderDetail.class);
        assertNotNull(driver.find("89 East 42nd Street"));
        assertNotNull(driver.find("ORD1003"));
    }

    @Test
    public void finishingRefusesAMissingMandatoryPhoto() {
        openOrder("ORD1005"); // reached, cash, proof photos mandatory
        driver.click("Paid");
        driver.click("Finish booking");
        driver.waitFor("the refusal", () -> driver.find("Mandatory fields can't be left blank."));
        // The refusal is a message that may appear after the click, so it is waited for. The order
        // must stay at status 5.
        assertEquals("5", backend.orderStatus("ORD1005"));
    }

    @Test
    public void fullScreenNavigationOpensAndCloses() {
        openOrder("ORD1003");
        View navigation = driver.current().findViewById(R.id.navigationImage);
        View close = driver.current().findViewById(R.id.imageClose);
        View mapArea = driver.current().findViewById(R.id.rl_map_lay);
        navigation.performClick();
        // Full screen swaps the navigation button for the close button, drops the map area's top
        // margin to 0 and keeps the route drawn.
        assertTrue(close.isShown() && !navigation.isShown());
        assertEquals(0, ((RelativeLayout.LayoutParams) mapArea.getLayoutParams()).topMargin);
        assertRouteTo(new LatLng(40.7527, -73.9772));

        close.performClick();
        driver.run(1000);
        assertTrue(navigation.isShown() && !close.isShown());
        // After closing, the margin returns to 400 and the panel's pickup button is visible again.
        assertEquals(400, ((RelativeLayout.LayoutParams) mapArea.getLayoutParams()).topMargin);
        assertNotNull(driver.find("Order is picked up"));
    }

    private GoogleMap map() {
        return HomeMapFragment.Companion.getGoogleMap();
    }

    /** Waits for the route from the directions stand-in: a line, and its destination marker. */
    private void assertRouteTo(LatLng destination) {
        driver.waitFor("the route to " + destination, () -> {
            for (Marker marker : map().getMarkers()) {
                if ("Destination".equals(marker.getTitle()) && destination.equals(marker.getPosition())) {
                    // A route counts only when a marker titled Destination sits at exactly this
                    // LatLng and at least one polyline exists. LatLng equality compares both
                    // coordinates exactly.
                    return !map().getPolylines().isEmpty();
                }
            }
            return false;
        });
    }

    /** Lets the routes asked for land: the app's background tasks run one at a time, in order. */
    private void settleRoutes() {
        // An empty task queued with execute() finishes only after every task queued before it, so
        // its FINISHED status marks the earlier route tasks as done.
        AsyncTask<Void, Void, Void> last = new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... none) {
                return null;
            }
        }.execute();
        driver.waitFor("the tasks before", () -> last.getStatus() == AsyncTask.Status.FINISHED);
        // The extra 1500 ms lets the results of those tasks reach the map.
        driver.run(1500);
    }

    private boolean published(String channel, String message) {
        for (Map<String, String> published : backend.publishedMessages()) {
            // Both fields are compared as raw strings, so the key order and number format of the
            // JSON message matter.
            if (channel.equals(published.get("channel")) && message.equals(published.get("message"))) return true;
        }
        return false;
    }

    /** Opens the order from the drawer's current deliveries list, as the driver taps its card. */
    private void openOrder(String orderId) {
        ((DrawerLayout) driver.current().findViewById(R.id.drawer_layout)).openDrawer(Gravity.START, false);
        driver.click("Current deliveries");
        RecyclerView list = driver.waitFor("the list", () -> driver.current().findViewById(R.id.recycler_view));
        driver.waitFor("its rows", list::getAdapter);
        // Scrolls one row at a time, stopping once the card's text is found or every row has been
        // scrolled to.
        for (int i = 0; driver.find("Order id : " + orderId) == null && i < list.getAdapter().getItemCount(); i++) {
            list.scrollToPosition(i);
            driver.run(100);
        }
        View card = driver.find("Order id : " + orderId);
        while (card.getId() != R.id.crd) card = (View) card.getParent();
        card.performClick();
        driver.run(1500);
    }

    private void pickPhoto(int cell, String source) {
        GridView grid = driver.current().findViewById(R.id.image_upload_grid);
        // The grid needs the child view for the click, and both the position and the id are the
        // cell index.
        grid.performItemClick(grid.getChildAt(cell), cell, cell);
        driver.click(source);
    }

    private static File jpeg(File file) throws IOException {
        // An 8 by 8 image, all zero pixels, is written as a small JPEG the app can read and
        // upload.
        ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "jpg", file);
        return file;
    }
}
