/*
 * Email and password sign-in screen for delivery users. onCreate styles the screen from shared
 * settings and makes sure a push token is stored. When a token already exists and an earlier login
 * saved credentials, it fills them in and submits automatically. Login validates the input and
 * posts the credentials with device details, and the reply reaches LoginWebservice through an
 * ApiCallback. On success, LoginWebservice copies the returned data into Global, saves the
 * credentials for the next automatic login, opens the home screen and closes this one. The
 * progress dialog made in onCreate is shown by Login and dismissed by either callback path.
 */
package android.deliveryboy.com.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.deliveryboy.com.R;
import android.deliveryboy.com.fragments.ForgotPassword;
import android.deliveryboy.com.testapp.PrefsHelper;
import android.deliveryboy.com.testapp.utils.ExtentionUtilsKt;
import android.deliveryboy.com.utils.ApiCallback;
import android.deliveryboy.com.utils.DProgressDialog;
import android.deliveryboy.com.utils.Global;
import android.deliveryboy.com.utils.InternetConnection;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.androidquery.AQuery;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.google.android.material.textfield.TextInputLayout;
import com.google.firebase.iid.FirebaseInstanceId;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class Login extends AppCompatActivity {


    AQuery aQuery;
    Context mContext;
    LinearLayout ll;
    Toolbar toolbar;
    Dialog dialog;

    public static final String REG_ID = "regId";
    public static final String TAG = "Login Activity";
    GoogleCloudMessaging gcm;
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.login);
        mContext = this;

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        getWindow().setStatusBarColor(Global.darker(Global.ToolbarBGColor, 0.7f));
        ll = (LinearLayout) findViewById(R.id.black);
        ImageView appIcon = findViewById(R.id.appicon);
        // When ExtentionUtilsKt.isTestFlightApp is true, the tf launcher icon is shown; otherwise
        // the scoter drawable is shown.
        if (ExtentionUtilsKt.isTestFlightApp(getApplication())) {
            appIcon.setImageResource(R.drawable.icon_launcher_tf);
        } else {
            appIcon.setImageResource(R.drawable.scoter);
        }

        // The string resource is only a default. optString returns an empty string for a missing
        // key, so the default survives only if the settings lookup throws. The same value later
        // labels the login button.
        String login = getResources().getString(R.string.login);
        try {
            login = Global.pageLanguageSetting.optString("login_food");
            toolbar = (Toolbar) findViewById(R.id.toolbar);
            ((TextView) toolbar.findViewById(R.id.toolbar_tv)).setText(login);
            ((TextView) toolbar.findViewById(R.id.toolbar_tv)).setTextColor(Global.ToolbartextColor);
            toolbar.setBackgroundColor(Global.ToolbarBGColor);

            toolbar.setNavigationOnClickListener(view -> finish()
            );

        } catch (Exception e) {
            e.printStackTrace();
        }



        // Created once here and reused for every login attempt. Login shows it and the callbacks
        // dismiss it.
        dialog = DProgressDialog.progressDialog(this,Global.loaderMsg);


        aQuery = new AQuery(this);

        // When offline, only the no-internet alert appears. Hints, token handling, auto-login and
        // every click handler are skipped.
        if(!InternetConnection.isInternetOn(mContext)){
            Global.showAlertDialogNoInternet(mContext);
        }else {
            try {
                ((TextInputLayout) aQuery.id(R.id.input_layout_email).getView()).setHint(Global.pageLanguageSetting.optString("Dd_Email"));
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                ((TextInputLayout) aQuery.id(R.id.password).getView()).setHint(Global.pageLanguageSetting.optString("DD_Password"));
            } catch (Exception e) {
                e.printStackTrace();
            }


            // Loads any stored push registration id. An empty value starts a background fetch,
            // while a stored one takes the auto-login branch instead.
            Global.deviceToken = Global.getRegistrationId(this);

            if (TextUtils.isEmpty(Global.deviceToken)) {

                new AsyncTask<String, String, String>() {
                    @Override
                    protected String doInBackground(String... params) {
                        try {
                            if (Global.getRegistrationId(Login.this).isEmpty()) {
                                // A blocking token request, which can run here because
                                // doInBackground runs off the main thread.
                                Global.deviceToken = FirebaseInstanceId.getInstance().getToken(getString(R.string.gcm_sender_id), "FCM");
                                if(Global.deviceToken.isEmpty()){
                                    // If the blocking call gave an empty token, this falls back to
                                    // the asynchronous instance id request. Its listener, scoped
                                    // to this activity, stores the token later.
                                    FirebaseInstanceId.getInstance().getInstanceId().addOnSuccessListener(Login.this, instanceIdResult -> {
                                        Global.deviceToken = instanceIdResult.getToken();
                                        Global.storeRegistrationId(Login.this, Global.deviceToken);
                                        Log.e("Device:Token", Global.deviceToken);
                                    });
                                }
                            }
                            Log.i(TAG, "Device Token " + Global.deviceToken);
                            // Whatever was obtained is stored, an empty string included. Any
                            // exception, such as calling isEmpty on a null token, is printed, and
                            // the task still returns an empty string.
                            if (Global.deviceToken.isEmpty()) {
                                Global.storeRegistrationId(Login.this, "");
                            }
                            else
                            {
                                Global.storeRegistrationId(Login.this, Global.deviceToken);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        return "";
                    }
                }.execute();
            }else{

                // Credentials saved by LoginWebservice on an earlier success. Auto-login runs only
                // when the stored email is non-empty, and only on this branch, where a token
                // already exists.
                SharedPreferences prefs = getSharedPreferences("MY_PREFS_NAME", MODE_PRIVATE);
                if (prefs.getString("email", null) != null) {
                    String name = prefs.getString("email", "");
                    String pass = prefs.getString("pass", "");

                    // The black layout becomes visible only when a saved email is found.
                    ll.setVisibility(View.VISIBLE);
                    if (name != null && name.length() > 0) {
                        aQuery.id(R.id.edtEmail).text(name);
                        aQuery.id(R.id.edtPassword).text(pass);
                        Login();
                    }
                }

            }

            String register = getResources().getString(R.string.signup);
            try {
                register = Global.pageLanguageSetting.optString("Create_A_New_Account");
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Every branch opens RegisterNew, including when the app data lookup throws
            // JSONException.
            aQuery.id(R.id.tviSignup).text(" " + register).clicked(view -> {
                    try {

                            if(Global.jsonObject.getJSONObject("appData").optString("reseller").equals("https://reseller.example")){
                                startActivity(new Intent(mContext, RegisterNew.class));
                            }else{
                                startActivity(new Intent(mContext, RegisterNew.class));
                            }
                        } catch (JSONException e) {
                            startActivity(new Intent(mContext, RegisterNew.class));
                    }


            });


            aQuery.id(R.id.tviForgotPassword).text(Global.fPass).clicked(view -> {
                    Global.hideKeyBoard(findViewById(android.R.id.content), this);
                    startActivity(new Intent(mContext, ForgotPassword.class));
            });





            aQuery.id(R.id.btnLogin).getButton().setBackgroundColor(Global.firstBtnBgColor);
            aQuery.id(R.id.btnLogin).getButton().setTextColor(Global.firstBtnBgColorTextcolor);
            aQuery.id(R.id.btnLogin).getButton().setText(Global.pageLanguageSetting.optString("login_food"));
            // On click, AQuery invokes the public method named Login by reflection, so this string
            // must follow any rename.
            aQuery.id(R.id.btnLogin).text(login).clicked(this, "Login");
        }

    }

    public void Login()
    {

        // Checks stop at the first failure: empty trimmed email, empty trimmed password, an email
        // without @, and then no connection. For example, an email made only of spaces shows the
        // enter-email message. The trim applies only to these checks, and the values sent are
        // untrimmed.
        if (aQuery.id(R.id.edtEmail).getText().toString().trim().length() < 1) {
            try {
                Toast.makeText(mContext,  Global.pageLanguageSetting.optString("DD_Please_Enter_Email_Id"), Toast.LENGTH_SHORT).show();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        else if (aQuery.id(R.id.edtPassword).getText().toString().trim().length() < 1) {
            try {
                Toast.makeText(mContext, Global.pageLanguageSetting.optString("DD_Please_Enter_Pass"), Toast.LENGTH_SHORT).show();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        else if (!aQuery.id(R.id.edtEmail).getText().toString().contains("@")) {
            try {
                Toast.makeText(mContext, Global.pageLanguageSetting.optString("Dd_INVALID_EMAIL_PASS_VALID"), Toast.LENGTH_SHORT).show();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        else if (!InternetConnection.isInternetOn(mContext)) {

            // When offline at submit time, the alert's OK button closes this screen.
            AlertDialog.Builder alert = new AlertDialog.Builder(mContext);
            alert.setTitle(Global.appName);
            alert.setMessage(Global.serverError);
            alert.setPositiveButton(getResources().getString(R.string.ok), (dialog, which) -> {
                finish();
            });
            alert.show();

        }
        else {
            Map<String, String> params = new HashMap<String, String>();

            Global.hideKeyBoard(findViewById(android.R.id.content), Login.this);

            ApiCallback apiCallback = new ApiCallback<String>() {
                @Override
                public void failure(String str) {
                    // Closes the loader before reporting. Text containing ConnectException means
                    // no connection; any other text is shown after the generic server error.
                    dialog.dismiss();
                    try {
                        if (str.contains("ConnectException")) {
                            Global.showAlertDialogNoInternet(getBaseContext());
                        } else {
                            Global.customDialog(getBaseContext(),Global.serverError+"\n"+ str);
                        }
                    }catch (Exception e){
                        Global.customDialog(mContext,str);
                    }
                }


                @Override
                public void success(String str) {
                    try {
                        // A non-JSON reply, or an exception escaping LoginWebservice, goes to
                        // failure with the raw text, which dismisses the dialog again.
                        JSONObject StatusObj = new JSONObject(str);
                        LoginWebservice(StatusObj);

                    } catch (Exception e) {
                        e.printStackTrace();
                        failure(str);
                    }
                }
            };


            // The loader stays up until one of the callbacks dismisses it.
            dialog.show();
            params.put("method", "deliveryBoyLogin");
            params.put("appId", Global.appId);
            params.put("pageId", Global.pageIdentifire);
            params.put("lat", Global.userLatitude);
            params.put("long", Global.userLongitude);
            params.put("email", aQuery.id(R.id.edtEmail).getText().toString());

            params.put("password", aQuery.id(R.id.edtPassword).getText().toString());
            params.put("deviceType", "android");
            params.put("deviceToken", Global.deviceToken);
            params.put("deviceName", Global.getDeviceName());
            // Device identity is sent with the credentials: the push token, the device name and
            // the Android secure id.
            params.put("deviceId", Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID));
            params.put("lang", Global.lang);
            params.put("checkLogin", "0");

            Map<String, String> mapUTFEncoded = new HashMap<String, String>();
            try {
                for (String key : params.keySet()) {
                    String value = params.get(key);

                    mapUTFEncoded.put(key,new String(value.getBytes(), StandardCharsets.ISO_8859_1));

                }
            }catch (Exception e){
                e.printStackTrace();
            }

            // Log the request without the password
            Map<String, String> logParams = new HashMap<String, String>(params);
            // Masks the password in a copy used only for the log line. params, which is the map
            // actually sent, keeps the real password.
            logParams.put("password", "***");
            Log.i("Login param : ",""+logParams.toString());

            Global.makeHTTPRequest(Global.DURL, params, Login.this, apiCallback);


        }
    }

    public void LoginWebservice(JSONObject response)
    {
        dialog.dismiss();
        if (response != null) {
            try {

                if (response.optString("status").equals("1")) {

                    // Every field of data is copied into Global.loginResponseMap as a string,
                    // overwriting same-named keys from earlier logins. A reply without data
                    // throws, and the exception is only printed, so nothing is shown.
                    JSONObject login_data = response.getJSONObject("data");
                    Iterator<?> keys = login_data.keys();

                    while (keys.hasNext()) {
                        String key = (String) keys.next();
                        String value = login_data.optString(key);
                        Global.loginResponseMap.put(key, value);

                    }

                    // Saved under MY_PREFS_NAME so that onCreate can fill the form and log in
                    // automatically next time.
                    SharedPreferences.Editor editor = getSharedPreferences("MY_PREFS_NAME", MODE_PRIVATE).edit();
                    editor.putString("email", aQuery.id(R.id.edtEmail).getText().toString());
                    editor.putString("pass", aQuery.id(R.id.edtPassword).getText().toString());
                    editor.apply();
                    // Read from the copied login data. ChangePassword sends this value as
                    // deliveryBoyId.
                    Global.deliveryBoyId =  Global.loginResponseMap.get("deliveryBoyId");
                    Intent i = new Intent(mContext, HomeActivity.class);
                    i.putExtra("fromNotification","0");
                    startActivity(i);

                    aQuery.id(R.id.edtEmail).text("");
                    aQuery.id(R.id.edtPassword).text("");
                    new PrefsHelper(this).savePref("appid",Global.appId);
                    // Finishing takes the login screen off the back stack, so pressing back on the
                    // home screen does not return here.
                    finish();
                }
                else {
                    // Any status other than the string 1 shows the server message and leaves the
                    // fields filled.
                    Global.customDialog(mContext, response.optString("msg"));
                }

            } catch (Exception e) {
                e.printStackTrace();

            }
        }else {
            Global.customDialog(mContext, Global.serverError+" :"+response);

        }
    }

}
