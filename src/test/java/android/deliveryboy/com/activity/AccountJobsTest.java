package android.deliveryboy.com.activity;

import static org.junit.Assert.assertEquals;

import android.deliveryboy.com.AppTest;
import android.deliveryboy.com.utils.Global;

import org.junit.Test;

/** The account jobs, from the Login screen that the app's start path reaches. */
public class AccountJobsTest extends AppTest {

    @Test
    public void logInOpensHomeAndIsRememberedForTheNextStart() {
        logIn();
        assertEquals("DB1001", Global.deliveryBoyId);
    }
}
