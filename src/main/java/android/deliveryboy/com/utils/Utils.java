/*
 * Small static helpers for screens: a short toast, hiding the soft keyboard from whichever view
 * holds focus, formatting a date with a given pattern and locale, and the device's default locale.
 */
package android.deliveryboy.com.utils;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class Utils {

    public static void showToast(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    public static void hideSoftKeyboard(Activity activity) {
        // With no activity, or no focused view, there is no window token to hide the keyboard
        // from, so the method returns early.
        View focus = activity == null ? null : activity.getCurrentFocus();
        if (focus == null) return;
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) imm.hideSoftInputFromWindow(focus.getWindowToken(), 0);
    }

    public static String simpleDateFormatUtil(String pattern, Locale locale, Date date) {
        // A new formatter is built on each call because SimpleDateFormat keeps state while it
        // formats.
        return new SimpleDateFormat(pattern, locale).format(date);
    }

    public static Locale localGetDefault() {
        return Locale.getDefault();
    }
}
