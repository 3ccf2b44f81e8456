/*
 * Holds the app's mutable static state: configuration, the signed-in driver's session and
 * position, and the order in hand. It also provides helpers for HTTP, dialogs, colours, images and
 * file paths. makeHTTPRequest encodes and sends its form on a shared thread pool and posts the
 * answer back through a main-looper Handler; updateLocation builds its request from the session
 * fields. clearAll resets the session and order fields but keeps the configuration, and the three
 * path helpers share one media-store query.
 */
package android.deliveryboy.com.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.deliveryboy.com.R;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.google.android.gms.common.api.GoogleApiClient;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.commons.io.IOUtils;
import org.json.JSONObject;

/**
 * The app's shared state and helpers. The fields are plain, non-final and start non-null, because
 * Kotlin code assigns nullable values to them and reads them without checks.
 */
public class Global {

    // App configuration: manifest (ManifestApiCallback) and getPages (SplashActivity).
    public static JSONObject jsonObject = new JSONObject();
    public static String URL = "";
    public static String DURL = "";
    public static String appId = "";
    public static String prevVersion = "";
    public static String pageIdentifire = "";
    public static String currencyFormat = "";
    public static HashMap<String, String> pageResponseMap = new HashMap<>();
    public static JSONObject pageLanguageSetting = new JSONObject();
    public static JSONObject pageStyleAndNavigation = new JSONObject();
    public static String appName = "";
    public static String lang = "";
    public static String serverError = "";
    /**
     * Label of the positive button in customDialog and showAlertDialogInfo; it can be reassigned
     * because it is not final.
     */
    public static String OK = "OK";
    public static String registerFoodcourt = "";
    public static String fPass = "";
    public static String ddOrderDetail = "";
    public static String loaderMsg = "";
    public static String mapkey = "";
    public static String privacyContent = "";
    public static String tncContent = "";
    public static String units = "";
    public static String publishKey = "";
    public static String subscribeKey = "";
    public static String ToolbarBackNavIcon = "";
    /**
     * Opaque ARGB defaults (alpha FF) for toolbar and button colours, used until another value is
     * assigned.
     */
    public static int ToolbarBGColor = 0xFFFFB300;
    public static int ToolbartextColor = Color.BLACK;
    public static int ToolbarIconcolor = Color.BLACK;
    public static int firstBtnBgColor = 0xFFFFB300;
    public static int firstBtnBgColorTextcolor = Color.BLACK;
    public static int secondBtnBgColor = 0xFFE0E0E0;
    public static int secondBtnBgColorTextcolor = Color.BLACK;

    // Device and session.
    public static String userLatitude = "";
    /**
     * Kept as text and sent unchanged by updateLocation as "lat" and "long"; an empty string is
     * sent as-is.
     */
    public static String userLongitude = "";
    public static String deviceToken = "";
    public static HashMap<String, String> loginResponseMap = new HashMap<>();
    public static String deliveryBoyId = "";
    public static String stripeUrl = "";
    /**
     * Unlike most fields, this one starts null, so readers must expect null until it is assigned.
     */
    public static GPSTracker gps;
    /**
     * Also starts null.
     */
    public static GoogleApiClient mGoogleApiClient;

    // The order in hand, from a push message or an order list.
    public static String notificationMessage = "";
    public static String notificationOrderId = "";
    public static String notificationPrice = "";
    public static String notificationPickupLocation = "";
    public static String notificationDropLocation = "";
    public static String notificationPaymentLabel = "";
    public static String notificationPaymentMethod = "";
    public static String senderName = "";
    public static String senderMobileNumber = "";
    public static String recieverName = "";
    public static String recieverMobileNumber = "";
    public static String distanceToTravel = "";
    public static String orderStatus = "";
    public static String vehicleType = "";
    public static String pubnubChannel = "";
    public static boolean isFromCurr = false;
    public static boolean isFromAdmin = false;

    /**
     * A cached pool starts a new thread when all threads are busy and reuses idle ones, so a slow
     * request never holds up the next one.
     */
    private static final ExecutorService requests = Executors.newCachedThreadPool();

    /**
     * Posts params as form fields (UTF-8) off the main thread and answers on the main thread. A
     * null value is sent empty; a null callback drops the answer.
     */
    public static void makeHTTPRequest(final String url, final Map<String, ?> params, Context context, final ApiCallback<String> callback) {
        // Everything below, encoding included, runs on a pool thread, so the caller returns at
        // once.
        requests.execute(() -> {
            String body = null;
            String error = null;
            try {
                StringBuilder form = new StringBuilder();
                // A null params map throws here; the catch below turns this into failure text, not
                // a crash.
                for (Map.Entry<String, ?> entry : params.entrySet()) {
                    // An '&' goes only between pairs; {a: "1", b: null} gives "a=1&b=", in the
                    // map's iteration order. URLEncoder writes a space as '+'.
                    if (form.length() > 0) form.append('&');
                    Object value = entry.getValue();
                    form.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
                            .append(URLEncoder.encode(value == null ? "" : value.toString(), "UTF-8"));
                }
                HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                // These are the same timeouts the OkHttp client uses: 30 s to connect and 60 s to
                // read.
                connection.setConnectTimeout(30000);
                connection.setReadTimeout(60000);
                // Enabling output makes HttpURLConnection send a POST.
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(form.toString().getBytes(StandardCharsets.UTF_8));
                }
                int code = connection.getResponseCode();
                // Statuses of 400 and above carry their body on the error stream; that stream can
                // be null, and the next line reads null as "".
                InputStream in = code < 400 ? connection.getInputStream() : connection.getErrorStream();
                String text = in == null ? "" : IOUtils.toString(in, StandardCharsets.UTF_8);
                connection.disconnect();
                // A 404 with body "x" becomes the failure text "java.io.IOException: HTTP 404 x",
                // so server errors also arrive as exception text.
                if (code < 400) body = text;
                else error = new IOException("HTTP " + code + " " + text).toString();
            } catch (Exception e) {
                // toString puts the exception's class name first, as in
                // "java.net.ConnectException: ...", which lets callers tell the kind of failure
                // apart.
                error = e.toString();
            }
            // With no callback the request is still sent, but nothing is posted back.
            if (callback == null) return;
            // Copied into final locals so the lambda below can capture them.
            final String answer = body;
            final String failure = error;
            // Posting to the main looper lets callbacks touch views directly.
            new Handler(Looper.getMainLooper()).post(() -> {
                // Success depends only on failure being null; an empty reply body still counts as
                // success.
                if (failure == null) callback.success(answer);
                else callback.failure(failure);
            });
        });
    }

    /**
     * Synchronous GET of url; call it off the main thread. Gives "" when the call fails.
     */
    public static String makeHTTP_GETRequest(String url) {
        // A failed call and an empty reply both give "", so callers cannot tell them apart.
        return OkHttpRequestClient.readMapUrlAPI(url);
    }

    /**
     * Sends the driver's position and availability to the backend; the answer is only logged.
     */
    public static void updateLocation(String availability, String loginLogoutStatus, Context context) {
        // Each value is read from the static fields at call time; before sign-in or a position fix
        // they go out as empty strings.
        HashMap<String, String> params = new HashMap<>();
        params.put("method", "updateDeliveryBoyLocation");
        params.put("appId", appId);
        params.put("pageId", pageIdentifire);
        params.put("deliveryBoyId", deliveryBoyId);
        params.put("lat", userLatitude);
        params.put("long", userLongitude);
        params.put("availibityStatus", availability);
        params.put("loginLogoutStatus", loginLogoutStatus);
        params.put("lang", lang);
        // With DURL still "", the URL constructor throws, and the error only reaches the log
        // below.
        makeHTTPRequest(DURL, params, context, new ApiCallback<String>() {
            @Override
            public void success(String result) {
                // The result is never null here, because makeHTTPRequest turns a missing body into
                // "".
                Log.i("updateLocation", result);
            }

            @Override
            public void failure(String error) {
                Log.e("updateLocation", error);
            }
        });
    }

    /**
     * Forgets the signed-in driver and the order in hand; the app's configuration stays.
     */
    public static void clearAll() {
        // The map is cleared, not replaced, so code still holding this instance sees it empty.
        loginResponseMap.clear();
        deliveryBoyId = "";
        stripeUrl = "";
        notificationMessage = "";
        notificationOrderId = "";
        notificationPrice = "";
        notificationPickupLocation = "";
        notificationDropLocation = "";
        notificationPaymentLabel = "";
        notificationPaymentMethod = "";
        senderName = "";
        senderMobileNumber = "";
        recieverName = "";
        recieverMobileNumber = "";
        distanceToTravel = "";
        orderStatus = "";
        vehicleType = "";
        pubnubChannel = "";
        isFromCurr = false;
        isFromAdmin = false;
    }

    /**
     * Shows message under the app's name with one OK button. A context that cannot show a window
     * lets the exception through, so callers can retry with another one.
     */
    public static void customDialog(Context context, String message) {
        // A null context is skipped silently; other failures reach the caller.
        if (context == null) return;
        // The title is appName and the button label is OK, so both show whatever values the fields
        // hold at that moment.
        new AlertDialog.Builder(context)
                .setTitle(appName)
                .setMessage(message)
                .setPositiveButton(OK, (dialog, which) -> dialog.dismiss())
                .show();
    }

    public static void showAlertDialogNoInternet(Context context) {
        if (context == null) return;
        // optString gives "" for a missing key, which falls back to the built-in string resource.
        String message = pageLanguageSetting.optString("Internet_Connectivity_Is_Not_Available");
        customDialog(context, message.isEmpty() ? context.getString(R.string.error_no_connection) : message);
    }

    /**
     * Shows message with an OK button. cancelable lets Back close it too; finishOnOk closes the
     * activity when OK is pressed.
     */
    public static void showAlertDialogInfo(final Activity activity, String title, String message, boolean cancelable, final boolean finishOnOk) {
        if (activity == null) return;
        new AlertDialog.Builder(activity)
                .setTitle(title)
                .setMessage(message)
                .setCancelable(cancelable)
                .setPositiveButton(OK, (dialog, which) -> {
                    dialog.dismiss();
                    // The dialog is dismissed before the activity finishes, so the dialog is not
                    // left attached to a finished activity.
                    if (finishOnOk) activity.finish();
                })
                .show();
    }

    public static void hideKeyBoard(View view, Context context) {
        if (view == null || context == null) return;
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        // The view's window token identifies which window's keyboard to hide; if the service is
        // unavailable, nothing happens.
        if (imm != null) imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * The text of an asset, or "" when it cannot be read.
     */
    public static String getJSONFromAsset(Context context, String path) {
        // try-with-resources closes the asset stream; a missing asset throws a subclass of
        // IOException and ends in "".
        try (InputStream in = context.getAssets().open(path)) {
            return IOUtils.toString(in, StandardCharsets.UTF_8);
        } catch (IOException e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * Reads "#RRGGBB", "#AARRGGBB", "rgb(r,g,b)" or "rgba(r,g,b,a)" with a from 0 to 1.
     */
    public static int getObjColor(String colour) {
        // A null colour throws here; trimming and lower-casing let " RGB(1,2,3) " and "#FFB300"
        // both parse.
        String text = colour.trim().toLowerCase(Locale.ROOT);
        // Text that does not start with "rgb" goes to Color.parseColor, which also accepts colour
        // names and throws IllegalArgumentException on anything it does not know.
        if (!text.startsWith("rgb")) return Color.parseColor(text);
        // Takes the text between the first '(' and the first ')': "rgba(255, 0, 0, 0.5)" splits
        // into "255", " 0", " 0" and " 0.5".
        String[] parts = text.substring(text.indexOf('(') + 1, text.indexOf(')')).split(",");
        // Alpha 0.5 becomes round(127.5) = 128; with only three parts, alpha is 255.
        int alpha = parts.length > 3 ? Math.round(Float.parseFloat(parts[3].trim()) * 255) : 255;
        // The components are passed as parsed, so they are expected in the 0 to 255 range.
        return Color.argb(alpha, Integer.parseInt(parts[0].trim()), Integer.parseInt(parts[1].trim()),
                Integer.parseInt(parts[2].trim()));
    }

    /**
     * Scales red, green and blue by factor; alpha stays.
     */
    public static int darker(int colour, float factor) {
        // Factor 0.8 turns red 255 into round(204.0) = 204; a factor below 1 darkens the colour.
        return Color.argb(Color.alpha(colour), Math.round(Color.red(colour) * factor),
                Math.round(Color.green(colour) * factor), Math.round(Color.blue(colour) * factor));
    }

    public static String getRegistrationId(Context context) {
        // Gives "" when no token has been stored yet.
        return PreferenceManager.getDefaultSharedPreferences(context).getString("registration_id", "");
    }

    public static void storeRegistrationId(Context context, String token) {
        // apply updates the in-memory value at once and writes to disk in the background.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString("registration_id", token).apply();
    }

    public static String getDeviceName() {
        String maker = Build.MANUFACTURER;
        String model = Build.MODEL;
        // Maker "abc" with model "Z1" gives "abc Z1"; model "abc Z1" already starts with the maker
        // and is used alone.
        String name = model.toLowerCase(Locale.ROOT).startsWith(maker.toLowerCase(Locale.ROOT)) ? model : maker + " " + model;
        // Only the first letter is upper-cased, so "abc Z1" becomes "Abc Z1"; the empty check
        // keeps substring away from "".
        return name.isEmpty() ? name : name.substring(0, 1).toUpperCase(Locale.ROOT) + name.substring(1);
    }

    /**
     * Seconds as whole minutes, rounded up, e.g. "90" gives "2 minutes". Text that is no number
     * comes back unchanged.
     */
    public static String calculateTime(String seconds) {
        double value;
        try {
            // A null string throws here, because only NumberFormatException is caught.
            value = Double.parseDouble(seconds.trim());
        } catch (NumberFormatException e) {
            return seconds;
        }
        // "90" is 1.5 minutes, rounded up to 2; "30" gives 1; "0" and negative values also give 1
        // because of the floor of one minute.
        long minutes = Math.max(1, (long) Math.ceil(value / 60));
        return minutes + (minutes == 1 ? " minute" : " minutes");
    }

    /**
     * The centred square of bitmap.
     */
    public static Bitmap CenterCrop(Bitmap bitmap) {
        int side = Math.min(bitmap.getWidth(), bitmap.getHeight());
        // A 400x300 bitmap gives side 300, offsets (50, 0), and the middle 300x300 square.
        return Bitmap.createBitmap(bitmap, (bitmap.getWidth() - side) / 2, (bitmap.getHeight() - side) / 2, side, side);
    }

    /**
     * Turns bitmap upright by the orientation saved in the EXIF data of the file at imagePath;
     * without readable EXIF data it comes back unchanged.
     */
    public static Bitmap rotateSamsungImage(String imagePath, Bitmap bitmap) {
        int degrees;
        try {
            // A missing orientation tag reads as NORMAL, which means no rotation.
            int orientation = new ExifInterface(imagePath).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            // Only the three plain rotations are handled; mirrored and transposed orientations map
            // to 0.
            degrees = orientation == ExifInterface.ORIENTATION_ROTATE_90 ? 90
                    : orientation == ExifInterface.ORIENTATION_ROTATE_180 ? 180
                    : orientation == ExifInterface.ORIENTATION_ROTATE_270 ? 270 : 0;
        } catch (Exception e) {
            return bitmap;
        }
        // With no rotation, the same bitmap instance is returned, not a copy.
        if (degrees == 0) return bitmap;
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        // The matrix swaps width and height for 90 and 270 degrees; true turns on filtering when
        // the pixels are resampled.
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    /**
     * The file path that the media store keeps for uri, or null.
     */
    public static String getPath(Uri uri, Context context) {
        // Queries uri directly without a selection, so it only works for Uris whose provider
        // exposes the "_data" column.
        return dataColumn(context, uri, null, null);
    }

    /**
     * Resolves document Uris (storage, downloads, media) and plain content or file Uris to a
     * path, or null.
     */
    public static String getPathnew(Uri uri, Context context) {
        if (uri == null || context == null) return null;
        // Document Uris hold a provider-specific id that must be mapped to a storage path or
        // media-store row before a path can be read.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && DocumentsContract.isDocumentUri(context, uri)) {
            String id = DocumentsContract.getDocumentId(uri);
            // The id "primary:DCIM/a.jpg" splits into "primary" and "DCIM/a.jpg".
            String[] split = id.split(":");
            // String.valueOf turns a null authority into "null", which ends up in default instead
            // of throwing in the switch.
            switch (String.valueOf(uri.getAuthority())) {
                case "com.android.externalstorage.documents":
                    // Only the primary volume is resolved: "primary:Download/a.pdf" becomes the
                    // external storage directory plus "/Download/a.pdf"; other volumes give null.
                    return "primary".equalsIgnoreCase(split[0]) && split.length > 1
                            ? Environment.getExternalStorageDirectory() + "/" + split[1] : null;
                case "com.android.providers.downloads.documents":
                    // A "raw:" id already holds the path: "raw:/storage/x.pdf" gives
                    // "/storage/x.pdf".
                    if (id.startsWith("raw:")) return id.substring(4);
                    try {
                        // A numeric id is appended as a row id to the public downloads Uri; a
                        // non-numeric id fails to parse and gives null.
                        return dataColumn(context, ContentUris.withAppendedId(
                                Uri.parse("content://downloads/public_downloads"), Long.parseLong(id)), null, null);
                    } catch (NumberFormatException e) {
                        return null;
                    }
                case "com.android.providers.media.documents":
                    // The prefix picks the table: "image:42" queries Images with _id = 42, and an
                    // unknown prefix uses the Files table.
                    Uri content = "image".equals(split[0]) ? MediaStore.Images.Media.EXTERNAL_CONTENT_URI
                            : "video".equals(split[0]) ? MediaStore.Video.Media.EXTERNAL_CONTENT_URI
                            : "audio".equals(split[0]) ? MediaStore.Audio.Media.EXTERNAL_CONTENT_URI
                            : MediaStore.Files.getContentUri("external");
                    return split.length > 1 ? dataColumn(context, content, "_id=?", new String[]{split[1]}) : null;
                default:
                    return null;
            }
        }
        // File Uris already hold the path; every other Uri goes through the "_data" query.
        if ("file".equalsIgnoreCase(uri.getScheme())) return uri.getPath();
        return dataColumn(context, uri, null, null);
    }

    /**
     * A file Uri's path; other Uris are copied into the cache folder and that copy's path is
     * given, or null when the content cannot be read.
     */
    public static String getPathFile(Context context, Uri uri) {
        if (uri == null || context == null) return null;
        if ("file".equalsIgnoreCase(uri.getScheme())) return uri.getPath();
        // The time-based name is used when the provider gives no display name.
        String name = "picked_" + System.currentTimeMillis();
        try (Cursor cursor = context.getContentResolver().query(uri, new String[]{OpenableColumns.DISPLAY_NAME}, null, null, null)) {
            if (cursor != null && cursor.moveToFirst() && cursor.getString(0) != null) name = cursor.getString(0);
        } catch (Exception ignored) {
        }
        // getName strips any directory parts, so the copy stays directly in the cache folder; a
        // later pick with the same display name overwrites it.
        File copy = new File(context.getCacheDir(), new File(name).getName());
        try (InputStream in = context.getContentResolver().openInputStream(uri);
             OutputStream out = new FileOutputStream(copy)) {
            // A provider that yields no stream gives null.
            if (in == null) return null;
            IOUtils.copy(in, out);
            return copy.getAbsolutePath();
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Shared by getPath and getPathnew: reads the "_data" column of the first matching row, and
     * any exception, such as a missing column or a denied query, gives null.
     */
    private static String dataColumn(Context context, Uri uri, String selection, String[] args) {
        if (uri == null || context == null) return null;
        try (Cursor cursor = context.getContentResolver().query(uri, new String[]{"_data"}, selection, args, null)) {
            return cursor != null && cursor.moveToFirst() ? cursor.getString(0) : null;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Folder for captured media: the app's external files folder, else its internal one; both
     * are shared through the FileProvider.
     */
    public static File getStorageDirectory(Context context) {
        // A null context falls back to DeliveryBoyApplication.mInstance.
        Context ctx = context != null ? context : DeliveryBoyApplication.mInstance;
        File dir = ctx.getExternalFilesDir(null);
        // getExternalFilesDir gives null when external storage is unavailable, so internal storage
        // is used.
        return dir != null ? dir : ctx.getFilesDir();
    }

    /**
     * Reads the whole file into memory and throws instead of returning an empty array.
     */
    public static byte[] fullyReadFileToBytes(String path) throws IOException {
        try (InputStream in = new FileInputStream(path)) {
            return IOUtils.toByteArray(in);
        }
    }

    public static Locale localGetDefault() {
        return Utils.localGetDefault();
    }
}
