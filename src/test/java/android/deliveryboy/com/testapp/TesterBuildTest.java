/*
 * Robolectric tests of the tester build, run against the tester manifest, where the start screen
 * leads to an e-mail form that finds an owner's apps. Each test begins with no saved manifest
 * file, so any file read later must have been written during that test. findApps reuses the form
 * when it is already showing and launches the app otherwise. installedAppStartsAtLogin then
 * follows the chosen app through a second splash to Login and checks that the intent, the global
 * app id and the saved file all name that app.
 */
package android.deliveryboy.com.testapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.deliveryboy.com.AppTest;
import android.deliveryboy.com.R;
import android.deliveryboy.com.SplashActivity;
import android.deliveryboy.com.SplashTFActivity;
import android.deliveryboy.com.activity.Login;
import android.deliveryboy.com.testapp.ui.userAppList.TestAppActivity;
import android.deliveryboy.com.testapp.ui.userAppList.UserAppListActivity;
import android.deliveryboy.com.utils.Global;
import android.widget.EditText;

import java.io.File;
import java.nio.file.Files;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/** The tester build: its splash, finding an owner's apps by e-mail, picking one, installing it. */
@Config(manifest = "tester/AndroidManifest.xml")
public class TesterBuildTest extends AppTest {

    /** Where the splash screen saves the downloaded manifest (a fixed path in the app). */
    private File savedManifest;

    @Before
    public void forgetSavedManifest() {
        // The path is built from the package name of the running app, so it stays right for
        // whichever application id the tester manifest gives.
        savedManifest = new File("/data/data/" + driver.app.getPackageName() + "/files/files/manifast.json");
        // Deleting first means a leftover manifest from an earlier test cannot make the final file
        // check pass.
        savedManifest.delete();
    }

    @Test
    public void testerStartShowsItsSplashThenTheEmailForm() {
        driver.launch();
        // The tester splash must come before the e-mail form; waiting for it on its own catches a
        // launch that skips it.
        driver.waitForActivity(SplashTFActivity.class);
        driver.waitForActivity(TestAppActivity.class);
        assertTrue(driver.describe(), driver.find("Get my apps") != null);
    }

    @Test
    public void findAppsByEmailAnswersEmptyAndUnknownAndListsSeveral() {
        // An empty address gives a toast and leaves the form current, so the next findApps call
        // types into the same screen without relaunching.
        findApps("");
        driver.waitFor("empty e-mail toast", () -> "Please enter valid email ID".equals(ShadowToast.getTextOfLatestToast()));
        findApps("nobody@example.com");
        driver.waitFor("no-app toast", () -> "No app found".equals(ShadowToast.getTextOfLatestToast()));
        // An owner with several apps goes to the list, unlike owner.one in the next test, whose
        // single app is installed straight away.
        findApps("owner.many@example.com");
        driver.waitForActivity(UserAppListActivity.class);
        driver.waitFor("both apps", () -> driver.find("City Couriers") != null && driver.find("Free Riders") != null);
    }

    @Test
    public void ownerWithOneAppInstallsItAndItStartsAtLogin() throws Exception {
        findApps("owner.one@example.com");
        installedAppStartsAtLogin("delivery-stub-app");
    }

    @Test
    public void pickedAppFromTheListIsInstalledOrUpgraded() throws Exception {
        findApps("owner.many@example.com");
        driver.waitForActivity(UserAppListActivity.class);
        driver.click("Upgrade");
        // Upgrade leaves the app, so the check is on the first intent recorded as sent outside
        // rather than on a new activity.
        Intent browser = driver.outside.get(0);
        assertEquals("https://builder.example/user/app/upgrade-app/delivery-free-app", browser.getDataString());
        driver.click("Test App");
        installedAppStartsAtLogin("delivery-city-app");
    }

    private void findApps(String email) {
        // Relaunching only when the form is not current lets one test chain several searches and
        // read the toast each one leaves.
        if (!(driver.current() instanceof TestAppActivity)) {
            driver.launch();
            driver.waitForActivity(TestAppActivity.class);
        }
        ((EditText) driver.current().findViewById(R.id.etEmail)).setText(email);
        driver.click("Get my apps");
    }

    /** The app's manifest is fetched and saved, and the splash starts again for that app and goes on to Login. */
    private void installedAppStartsAtLogin(String appId) throws Exception {
        Intent splash = driver.waitForActivity(SplashActivity.class).getIntent();
        // The second splash is told by these extras that it came from the tester flow and which
        // app to load.
        assertTrue(splash.getBooleanExtra("isFromTestFlight", false));
        assertEquals(appId, splash.getStringExtra("appId"));
        driver.waitForActivity(Login.class);
        // Global.appId is static, and it must already hold the chosen app by the time Login
        // appears.
        assertEquals(appId, Global.appId);
        String saved = new String(Files.readAllBytes(savedManifest.toPath()), "UTF-8");
        // The saved JSON keeps the id under appData, which shows the file belongs to this app and
        // not to another one.
        assertEquals(appId, new JSONObject(saved).getJSONObject("appData").getString("appId"));
    }
}
