/*
 * Walks through the screens HomeActivity's drawer opens: current deliveries, history, order
 * detail, contact admin, profile and the web pages. It checks what they show and what reaches the
 * test backend. Most tests log in as the default driver. logInWithoutConnectPage instead registers
 * a second driver through the backend's multipart API and delivers ORD1001 for them, which gives a
 * drawer without Payout account and an unpaged history. Navigation goes through openDrawer and
 * open, which wait for the menu adapter, open the drawer and click a row by its text; the other
 * helpers read views of the current activity. Tests that point Global.DURL at UNREACHABLE or
 * NOT_JSON make the app's next requests fail and then expect the message shown to the driver.
 */
package android.deliveryboy.com.fragments;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.deliveryboy.com.AppTest;
import android.deliveryboy.com.R;
import android.deliveryboy.com.activity.HomeActivity;
import android.deliveryboy.com.activity.Login;
import android.deliveryboy.com.activity.OrderDetail;
import android.deliveryboy.com.utils.Global;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.core.content.FileProvider;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.RecyclerView;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** The screens that HomeActivity's drawer opens, reached as a driver reaches them. */
public class HomeScreensTest extends AppTest {

    @Test
    public void drawerWithConnectLinkShowsTheDriverAndNineEntries() {
        logIn();
        openDrawer();
        assertEquals("Sam Rivera", text(R.id.title));
        assertEquals("( 5550101 )", text(R.id.mobile));
        // The header shows the name, with the phone in parentheses. With a connect link the menu
        // has nine rows, Payout account among them.
        assertEquals(Arrays.asList("Home", "Current deliveries", "Delivery history", "Contact admin", "Payout account",
                "Profile", "Privacy policy", "Terms and conditions", "Logout"), rows());
    }

    @Test
    public void drawerWithoutConnectLinkShowsThePictureAndEightEntries() throws Exception {
        logInWithoutConnectPage();
        openDrawer();
        assertEquals("Lee Park", text(R.id.title));
        ImageView picture = driver.current().findViewById(R.id.profile_pic);
        // The test waits until the picture's drawable is a bitmap 300 pixels wide.
        driver.waitFor("the driver's picture", () -> picture.getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) picture.getDrawable()).getBitmap().getWidth() == 300);
        assertEquals(Arrays.asList("Home", "Current deliveries", "Delivery history", "Contact admin", "Profile",
                "Privacy policy", "Terms and conditions", "Logout"), rows());
        open("Privacy policy");
        assertEquals("https://api.sample-host.example/cms/privacy", loadedPage());
    }

    @Test
    public void drawerWithoutTheConnectEntryWhenItsRequestFails() {
        logIn();
        // Pointing DURL at an unreachable address after login but before the drawer opens makes
        // the connect-link request fail. The drawer must then drop Payout account and leave no
        // loader running.
        Global.DURL = UNREACHABLE;
        openDrawer();
        assertFalse(driver.loading());
        assertEquals(Arrays.asList("Home", "Current deliveries", "Delivery history", "Contact admin", "Profile",
                "Privacy policy", "Terms and conditions", "Logout"), rows());
    }

    @Test
    public void currentDeliveriesListTheOrdersAndOpenTheMapAtTheirStage() {
        logIn();
        open("Current deliveries");
        // The row count comes from the adapter, so the wait does not depend on how many rows are
        // laid out.
        driver.waitFor("the current orders", () -> rowCount() == 5);
        assertNotNull(driver.find("Status : Placed"));
        recycler().scrollToPosition(4);
        // ORD1005 is the fifth row, so index 4 is scrolled into view first. The order opens at the
        // payment stage with the photo upload area shown.
        clickCard("Order id : ORD1005"); // an order without other charges
        driver.waitFor("the payment stage", () -> shown(R.id.pay_lay));
        assertTrue(shown(R.id.rl_upload_image));
        open("Current deliveries"); // and back to the list from the order's map
        driver.waitFor("the current orders again", () -> rowCount() == 5);
    }

    @Test
    public void currentDeliveriesTellAnUnreachableBackendAndEndTheLoader() {
        logIn();
        openDrawer();
        // DURL is switched only after the drawer is open, so the list request is the one that
        // fails.
        Global.DURL = UNREACHABLE;
        open("Current deliveries");
        driver.waitForMessage(SERVER_ERROR);
    }

    @Test
    public void pagedHistoryLoadsMorePagesAndFiltersByCashModeAndDates() {
        logIn();
        open("Delivery history");
        // The lambda returns null until five rows are loaded, which keeps waitFor waiting, and
        // then returns the list itself.
        RecyclerView list = driver.waitFor("the first page", () -> rowCount() == 5 ? recycler() : null);
        list.smoothScrollToPosition(4);
        // Scrolling to the last row of the first page loads the next page, adding two rows for
        // seven in all.
        driver.waitFor("the second page", () -> rowCount() == 7);
        // a search starts again from the first page
        tap(R.id.search);
        driver.waitFor("the first page again", () -> rowCount() == 5);
        list.smoothScrollToPosition(4);
        driver.waitFor("its second page", () -> rowCount() == 7);
        select(2); // Online: the card orders ORD1007, ORD1009 and ORD1011
        driver.waitFor("the online orders", () -> rowCount() == 3);
        pickDate(R.id.fromTimeStamp, 2024, 4, 1);
        // Months are zero-based, so this picks 1 to 31 May, which keeps two of the three online
        // orders.
        pickDate(R.id.toTimeStamp, 2024, 4, 31);
        tap(R.id.search);
        driver.waitFor("the online orders of May", () -> rowCount() == 2 && driver.find("Order id : ORD1009") != null);
    }

    @Test
    public void pagedHistoryRefusesAFromDateAfterTheToDateAndTellsFailures() {
        logIn();
        open("Delivery history");
        RecyclerView list = driver.waitFor("the first page", () -> rowCount() == 5 ? recycler() : null);
        refusedRange();

        // failures of the first or a later page are told and end the loader; the page is asked again
        driver.click("OK");
        // The working URL is kept so it can be restored after both failures.
        String backendUrl = Global.DURL;
        Global.DURL = UNREACHABLE;
        tap(R.id.search);
        driver.waitForMessage(SERVER_ERROR);
        driver.click("OK");
        list.smoothScrollToPosition(4);
        // With the backend still unreachable, the request for the second page fails the same way.
        driver.waitForMessage(SERVER_ERROR);
        driver.click("OK");
        Global.DURL = backendUrl;
        // Scrolling back to the top before scrolling down again makes the list ask for the second
        // page anew, which must now reach seven rows.
        list.scrollToPosition(0);
        driver.run(100);
        list.smoothScrollToPosition(4);
        driver.waitFor("the second page", () -> rowCount() == 7);
    }

    @Test
    public void unpagedHistoryFiltersByCashModeAndDates() throws Exception {
        logInWithoutConnectPage();
        open("Delivery history");
        driver.waitFor("the delivered order", () -> driver.find("Order id : ORD1001"));
        select(2);
        tap(R.id.search);
        // Position 2 is the online filter. This driver's only order is cash, so the search finds
        // nothing and says so in a dialog.
        driver.waitFor("no online order", () -> driver.find("No deliveries found"));
        driver.click("OK");
        assertEquals(0, rowCount());
        // Position 1 with 1 to 30 June (month 5, zero-based) finds ORD1001 again, and its card
        // opens the order detail.
        select(1);
        pickDate(R.id.fromTimeStamp, 2024, 5, 1);
        pickDate(R.id.toTimeStamp, 2024, 5, 30);
        tap(R.id.search);
        clickCard("Order id : ORD1001");
        driver.waitForActivity(OrderDetail.class);
        assertEquals("ORD1001", text(R.id.booking_id));
        assertEquals("Completed", text(R.id.pay_sta));
    }

    @Test
    public void unpagedHistoryRefusesAFromDateAfterTheToDateAndTellsFailures() throws Exception {
        logInWithoutConnectPage();
        open("Delivery history");
        driver.waitFor("the delivered order", () -> driver.find("Order id : ORD1001"));
        refusedRange();

        // an unreachable backend, or a reply that is not JSON, is told and ends the loader
        driver.click("OK");
        Global.DURL = UNREACHABLE;
        tap(R.id.search);
        driver.waitForMessage(SERVER_ERROR);
        driver.click("OK");
        Global.DURL = NOT_JSON;
        tap(R.id.search);
        // The NOT_JSON reply is an HTML page, and the message shown must begin with its privacy
        // heading.
        driver.waitForMessage("<h2>Privacy policy");
    }

    @Test
    public void orderDetailShowsTheOrderDialsTheSenderAndListsTheCharges() {
        logIn();
        open("Delivery history");
        driver.waitFor("the history", () -> driver.find("Order id : ORD1007"));
        clickCard("Order id : ORD1007");
        OrderDetail detail = driver.waitForActivity(OrderDetail.class);
        assertEquals("ORD1007", text(R.id.booking_id));
        assertEquals("$ 56", text(R.id.price));
        assertEquals("Card, paid online", text(R.id.pay_type));
        assertEquals("Completed", text(R.id.pay_sta));
        // The detail screen shows the price as "$ 56", the discount as "- $ 5", and the payment
        // type and status as readable text.
        assertEquals("- $ 5", text(R.id.discount));
        detail.findViewById(R.id.call).performClick();
        driver.run(100);
        // The call button sends an ACTION_DIAL intent with a tel: Uri for the sender's number. The
        // test takes it as the last entry in driver.outside.
        Intent dial = driver.outside.get(driver.outside.size() - 1);
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:5550202", dial.getDataString());
        driver.click("Taxes and charges");
        assertNotNull(driver.find("Delivery fee"));
        assertNotNull(driver.find("$ 6"));
        // After Taxes and charges is expanded, the test expects both "$ 6" and "$ 6.00" on screen
        // along with the Delivery fee row.
        assertNotNull(driver.find("$ 6.00"));
    }

    @Test
    public void contactAdminSendsTheSubjectAndComment() {
        logIn();
        open("Contact admin");
        ((EditText) driver.current().findViewById(R.id.subject)).setText("Late pickup");
        ((EditText) driver.current().findViewById(R.id.comment)).setText("The shop opens at ten");
        driver.click("Submit");
        driver.waitFor("the admin's answer", () -> driver.find("Your message has been sent to the admin"));
        Map<String, String> sent = backend.contactMessages().get(0);
        assertEquals("Late pickup", sent.get("subject"));
        assertEquals("The shop opens at ten", sent.get("comment"));
        // Only the subject and comment are typed. The test expects the backend to also receive the
        // logged-in driver's email and full name.
        assertEquals(EMAIL, sent.get("appUserEmail"));
        assertEquals("Sam Rivera", sent.get("appUserName"));
    }

    @Test
    public void contactAdminRefusesAMissingSubjectOrComment() {
        logIn();
        open("Contact admin");
        driver.click("Submit");
        assertEquals("Please enter a subject", ShadowToast.getTextOfLatestToast());
        ((EditText) driver.current().findViewById(R.id.subject)).setText("Late pickup");
        driver.click("Submit");
        // Each missing field is refused with its own toast, the subject first.
        assertEquals("Please enter a comment", ShadowToast.getTextOfLatestToast());
        driver.run(2000);
        // Two seconds on, the backend holds no message, so neither refused submit reached it.
        assertTrue(backend.contactMessages().isEmpty());
    }

    @Test
    public void profileShowsTheFieldsAndSavesEditsWithANewPicture() throws Exception {
        logIn();
        ResolveInfo camera = new ResolveInfo();
        camera.activityInfo = new ActivityInfo();
        camera.activityInfo.packageName = "com.example.camera";
        camera.activityInfo.name = "com.example.camera.Capture";
        // Robolectric's package manager resolves no activities by default, so a camera activity is
        // registered for the app's capture request to resolve.
        shadowOf(driver.app.getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);
        open("Profile"); // the page's settings leave the email out of it
        Spinner vehicle = driver.waitFor("the profile form", () -> driver.current().findViewById(R.id.vehicle_type_spinner));
        // The vehicle spinner fills after the form appears, so its selection is awaited before the
        // other fields are read.
        driver.waitFor("the driver's vehicle", () -> "Motorbike".equals(vehicle.getSelectedItem()));
        assertEquals("Sam", text(R.id.f_name));
        assertEquals("REG 4821", text(R.id.reg_num));
        assertEquals("New York", text(R.id.city));
        assertEquals("United States", ((Spinner) driver.current().findViewById(R.id.cspinner)).getSelectedItem());
        assertTrue(((RadioButton) driver.current().findViewById(R.id.rd1)).isChecked());
        // The passport section must stay hidden for this driver.
        assertFalse(shown(R.id.passport_ll));
        ((EditText) driver.current().findViewById(R.id.city)).setText("Boston");
        tap(R.id.profile_pic);
        driver.click("Take a photo");
        // The capture request's EXTRA_OUTPUT is a content Uri the app created, and the JPEG is
        // written through the app's content resolver.
        Uri photo = driver.outside.get(driver.outside.size() - 1).getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // Written as the camera app does; left open, as closing it needs java.io opened to Robolectric.
        driver.app.getContentResolver().openOutputStream(photo).write(jpeg());
        driver.answer(MediaStore.ACTION_IMAGE_CAPTURE, Activity.RESULT_OK, null);
        driver.click("Save");
        driver.waitFor("the saved profile", () -> "Your profile has been updated".equals(ShadowToast.getTextOfLatestToast()));
        Map<String, String> stored = backend.driver(EMAIL);
        assertEquals("Boston", stored.get("city"));
        assertEquals("veh_bike", stored.get("vehicleTypeId"));
        // The test expects the Motorbike choice stored as veh_bike and the picture path to end in
        // DB1001-profile.jpg.
        assertTrue(stored.get("profilePic").endsWith("DB1001-profile.jpg"));

        tap(R.id.profile_pic);
        driver.click("Choose from gallery");
        File picked = new File(driver.app.getCacheDir(), "beach.jpg");
        Files.write(picked.toPath(), jpeg());
        // The gallery pick is answered with a FileProvider Uri under the app's .provider
        // authority, on ACTION_CHOOSER.
        Uri uri = FileProvider.getUriForFile(driver.app, driver.app.getPackageName() + ".provider", picked);
        driver.answer(Intent.ACTION_CHOOSER, Activity.RESULT_OK, new Intent().setData(uri));
        driver.click("Save");
        // Success is a profilePic value that differs from the one stored by the camera save.
        driver.waitFor("the gallery picture", () -> !backend.driver(EMAIL).get("profilePic").equals(stored.get("profilePic")));
    }

    @Test
    public void profileLeftForANotificationBeforeItsFieldsArrive() {
        HomeActivity home = logIn();
        home.findViewById(R.id.profile_pic).performClick();
        home.getSupportFragmentManager().executePendingTransactions(); // its request is on the way
        // Restarting HomeActivity with fromNotification while the profile request is still out
        // makes the map replace the profile before its fields arrive.
        driver.start(new Intent(driver.app, HomeActivity.class).putExtra("fromNotification", "1"));
        home.getSupportFragmentManager().executePendingTransactions(); // the map replaces it
        driver.run(3000);
        // Three seconds later, after the late reply, HomeActivity must still be the current
        // screen.
        assertTrue(driver.current() instanceof HomeActivity);
    }

    @Test
    public void profileRefusesAnEmptyRequiredField() {
        logIn();
        open("Profile");
        driver.waitFor("the profile form", () -> shown(R.id.profile_parent));
        ((EditText) driver.current().findViewById(R.id.f_name)).setText("");
        driver.click("Save");
        assertEquals("First name is required", ShadowToast.getTextOfLatestToast());
        driver.run(2000);
        // The empty first name is refused with a toast, and two seconds later the backend still
        // holds Sam.
        assertEquals("Sam", backend.driver(EMAIL).get("firstName"));
    }

    @Test
    public void webPagesShowTheConnectPagePrivacyAndTerms() {
        logIn();
        open("Payout account");
        assertEquals("https://api.sample-host.example/cms/connect", loadedPage());
        assertEquals("Payout account", text(R.id.toolbar_tv));
        open("Privacy policy");
        assertEquals("https://api.sample-host.example/cms/privacy", loadedPage());
        open("Terms and conditions");
        assertEquals("https://api.sample-host.example/cms/terms", loadedPage());
        // Each of these rows loads its page into the WebView, and the toolbar title follows the
        // row.
        assertEquals("Terms and conditions", text(R.id.toolbar_tv));
    }

    /** Picks a from date after the to date: both are refused and shown empty again. */
    private void refusedRange() {
        // 15 June is picked as the start and 1 June as the end (months zero-based), so the range
        // runs backwards.
        pickDate(R.id.fromTimeStamp, 2024, 5, 15);
        pickDate(R.id.toTimeStamp, 2024, 5, 1);
        assertNotNull(driver.find("Invalid date"));
        assertEquals("DD/MM/YYYY", text(R.id.fromTimeStamp));
        assertEquals("DD/MM/YYYY", text(R.id.toTimeStamp));
    }

    /**
     * Signs up a driver with a picture and no connect page through the backend, gives them one
     * delivered cash order (ORD1001), and logs in as them.
     */
    private void logInWithoutConnectPage() throws Exception {
        Login login = openLogin();
        // Registration returns the new driver's id.
        String id = new JSONObject(post(jpeg(), "method", "registerDeliveryBoy", "firstName", "Lee", "lastName", "Park",
                "phone", "5550199", "email", "lee@example.com", "password", "secret456", "vehicleTypeId", "veh_bike"))
                .getString("deliveryBoyId");
        for (String step : new String[] {"deliveryboyAcceptOrder", "deliveryboyPickedOrder", "deliveryboyShippedOrder",
            "deliveryboyDeliveredOrderNew"}) {
            // The four steps take ORD1001 through accept, pickup, shipping and delivery for that
            // driver, and each reply must carry status "1".
            assertEquals("1", new JSONObject(post(null, "method", step, "deliveryBoyId", id, "orderId", "ORD1001")).getString("status"));
        }
        ((EditText) login.findViewById(R.id.edtEmail)).setText("lee@example.com");
        ((EditText) login.findViewById(R.id.edtPassword)).setText("secret456");
        login.findViewById(R.id.btnLogin).performClick();
        driver.waitForActivity(HomeActivity.class);
    }

    /** A multipart POST of these fields (and a profilePic part) to the backend, as the app's other screens send. */
    private static String post(byte[] picture, String... fields) throws IOException {
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        // Fields alternate name and value, so an odd count throws ArrayIndexOutOfBoundsException
        // on the missing value.
        for (int i = 0; i < fields.length; i += 2) {
            body.write(("--b\r\nContent-Disposition: form-data; name=\"" + fields[i] + "\"\r\n\r\n" + fields[i + 1] + "\r\n").getBytes(UTF_8));
        }
        if (picture != null) {
            // The picture part is always named profilePic, with filename me.jpg and no
            // Content-Type of its own.
            body.write("--b\r\nContent-Disposition: form-data; name=\"profilePic\"; filename=\"me.jpg\"\r\n\r\n".getBytes(UTF_8));
            body.write(picture);
            body.write("\r\n".getBytes(UTF_8));
        }
        // The closing delimiter --b-- ends the body, and b must match the boundary in the
        // Content-Type header.
        body.write("--b--\r\n".getBytes(UTF_8));
        HttpURLConnection connection = (HttpURLConnection) new URL(Global.DURL).openConnection();
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=b");
        connection.getOutputStream().write(body.toByteArray());
        // Reading the input stream completes the request and blocks until the reply, which is
        // decoded as UTF-8.
        return new String(connection.getInputStream().readAllBytes(), UTF_8);
    }

    private static byte[] jpeg() throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // A 40 by 30 image, all zero pixels, makes a small JPEG that can still be decoded.
        ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "jpg", out);
        return out.toByteArray();
    }

    /** Opens the drawer as a swipe from the edge does, once the menu is built. */
    private ListView openDrawer() {
        HomeActivity home = driver.waitForActivity(HomeActivity.class);
        ListView list = home.findViewById(R.id.drawer_list);
        // Waiting for the adapter makes sure the rows exist before the drawer opens without
        // animation. The 200 ms run then lets it lay out.
        driver.waitFor("the drawer menu", list::getAdapter);
        ((DrawerLayout) home.findViewById(R.id.drawer_layout)).openDrawer(GravityCompat.START, false);
        driver.run(200);
        return list;
    }

    /** Taps the drawer row with this text, scrolling the menu to it first. */
    private void open(String row) {
        ListView list = openDrawer();
        // Selecting the row's index scrolls it into view so its text can be found. A label not in
        // the menu gives index -1.
        list.setSelection(rows().indexOf(row));
        driver.run(200);
        driver.click(row);
        driver.run(500);
    }

    private List<String> rows() {
        ListView list = driver.current().findViewById(R.id.drawer_list);
        List<String> rows = new ArrayList<>();
        // Each drawer item is a Map, and its text entry holds the row label.
        for (int i = 0; i < list.getCount(); i++) rows.add(((Map<?, ?>) list.getItemAtPosition(i)).get("text").toString());
        return rows;
    }

    private void clickCard(String text) {
        View card = driver.waitFor(text, () -> driver.find(text));
        while (!(card instanceof CardView)) card = (View) card.getParent();
        card.performClick();
        driver.run(200);
    }

    private void pickDate(int button, int year, int month, int day) {
        driver.current().findViewById(button).performClick();
        driver.run(100);
        // The newest dialog is taken as the date picker this button just opened.
        DatePickerDialog picker = (DatePickerDialog) driver.dialogs().get(driver.dialogs().size() - 1);
        // Months are zero-based here, so 4 means May and 5 means June.
        picker.updateDate(year, month, day);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        driver.run(100);
    }

    private void tap(int id) {
        driver.current().findViewById(id).performClick();
        driver.run(200);
    }

    private void select(int position) {
        ((Spinner) driver.current().findViewById(R.id.spinner)).setSelection(position);
        driver.run(200);
    }

    private RecyclerView recycler() {
        return driver.current().findViewById(R.id.recycler_view);
    }

    private int rowCount() {
        RecyclerView list = recycler();
        // Returns 0 when the list or its adapter is not there yet, so a row-count wait keeps
        // waiting instead of failing.
        return list == null || list.getAdapter() == null ? 0 : list.getAdapter().getItemCount();
    }

    private String loadedPage() {
        // The shadow WebView records the last URL it was asked to load, and that URL is compared.
        return shadowOf((WebView) driver.current().findViewById(R.id.webview)).getLastLoadedUrl();
    }

    private boolean shown(int id) {
        View view = driver.current().findViewById(id);
        // A view missing from the current screen counts as not shown.
        return view != null && view.isShown();
    }

    private String text(int id) {
        return ((TextView) driver.current().findViewById(id)).getText().toString();
    }
}
