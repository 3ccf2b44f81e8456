package android.deliveryboy.com;

import android.deliveryboy.com.activity.HomeActivity;
import android.deliveryboy.com.activity.Login;
import android.deliveryboy.com.utils.Global;
import android.widget.EditText;

import androidx.core.content.FileProvider;

import java.lang.reflect.Field;
import java.util.Map;

import org.junit.Before;
import org.junit.runner.RunWith;

import stubs.backend.StubBackend;

/**
 * Base of the app's tests: the stand-in backend with its seed state, and the app driven from its
 * launcher as a driver would use it.
 */
@RunWith(AppTestRunner.class)
public abstract class AppTest {

    public static final String EMAIL = "driver@example.com";
    public static final String PASSWORD = "secret123";
    /** Backend addresses for failures: no server listens on the first, the second is a web page, not JSON. */
    public static final String UNREACHABLE = "https://api.sample-host.example:1/webservices/Demanddelivery.php";
    public static final String NOT_JSON = "https://api.sample-host.example/cms/privacy";
    public static final String SERVER_ERROR = "Internet connectivity is not available";

    protected StubBackend backend;
    protected AppDriver driver;

    @Before
    public void startApp() throws ReflectiveOperationException {
        backend = StubBackend.start();
        backend.reset();
        Global.clearAll();
        // A new process would start without the file provider's folders of the previous test.
        Field folders = FileProvider.class.getDeclaredField("sCache");
        folders.setAccessible(true);
        ((Map<?, ?>) folders.get(null)).clear();
        driver = new AppDriver();
    }

    /** Opens the app from the launcher, with no saved login, and waits for the Login screen. */
    protected Login openLogin() {
        driver.launch();
        return driver.waitForActivity(Login.class);
    }

    /** Logs in from the Login screen and waits for Home. */
    protected HomeActivity logIn() {
        Login login = openLogin();
        ((EditText) login.findViewById(R.id.edtEmail)).setText(EMAIL);
        ((EditText) login.findViewById(R.id.edtPassword)).setText(PASSWORD);
        login.findViewById(R.id.btnLogin).performClick();
        return driver.waitForActivity(HomeActivity.class);
    }
}
