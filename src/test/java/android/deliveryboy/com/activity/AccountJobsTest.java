/*
 * End-to-end tests of the account features: log in and its checks, the location checks at start,
 * sign-up, password reset and change, and log out. Each test drives the app through AppDriver from
 * its launcher against the backend. Each then checks what the screen shows and what the backend
 * stored for the driver. Helpers fill fields found by their hint, tap views that only listen to
 * touches, open drawer items and relaunch as a new process. Another helper hands back picture Uris
 * served by a small content provider. Some tests point Global.DURL at failing addresses and set it
 * back before the attempt that must succeed.
 */
package android.deliveryboy.com.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.deliveryboy.com.AppTest;
import android.deliveryboy.com.R;
import android.deliveryboy.com.fragments.ForgotPassword;
import android.deliveryboy.com.utils.Global;
import android.location.LocationManager;
import android.net.Uri;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.material.textfield.TextInputLayout;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

/** The account jobs, from the Login screen that the app's start path reaches. */
public class AccountJobsTest extends AppTest {

    @Test
    public void logInOpensHomeAndIsRememberedForTheNextStart() {
        Login login = openLogin();
        assertNotNull("the labels of the backend's language settings", driver.find(" Create a new account"));
        submit(login, EMAIL, PASSWORD);
        driver.waitForActivity(HomeActivity.class);
        // The backend's record holds loginLogoutStatus 1 after this login, and 0 after log out in
        // logOutFromTheDrawerClearsTheSavedLogin.
        assertEquals("1", backend.driver(EMAIL).get("loginLogoutStatus"));
        // relaunchUntil clears Global first, so Home and the driver id below are reached again
        // only through state saved on the device.
        Set<Class<?>> shown = relaunchUntil(HomeActivity.class);
        assertFalse("the saved login skips the Login screen", shown.contains(Login.class));
        assertEquals("DB1001", Global.deliveryBoyId);
    }

    @Test
    public void loginRefusesAnEmptyOrInvalidEmailOrPassword() {
        Login login = openLogin();
        // The checks run in order: an empty email first, then a password of only a space, which
        // counts as empty, then an email without an at sign; the latest toast names the check that
        // failed.
        submit(login, "", PASSWORD);
        assertEquals("Please enter your email", ShadowToast.getTextOfLatestToast());
        submit(login, EMAIL, " ");
        assertEquals("Please enter the password", ShadowToast.getTextOfLatestToast());
        submit(login, "driver.example.com", PASSWORD);
        assertEquals("Please enter a valid email", ShadowToast.getTextOfLatestToast());
        // A wrong password passes the local checks and is refused by the backend. The extra second
        // shows that the app stays on Login and does not move on late.
        submit(login, EMAIL, "wrong-one");
        driver.waitFor("the refusal", () -> driver.find("Invalid email or password"));
        driver.run(1000);
        assertTrue(driver.current() instanceof Login);

        // an unreachable backend is told as no connection
        Global.DURL = UNREACHABLE;
        submit(login, EMAIL, PASSWORD);
        driver.waitFor("no connection", () -> driver.find("Internet connectivity is not available"));
        assertTrue(driver.current() instanceof Login);

        // a reply that is not JSON is told as a server error
        driver.click("OK");
        Global.DURL = NOT_JSON;
        submit(login, EMAIL, PASSWORD);
        // For a reply that is not JSON, the raw page text is shown, so the wait matches the start
        // of its HTML.
        driver.waitForMessage("<h2>Privacy policy");
        assertTrue(driver.current() instanceof Login);
    }

    @Test
    public void startWithLocationOffOpensItsSettingsAndGoesOnOnceItIsOn() {
        LocationManager location = driver.app.getSystemService(LocationManager.class);
        // Location services are off while the permissions granted by AppDriver stay in place. The
        // start path then asks for the location settings screen, which the driver records in
        // outside.
        shadowOf(location).setLocationEnabled(false);
        driver.launch();
        driver.waitFor("the location settings", () -> driver.outside.stream()
                .anyMatch(asked -> Settings.ACTION_LOCATION_SOURCE_SETTINGS.equals(asked.getAction())));
        // The setting is turned on before the answer arrives, as it would be on returning from the
        // settings screen.
        shadowOf(location).setLocationEnabled(true);
        driver.answer(Settings.ACTION_LOCATION_SOURCE_SETTINGS, Activity.RESULT_OK, null);
        driver.waitForActivity(Login.class);
    }

    @Test
    public void startAfterAnEarlierDenialExplainsAndAsksAgainAndACancelledAnswerIsNotAGrant() {
        // Both location permissions are denied and a rationale is due, so the start shows an
        // explanation whose button reads Action.
        shadowOf(driver.app).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        shadowOf(driver.app.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.ACCESS_FINE_LOCATION, true);
        Activity splash = driver.launch();
        driver.click("Action");
        ShadowActivity.PermissionsRequest asked = shadowOf(splash).getLastRequestedPermission();
        assertNotNull("the permission is asked for again", asked);
        // An empty grant array is what a cancelled request delivers. The app must treat it as no
        // grant and ask for the permission to be granted in the settings.
        splash.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[0]);
        driver.waitFor("the request to grant it in the settings", () -> driver.find("Need permission !"));
    }

    @Test
    public void signUpFromLoginStoresTheNewDriverWithPictureAndDocument() throws IOException {
        openLogin();
        driver.click(" Create a new account");
        RegisterNew form = driver.waitForActivity(RegisterNew.class);
        form.findViewById(R.id.profile_pic).performClick();
        // The profile picture comes through a chooser and the document through ACTION_GET_CONTENT.
        // answer replies to the newest recorded intent of that action with the picture Uri.
        driver.click("Choose from gallery");
        driver.answer(Intent.ACTION_CHOOSER, Activity.RESULT_OK, new Intent().setData(picture("face.png")));
        // Each label is the hint of a TextInputLayout, with an asterisk on required fields; type
        // finds the field by that hint.
        String[][] fields = {{"First name*", "Lee"}, {"Last name*", "Park"}, {"Phone number", "5550199"},
            {"Email*", "lee.park@example.com"}, {"Password*", "newpass1"}, {"Confirm password*", "newpass1"},
            {"City", "Boston"}};
        for (String[] field : fields) type(field[0], field[1]);
        driver.click("Vehicle details");
        // The type list opens from its label, and clicking Car goes through the list's item click
        // when it is an AdapterView row.
        driver.click(" Select vehicle type*");
        driver.click("Car");
        type("Vehicle registration id*", "REG 77");
        type("Driver licence number*", "DL 55");
        // The upload area responds to touches rather than clicks, so it is tapped.
        tap(driver.find("Upload documents"));
        driver.answer(Intent.ACTION_GET_CONTENT, Activity.RESULT_OK, new Intent().setData(picture("licence.png")));
        // without the general settings nothing is sent, and the loader goes
        String general = Global.pageResponseMap.remove("generalSetting");
        form.findViewById(R.id.register).performClick();
        // The failure is recognised by the loader having gone and an OK button showing, whatever
        // the message says.
        driver.waitFor("the failure told", () -> !driver.loading() && driver.find("OK") != null);
        driver.click("OK");
        // With the settings cached again, the second press sends the form.
        Global.pageResponseMap.put("generalSetting", general);
        form.findViewById(R.id.register).performClick();
        driver.waitFor("the welcome", () -> driver.find("You are registered and can log in now"));
        driver.click("OK");
        driver.waitForActivity(Login.class);
        // The backend's record holds what the form sent: the car choice as veh_car, a non-empty
        // picture and documents set to 1.
        Map<String, String> stored = backend.driver("lee.park@example.com");
        assertEquals("newpass1", stored.get("password"));
        assertEquals("veh_car", stored.get("vehicleTypeId"));
        assertEquals("Boston", stored.get("city"));
        assertFalse(stored.get("profilePic").isEmpty());
        assertEquals("1", stored.get("documents"));
    }

    @Test
    public void forgotPasswordFromLoginSetsATemporaryPassword() {
        openLogin();
        driver.click("Forgot password");
        ((EditText) driver.waitForActivity(ForgotPassword.class).findViewById(R.id.email_id)).setText(EMAIL);
        // an unreachable backend, or a reply that is not JSON, is told and ends the loader
        String backendUrl = Global.DURL;
        Global.DURL = UNREACHABLE;
        driver.current().findViewById(R.id.reset).performClick();
        driver.waitForMessage(SERVER_ERROR);
        driver.click("OK");
        Global.DURL = NOT_JSON;
        driver.current().findViewById(R.id.reset).performClick();
        driver.waitForMessage("<h2>Privacy policy");
        driver.click("OK");
        Global.DURL = backendUrl;
        driver.current().findViewById(R.id.reset).performClick();
        // The temporary password is read from the backend's record once it differs from the old
        // one, then used to log in.
        String temporary = driver.waitFor("a new password", () -> {
            String stored = backend.driver(EMAIL).get("password");
            return stored.equals(PASSWORD) ? null : stored;
        });
        submit(driver.waitForActivity(Login.class), EMAIL, temporary);
        driver.waitForActivity(HomeActivity.class);
    }

    @Test
    public void changePasswordFromTheProfilesPasswordRow() {
        HomeActivity home = logIn();
        openDrawerItem(home, "Profile");
        // The row may not be showing right after the drawer item is clicked, so the test waits for
        // it before clicking the view inside.
        driver.waitFor("the password row", () -> home.findViewById(R.id.password_ll).isShown());
        home.findViewById(R.id.password).performClick();
        ChangePassword screen = driver.waitForActivity(ChangePassword.class);
        ((EditText) screen.findViewById(R.id.cur_pass)).setText(PASSWORD);
        ((EditText) screen.findViewById(R.id.new_pass)).setText("fresh456");
        ((EditText) screen.findViewById(R.id.conf_pass)).setText("fresh456");
        // a reply that is not JSON is told
        String backendUrl = Global.DURL;
        Global.DURL = NOT_JSON;
        screen.findViewById(R.id.submit_change).performClick();
        driver.waitForMessage("<h2>Privacy policy");
        driver.click("OK");
        Global.DURL = backendUrl;
        screen.findViewById(R.id.submit_change).performClick();
        driver.waitFor("the confirmation", () -> driver.find("Your password has been changed"));
        assertEquals("fresh456", backend.driver(EMAIL).get("password"));
    }

    @Test
    public void logOutFromTheDrawerClearsTheSavedLogin() {
        HomeActivity home = logIn();
        driver.run(3000); // the driver looks at Home a moment first
        openDrawerItem(home, "Logout");
        // Logout asks for confirmation before it goes to the backend.
        driver.click("Yes");
        driver.waitForActivity(Login.class);
        assertEquals("0", backend.driver(EMAIL).get("loginLogoutStatus"));
        // A relaunch after log out must land on Login, which shows that the saved login was
        // cleared.
        relaunchUntil(Login.class);
    }

    /**
     * Fills both fields and presses login, then runs 100 ms so that the toast or the request has
     * started before the caller checks.
     */
    private void submit(Login login, String email, String password) {
        ((EditText) login.findViewById(R.id.edtEmail)).setText(email);
        ((EditText) login.findViewById(R.id.edtPassword)).setText(password);
        login.findViewById(R.id.btnLogin).performClick();
        driver.run(100);
    }

    /** Opens the drawer as a swipe does and taps its item, scrolled into view. */
    private void openDrawerItem(HomeActivity home, String item) {
        ListView menu = home.findViewById(R.id.drawer_list);
        // waitFor returns as soon as getAdapter is non-null, that is, once the menu is filled.
        driver.waitFor("the drawer menu", menu::getAdapter);
        ((DrawerLayout) home.findViewById(R.id.drawer_layout)).openDrawer(GravityCompat.START, false);
        // Drawer rows are maps whose text entry is the label. setSelection scrolls the matching
        // row into view because find only sees shown views.
        for (int i = 0; i < menu.getCount(); i++) {
            if (item.equals(((Map<?, ?>) menu.getItemAtPosition(i)).get("text"))) menu.setSelection(i);
        }
        driver.click(item);
    }

    /** Closes the app and starts it again as a new process would, with the saved preferences; the screens shown. */
    private Set<Class<?>> relaunchUntil(Class<? extends Activity> screen) {
        driver.run(3000); // the driver looks at the screen a moment first
        // Back on the last screen finishes it, and the 100 ms run lets AppDriver close it.
        driver.current().onBackPressed();
        driver.run(100);
        // Clearing Global's static fields drops what a new process would not have; only stored
        // preferences carry over.
        Global.clearAll();
        driver.launch();
        Set<Class<?>> shown = new HashSet<>();
        driver.waitFor(screen.getSimpleName(), () -> {
            // Each poll records the screen on top, so the set holds every activity seen up to and
            // including the target.
            shown.add(driver.current().getClass());
            return screen.isInstance(driver.current());
        });
        return shown;
    }

    private void type(String hint, String text) {
        // Waits until a field with this hint is shown, then sets its text directly, without key
        // events.
        driver.waitFor(hint, () -> field(driver.current().getWindow().getDecorView(), hint)).setText(text);
    }

    /**
     * Depth-first search for a shown TextInputLayout whose hint equals the text, returning its
     * EditText. The children of a layout that is not a match are still searched.
     */
    private static EditText field(View view, String hint) {
        if (view instanceof TextInputLayout && view.isShown() && hint.contentEquals(String.valueOf(((TextInputLayout) view).getHint()))) {
            return ((TextInputLayout) view).getEditText();
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            EditText found = field(((ViewGroup) view).getChildAt(i), hint);
            if (found != null) return found;
        }
        return null;
    }

    /** A finger's tap, for views that listen to touches rather than clicks. */
    private void tap(View view) {
        // A down and an up at the same point make a tap; both events carry time zero.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, 1, 0));
        driver.run(100);
    }

    /**
     * A small PNG as the gallery or file picker hands it back: a content Uri of the picker's provider,
     * whose stream is served directly (closing a provider's file descriptor needs java.io opened to
     * Robolectric on JDK 17).
     */
    private Uri picture(String name) throws IOException {
        File file = new File(driver.app.getCacheDir(), name);
        // The image is an 8 by 8 black PNG written to the cache folder.
        ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "png", file);
        // Registering the provider under the authority picker lets a type lookup on the Uri answer
        // image/png. The content resolver serves the stream straight from the file.
        Robolectric.setupContentProvider(Picker.class, "picker");
        Uri uri = Uri.parse("content://picker/" + name);
        shadowOf(driver.app.getContentResolver()).registerInputStreamSupplier(uri, () -> {
            try {
                return new FileInputStream(file);
            } catch (IOException e) {
                throw new AssertionError(e);
            }
        });
        return uri;
    }

    /** The picker's provider: the type of what it hands out. */
    public static class Picker extends ContentProvider {
        @Override public boolean onCreate() { return true; }
        @Override public String getType(Uri uri) { return "image/png"; }
        /**
         * The query and write methods return null or 0, so no rows or changes ever come from this
         * provider.
         */
        @Override public Cursor query(Uri uri, String[] columns, String where, String[] args, String order) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String where, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String where, String[] args) { return 0; }
    }
}
