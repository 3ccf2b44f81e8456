/*
 * Screen where a signed-in delivery user changes their password. onCreate styles the toolbar and
 * form from shared settings and binds the submit button to Reset. Reset validates the three fields
 * and posts them to the server, and the reply comes back through an ApiCallback to
 * ResetWebservice, which shows the server message. The dialog field is set in Reset and dismissed
 * in ResetWebservice, so the two must run in that order.
 */
package android.deliveryboy.com.activity;

import android.app.Dialog;
import android.deliveryboy.com.R;
import android.deliveryboy.com.utils.ApiCallback;
import android.deliveryboy.com.utils.DProgressDialog;
import android.deliveryboy.com.utils.Global;
import android.deliveryboy.com.utils.InternetConnection;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.androidquery.AQuery;
import com.bumptech.glide.Glide;
import com.google.android.material.textfield.TextInputLayout;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class ChangePassword extends AppCompatActivity {

    Toolbar  toolbar;
    /**
     * Progress dialog created when a request starts and dismissed by ResetWebservice.
     */
    Dialog dialog;
    AQuery aQuery ;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.change_password);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        // The status bar uses the toolbar color darkened by a factor of 0.7.
        getWindow().setStatusBarColor(Global.darker(Global.ToolbarBGColor, 0.7f));
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        TextView toolbar_title=(TextView) toolbar.findViewById(R.id.toolbar_tv);
        toolbar_title.setText(Global.pageLanguageSetting.optString("change_password_food"));
        ((TextView) toolbar.findViewById(R.id.toolbar_tv)).setTextColor(Global.ToolbartextColor);
        toolbar.setBackgroundColor(Global.ToolbarBGColor);
        ImageView actionBarImage=(ImageView) toolbar.findViewById(R.id.actionBarImage);
        actionBarImage.setVisibility(View.VISIBLE);
        Glide.with(this).load(Global.ToolbarBackNavIcon).into(actionBarImage);
        actionBarImage.setOnClickListener(view -> finish()
        );


        aQuery = new AQuery(this);


        // When offline, only a no-internet alert is shown. The submit button is neither styled nor
        // bound, so tapping it does nothing.
        if(!InternetConnection.isInternetOn(this)){
            Global.showAlertDialogNoInternet(this);
        }else {
            aQuery.id(R.id.submit_change).getButton().setBackgroundColor(Global.firstBtnBgColor);
            aQuery.id(R.id.submit_change).getButton().setTextColor(Global.secondBtnBgColorTextcolor);
            aQuery.id(R.id.submit_change).getButton().setText(Global.pageLanguageSetting.optString("forum_submit"));
            ((TextInputLayout) aQuery.id(R.id.cur_pass_t).getView()).setHint(Global.pageLanguageSetting.optString("current_password_mcom"));
            ((TextInputLayout) aQuery.id(R.id.new_pass_t).getView()).setHint(Global.pageLanguageSetting.optString("new_password_mcom"));
            ((TextInputLayout) aQuery.id(R.id.conf_pass_t).getView()).setHint(Global.pageLanguageSetting.optString("Dd_Confirm_Password"));
            // AQuery calls the public method named Reset on this activity by reflection, so
            // renaming Reset means changing this string too.
            aQuery.id(R.id.submit_change).clicked(this, "Reset");
        }


    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        if (item.getItemId() == android.R.id.home) {
            finish();
        }

        return super.onOptionsItemSelected(item);
    }

    public void Reset()
    {

        // Checks run in order and stop at the first failure: current, new and confirm must each be
        // non-empty, and then new and confirm must match exactly. For example, new abc with
        // confirm abd shows the mismatch message and sends nothing. Fields are not trimmed, so a
        // single space counts as input.
        if(aQuery.id(R.id.cur_pass).getText().toString().length() < 1)
        {
            Toast.makeText(ChangePassword.this, Global.pageLanguageSetting.optString("Dd_Please_Enter_Current_Password"), Toast.LENGTH_SHORT).show();
        }
        else if(aQuery.id(R.id.new_pass).getText().toString().length() < 1)
        {
            Toast.makeText(ChangePassword.this, Global.pageLanguageSetting.optString("Dd_Please_Enter_New_Password"), Toast.LENGTH_SHORT).show();
        }
        else if(aQuery.id(R.id.conf_pass).getText().toString().length() < 1)
        {
            Toast.makeText(ChangePassword.this, Global.pageLanguageSetting.optString("DD_Please_Enter_Pass"), Toast.LENGTH_SHORT).show();
        }
        else if(!aQuery.id(R.id.new_pass).getText().toString().equals(aQuery.id(R.id.conf_pass).getText().toString())){
            Toast.makeText(ChangePassword.this, Global.pageLanguageSetting.optString("Dd_Password_Not_Matching"), Toast.LENGTH_SHORT).show();
        }
        else
        {
            // Created before the request so that ResetWebservice has a dialog to dismiss.
            dialog = DProgressDialog.progressDialog(this, Global.loaderMsg);
            Global.hideKeyBoard(findViewById(android.R.id.content), this);


            Map<String, String> params = new HashMap<String, String>();

            ApiCallback apiCallback = new ApiCallback<String>() {
                @Override
                public void failure(String str) {
                    try {
                        // Failure text that mentions ConnectException is treated as no connection.
                        // Any other text is shown after the generic server error.
                        if (str.contains("ConnectException")) {
                            Global.showAlertDialogNoInternet(ChangePassword.this);
                        } else {
                            Global.customDialog(ChangePassword.this,Global.serverError+"\n"+ str);
                        }
                    }catch (Exception e){
                        Global.customDialog(ChangePassword.this,str);
                    }
                }


                @Override
                public void success(String str) {
                    try {
                        // A reply that is not valid JSON, or any exception escaping
                        // ResetWebservice, is sent to failure with the raw reply text.
                        JSONObject StatusObj = new JSONObject(str);
                        ResetWebservice(StatusObj);

                    } catch (Exception e) {
                        e.printStackTrace();
                        failure(str);
                    }
                }
            };

            params.put("method", "resetDPassword");
            params.put("appId", Global.appId);
            params.put("pageId", Global.pageIdentifire);
            params.put("currentPassword", aQuery.id(R.id.cur_pass).getText().toString());
            params.put("newPassword", aQuery.id(R.id.new_pass).getText().toString());
            params.put("confirmPassword", aQuery.id(R.id.conf_pass).getText().toString());
            params.put("lat", Global.userLatitude);
            params.put("long", Global.userLongitude);
            // The id that Login copies into Global from its login response.
            params.put("deliveryBoyId", Global.deliveryBoyId);
            params.put("lang", Global.lang);


            Map<String, String> mapUTFEncoded = new HashMap<String, String>();
            try {
                for (String key : params.keySet()) {
                    String value = params.get(key);
                    mapUTFEncoded.put(key,new String(value.getBytes(), StandardCharsets.ISO_8859_1));

                }
            }catch (Exception e){
                e.printStackTrace();
            }
            Global.makeHTTPRequest(Global.DURL, params, ChangePassword.this, apiCallback);


        }
    }

    public void ResetWebservice(JSONObject response)
    {
        // Dismissed first, so the loader closes whatever the reply says.
        dialog.dismiss();
        if (response != null) {
            try {

                // A status string of 1 means success: the server message is shown and all three
                // fields are cleared. Any other status shows the message and keeps the input.
                if (response.optString("status").equals("1")) {
                    Global.customDialog(ChangePassword.this, response.optString("msg"));

                    aQuery.id(R.id.cur_pass).text("");
                    aQuery.id(R.id.new_pass).text("");
                    aQuery.id(R.id.conf_pass).text("");
                }
                else
                {
                    Global.customDialog(ChangePassword.this, response.optString("msg"));
                }

            } catch (Exception e) {
                e.printStackTrace();

            }
        }
        else {
            // A null response shows the generic server error.
            Global.customDialog(ChangePassword.this, Global.serverError);
        }
    }

}
