/*
 * Activity that lets a delivery boy request a password reset by email. onCreate colours the status
 * bar and toolbar from Global settings and makes the back icon finish the screen. If a connection
 * is available, it also styles the reset button and binds it to ForgotPass by method name through
 * AQuery. ForgotPass checks the email, shows the progress dialog and posts
 * "forgotDeliveryBoyPassword". A parsed reply goes to ForgotPassWebservice, which closes the
 * dialog and, on status "1", shows the message, opens HomeActivity and finishes.
 */
package android.deliveryboy.com.fragments;

import android.app.Dialog;
import android.content.Intent;
import android.deliveryboy.com.R;
import android.deliveryboy.com.activity.HomeActivity;
import android.deliveryboy.com.utils.ApiCallback;
import android.deliveryboy.com.utils.DProgressDialog;
import android.deliveryboy.com.utils.Global;
import android.deliveryboy.com.utils.InternetConnection;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.androidquery.AQuery;
import com.bumptech.glide.Glide;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class ForgotPassword extends AppCompatActivity {
    Dialog dialog;

    /**
     * Created only when the connection check passes; ForgotPass reads the email field through it.
     */
    AQuery aQuery;
    Toolbar toolbar;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.forgot_password);
        // setStatusBarColor takes effect only when the window draws system bar backgrounds, so
        // this flag is set first.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        getWindow().setStatusBarColor(Global.darker(Global.ToolbarBGColor, 0.7f));
        // Built here but shown only when a valid email is submitted.
        dialog = DProgressDialog.progressDialog(ForgotPassword.this, Global.loaderMsg);
        toolbar = findViewById(R.id.toolbar);
        try {
            ((TextView) toolbar.findViewById(R.id.toolbar_tv)).setText(Global.pageLanguageSetting.optString("forgot_password_mcom"));

        } catch (Exception e) {
            e.printStackTrace();
        }
        ((TextView) toolbar.findViewById(R.id.toolbar_tv)).setTextColor(Global.ToolbartextColor);
        toolbar.setBackgroundColor(Global.ToolbarBGColor);
        ImageView back = toolbar.findViewById(R.id.actionBarImage);
        back.setVisibility(View.VISIBLE);
        Glide.with(this).load(Global.ToolbarBackNavIcon).into(back);
        back.setOnClickListener((view) -> {
            ForgotPassword.this.finish();
        });


        // When offline at launch, the reset button is never bound, so the screen can only be left
        // via the back icon.
        if (!InternetConnection.isInternetOn(ForgotPassword.this)) {
            Global.showAlertDialogNoInternet(ForgotPassword.this);
        } else {
            aQuery = new AQuery(ForgotPassword.this);
            if (!InternetConnection.isInternetOn(ForgotPassword.this)) {
                Global.showAlertDialogNoInternet(ForgotPassword.this);
            } else {
                aQuery.id(R.id.reset).getButton().setBackgroundColor(Global.firstBtnBgColor);
                aQuery.id(R.id.reset).getButton().setTextColor(Global.firstBtnBgColorTextcolor);
                try {
                    aQuery.id(R.id.reset).getButton().setText(Global.pageLanguageSetting.optString("forum_submit"));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    aQuery.id(R.id.email_id).getEditText().setHint(Global.pageLanguageSetting.optString("Dd_Email"));
                } catch (Exception e) {
                    e.printStackTrace();
                }


                // AQuery invokes the handler method by this name via reflection, so ForgotPass
                // must stay public, take no arguments and keep this exact name.
                aQuery.id(R.id.reset).clicked(ForgotPassword.this, "ForgotPass");
            }
        }
    }


    public void ForgotPass() {
        // The only check is a non-empty value containing "@": "a@b" and even "@" pass, "abc" fails
        // with a toast and no request.
        if ((aQuery.id(R.id.email_id).getText().toString().length() < 1) || !aQuery.id(R.id.email_id).getText().toString().contains("@")) {
            Toast.makeText(this, Global.pageLanguageSetting.optString("Dd_INVALID_EMAIL_PASS_VALID"), Toast.LENGTH_SHORT).show();
        } else {
            dialog.show();

            ApiCallback apiCallback = new ApiCallback<String>() {
                @Override
                public void success(String result) {
                    try {
                        // A body that is not valid JSON is routed to failure, which dismisses the
                        // dialog.
                        JSONObject js = new JSONObject(result);
                        ForgotPassWebservice(js);
                    } catch (Exception e) {
                        e.printStackTrace();
                        failure(result);
                    }

                }

                @Override
                public void failure(String result) {
                    dialog.dismiss();
                    try {
                        // Connection failures are told apart only by the exception name appearing
                        // in the failure text; a null result throws and falls to the catch, which
                        // shows it raw.
                        if (result.contains("ConnectException")) {
                            Global.showAlertDialogNoInternet(ForgotPassword.this);

                        } else {
                            Global.customDialog(ForgotPassword.this, Global.serverError + "\n" + result);
                        }
                    } catch (Exception e) {
                        Global.customDialog(ForgotPassword.this, result);
                    }
                }
            };

            // The email is sent exactly as typed, untrimmed; lat and long come from the stored
            // user location.
            Map<String, String> map = new HashMap<String, String>();
            map.put("method", "forgotDeliveryBoyPassword");
            map.put("appId", Global.appId);
            map.put("pageId", Global.pageIdentifire);
            map.put("email", aQuery.id(R.id.email_id).getText().toString());
            map.put("lat", Global.userLatitude);
            map.put("long", Global.userLongitude);
            map.put("lang", Global.lang);

            HashMap<String, String> hashMap = new HashMap<>();
            try {
                for (String key : map.keySet()) {
                    String value = map.get(key);
                    hashMap.put(key, new String(value.getBytes(), StandardCharsets.ISO_8859_1));
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
            // The request is sent with map.
            Global.makeHTTPRequest(Global.DURL, map, ForgotPassword.this, apiCallback);
        }

    }

    public void ForgotPassWebservice(JSONObject json) {
        // Dismissed first so the dialog closes on every branch below.
        dialog.dismiss();
        if (json != null) {
            try {


                if (json.optString("status").equals("1")) {
                    // The value is discarded, but the call throws when "data" is absent or not an
                    // object; the catch then only prints, so neither the message nor the
                    // navigation happens.
                    json.getJSONObject("data");
                    Global.customDialog(ForgotPassword.this, json.optString("msg"));

                    Intent in = new Intent(ForgotPassword.this, HomeActivity.class);
                    // HomeActivity receives "fromNotification" = "0"; finish removes this screen
                    // so back does not return to it.
                    in.putExtra("fromNotification", "0");
                    startActivity(in);
                    finish();

                } else {
                    Global.customDialog(ForgotPassword.this, json.optString("msg"));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        } else {
            // Shown when a null reply is passed in.
            Global.customDialog(ForgotPassword.this, Global.serverError);
        }


    }
}
