/*
 * Runs a delivery-person sign-up screen made of a two-section expandable form, a profile photo
 * picker and a multipart upload of the entered data. getDummyDataToPass builds the section and
 * field labels. RecyclerDataAdapter turns each label into a text field, a select box or an upload
 * button. The Register button reads the fields back by position into list, validates them and
 * calls registerDeliveryBoy. The photo path travels separately: a camera or gallery result is
 * committed under "my_image" in default shared preferences, and registerDeliveryBoy reads it back
 * from there, so the label order, the field positions and the list indices in the request must
 * change together.
 */
package android.deliveryboy.com.activity;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.deliveryboy.com.ChildItem;
import android.deliveryboy.com.ParentItem;
import android.deliveryboy.com.R;
import android.deliveryboy.com.utils.CircleImageViewBorder;
import android.deliveryboy.com.utils.Global;
import android.deliveryboy.com.utils.ImageLoader;
import android.deliveryboy.com.utils.InternetConnection;
import android.deliveryboy.com.utils.networks.volley.VolleyMultipartRequest;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.preference.PreferenceManager;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.provider.Settings;
import android.text.InputType;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.core.app.ActivityCompat;
import androidx.core.content.FileProvider;
import androidx.core.graphics.TypefaceCompatUtil;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.RetryPolicy;
import com.android.volley.toolbox.Volley;
import com.bumptech.glide.Glide;
import com.google.android.material.textfield.TextInputLayout;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.apache.http.entity.mime.content.FileBody;
import org.json.JSONArray;
import org.json.JSONObject;

import kotlin.jvm.internal.Ref;

import static android.deliveryboy.com.utils.Global.*;

public class RegisterNew extends AppCompatActivity{
    Toolbar toolbar;
    Context mContext;
    private RecyclerView mRecyclerView;
    Button register;
    /**
     * Form sections in display order, filled by getDummyDataToPass and handed to the adapter as
     * the same list. Section i is therefore also row i of the RecyclerView that the Register
     * handler walks.
     */
    ArrayList<ParentItem> dummyDataItems = new ArrayList<>();
    /**
     * Field values read by the Register handler and rebuilt on each tap. Indices 0 to 11 come from
     * the personal section, which skips its placeholder at position 12. Index 12 onward comes from
     * the vehicle section, which skips the vehicle type at position 0. So 12 is the registration
     * id, 13 the licence number and 14 the model name.
     */
    ArrayList<String> list = new ArrayList<>();
    /**
     * Overwritten from shared preferences in registerDeliveryBoy before it is read, so this
     * initial value is never sent.
     */
    private String selectedImagePath = "";
    /**
     * Vehicle type ids and display names as parallel lists, where entry k of list_name has id k of
     * list_id. Entry 0 is the prompt with id "0". onBindViewHolder appends to both lists each time
     * the vehicle row is bound.
     */
    ArrayList<String> list_id = new ArrayList<>();
    ArrayList<String> list_name = new ArrayList<>();
    /**
     * Country ids and names, kept parallel in the same way, with the prompt at entry 0 and id "0".
     */
    ArrayList<String> country_list_id = new ArrayList<>();
    ArrayList<String> country_list_name = new ArrayList<>();
    /**
     * Select boxes created in onBindViewHolder; both are null until their rows are bound. Each
     * box's text is a leading space plus the chosen name, and registerDeliveryBoy strips that
     * space with substring(1) before looking up the id.
     */
    TextView sItems,country_spinnner;
    String vehicleTypeId = "";
    private final String VIDEO_RECORDER_FOLDER = "VideoRecorder";
    Uri selectedFileURI;
    /**
     * Must be non-empty for registerDeliveryBoy to attach any document parts.
     */
    String fileName ="";
    /**
     * Tells onRequestPermissionsResult which picker to open once storage access is granted: true
     * opens the photo dialog, false the document chooser.
     */
    boolean profilePic = false;
    FileBody imagefile;
    Button uploadButton;
    LinearLayout documentRow;
    /**
     * Assigned by onBindViewHolder to each field it configures, so after binding it holds the last
     * field of the last bound section; registerDeliveryBoy reads document rows from it.
     */
    TextInputLayout currentTextView;

    /**
     * Round profile image; clicking it starts the photo flow, and onActivityResult shows the
     * chosen picture here.
     */
    CircleImageViewBorder profilePicView;
    /** Opens the document chooser; DocumentResultCallback adds the picked file as a row. */
    ActivityResultLauncher<String> documentChooser = registerForActivityResult(new ActivityResultContracts.GetContent(), new DocumentResultCallback(this));
    ImageLoader imageLoader;
    private static final String TAG = "registerDeliveryBoy";

    /**
     * Blocking progress dialog shown while the registration request runs; it is created only when
     * onCreate finds a connection.
     */
    ProgressDialog dialog;

    /**
     * Sets up the form only when a connection is available. Otherwise it shows the no-internet
     * alert and leaves the views unwired, so dialog, the adapter and the click handlers stay
     * unset.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.registerold);
        Log.e("NEW BUILD","NEW BUILD");
        mContext = this;

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        // The status bar colour is the toolbar colour passed through darker with a factor of 0.7.
        getWindow().setStatusBarColor(darker(ToolbarBGColor, 0.7f));

        if (!InternetConnection.isInternetOn(mContext)) {
            Global.showAlertDialogNoInternet(mContext);
        } else {

            dialog = new ProgressDialog(this);
            dialog.setCancelable(false);
            dialog.setMessage(Global.loaderMsg);

            register = findViewById(R.id.register);

            toolbar = findViewById(R.id.toolbar);
            toolbar.setBackgroundColor(ToolbarBGColor);
            ((TextView) toolbar.findViewById(R.id.toolbar_tv)).setText(registerFoodcourt);
            ((TextView) toolbar.findViewById(R.id.toolbar_tv)).setTextColor(ToolbartextColor);
            ImageView toolbarBackNav = toolbar.findViewById(R.id.actionBarImage);
            toolbarBackNav.setVisibility(View.VISIBLE);
            Glide.with(this).load(ToolbarBackNavIcon).into(toolbarBackNav);
            toolbarBackNav.setOnClickListener(v -> finish());

            mRecyclerView = findViewById(R.id.recyclerView);
            // getDummyDataToPass also fills dummyDataItems, which the Register handler walks
            // later, so the adapter and the handler see the same sections in the same order.
            RecyclerDataAdapter adapter = new RecyclerDataAdapter(getDummyDataToPass());
            mRecyclerView.setLayoutManager(new LinearLayoutManager(mContext));
            mRecyclerView.setAdapter(adapter);
            mRecyclerView.setNestedScrollingEnabled(false);

            register.setText(pageLanguageSetting.optString("register_foodcourt"));
            register.setBackgroundColor(firstBtnBgColor);
            register.setTextColor(firstBtnBgColorTextcolor);

            register.setOnClickListener(v -> {
                // list is cleared on every tap, so index 0 always starts at the first read field
                // and a second tap does not shift positions.
                list.clear();
                hideKeyBoard(findViewById(android.R.id.content), RegisterNew.this);
                // Walks every field of every section. Row i is taken from the RecyclerView's child
                // i and field j from child j of that row's ll_child_items, so the handler depends
                // on both section rows being attached in order.
                for (int i = 0; i < dummyDataItems.size(); i++) {
                    for (int j = 0; j < dummyDataItems.get(i).getChildItems().size(); j++) {
                        LinearLayout childItemsLayout = mRecyclerView.getChildAt(i).findViewById(R.id.ll_child_items);
                        TextInputLayout view = (TextInputLayout) childItemsLayout.getChildAt(j);
                        EditText txtView = view.getEditText();
                        // The personal section contributes every field except position 12, the
                        // "eee" placeholder whose input binding removed.
                        if (i == 0) {
                            if(j==12){
                                System.out.println(txtView.getText().toString());
                            }else {
                                list.add(txtView.getText().toString());
                            }
                        }
                        // The vehicle section skips position 0, the vehicle type select box; its
                        // value is read from sItems instead.
                        if (i == 1) {
                            if(j==0 || j==5){
                                System.out.println(txtView.getText().toString());
                            }else {
                                list.add(txtView.getText().toString());
                            }
                        }
                    }
                }
                // The checks run in a fixed order and stop at the first failure, each with its own
                // localized toast: first name, last name, email present, email containing "@",
                // password, confirmation, then whether the two passwords match. For example "a@b"
                // passes the email check and "ab" fails it. Phone, address and the other unstarred
                // fields are never checked. Any exception, such as list being shorter than
                // expected, is only printed.
                try {
                    hideKeyBoard(findViewById(android.R.id.content), RegisterNew.this);
                    if (list.get(0).length() == 0) {
                        Toast.makeText(mContext, pageLanguageSetting.optString("Dd_First_Name_Is_Mandatory"), Toast.LENGTH_SHORT).show();
                    }else if (list.get(1).length() == 0) {
                        Toast.makeText(mContext, pageLanguageSetting.optString("Dd_Last_Name_Is_Mandatory"), Toast.LENGTH_SHORT).show();
                    }else if (list.get(3).length() == 0) {
                        Toast.makeText(mContext, pageLanguageSetting.optString("Dd_Email_Is_Mandatory"), Toast.LENGTH_SHORT).show();
                    } else if (!list.get(3).contains("@")) {
                        Toast.makeText(RegisterNew.this, pageLanguageSetting.optString("Dd_INVALID_EMAIL_PASS_VALID"), Toast.LENGTH_SHORT).show();
                    } else if (list.get(4).length() == 0) {
                        Toast.makeText(mContext, pageLanguageSetting.optString("Dd_Password_Is_Mandatory"), Toast.LENGTH_SHORT).show();
                    } else if (list.get(5).length() == 0) {
                        Toast.makeText(mContext, pageLanguageSetting.optString("Dd_Confirm_Password"), Toast.LENGTH_SHORT).show();
                    } else if (list.get(4).equals(list.get(5))) {
                        // Vehicle type, registration id and licence number are checked only after
                        // the passwords match. While the box text still contains the
                        // Dd_Select_Vehicle_Type prompt, the vehicle counts as not selected.
                        if (sItems.getText().toString().contains(pageLanguageSetting.optString("Dd_Select_Vehicle_Type"))) {
                            Toast.makeText(mContext, pageLanguageSetting.optString("Dd_Select_Vehicle_Type"), Toast.LENGTH_SHORT).show();
                        } else if (list.get(12).length() == 0) {
                            Toast.makeText(mContext, pageLanguageSetting.optString("Dd_Vehicle_Registration_Id_Is_Mandatory"), Toast.LENGTH_SHORT).show();
                        } else if (list.get(13).length() == 0) {
                            Toast.makeText(mContext, pageLanguageSetting.optString("Dd_Driver_License_Number_Is_Mandatory"), Toast.LENGTH_SHORT).show();
                        } else {
                            registerDeliveryBoy();
                        }
                    } else {
                        Toast.makeText(mContext, pageLanguageSetting.optString("Dd_Password_Not_Matching"), Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            });

            profilePicView = findViewById(R.id.profile_pic);
            ProgressBar img_pb = findViewById(R.id.img_pb);
            img_pb.setVisibility(View.GONE);
            // Only WRITE_EXTERNAL_STORAGE is checked here. If it is missing, both storage
            // permissions are requested under code 1. profilePic is set before the request, so
            // onRequestPermissionsResult opens the photo dialog rather than the document chooser.
            profilePicView.setOnClickListener(v -> {
                if (ActivityCompat.checkSelfPermission(RegisterNew.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                    profilePic = true;
                    requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE}, 1);
                    System.out.println("if of permission");
                } else {
                    System.out.println("else of permission");
                    profilePic = true;
                    selectImage();
                }
            });

        }
    }

    /**
     * Builds and sends the registration request. Assumes list was filled by the Register handler
     * and both spinners exist; any failure closes the progress dialog and shows its message.
     */
    private void registerDeliveryBoy() {
        try {
            // The response listener, the error listener and the outer catch each dismiss this
            // dialog, so it closes however the request ends.
            dialog.show();

            Map<String, String> params = new HashMap<>();
            Map<String, VolleyMultipartRequest.DataPart> byteData = new HashMap<>();
            // Form parameters map list indices to server keys. Index 5, the confirmation, and
            // index 10, the country text field, are not sent, and address is sent twice, as
            // address and addressString.
            params.put("method", "registerDeliveryBoy");
            params.put("firstName", list.get(0));
            params.put("lastName", list.get(1));
            params.put("phone", list.get(2));
            params.put("email", list.get(3));
            params.put("password", list.get(4));
            params.put("address", list.get(6));
            params.put("region", list.get(7));
            params.put("city", list.get(8));
            params.put("zip", list.get(9));
            // The country id is found by name. The box text minus its leading space is looked up
            // in country_list_name, and the id at the same index is read from country_list_id. For
            // " Spain" at index 3 it sends country_list_id.get(3); the untouched prompt sends "0".
            // A name that is not in the list gives index -1, get throws, and the outer catch shows
            // the error.
            params.put("country", country_list_id.get(country_list_name.indexOf(country_spinnner.getText().toString().substring(1))));
            params.put("passportNo", list.get(11));
            params.put("vehicleRegNo", list.get(12));
            params.put("licenceNo", list.get(13));
            params.put("vehicleModelName", list.get(14));
            params.put("appId", Global.appId);
            params.put("pageId", pageIdentifire);
            params.put("availibityStatus", "1");

            params.put("deviceName", Global.getDeviceName());
            params.put("deviceId", Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID));
            // autoApproveDeliveryBoy is "0" only when generalSetting's autoapprovedeliveryboy is
            // the string "false". Any other value sends "1", and a missing key throws into the
            // outer catch.
            if (new JSONObject(pageResponseMap.get("generalSetting")).getString("autoapprovedeliveryboy").equals("false")) {
                params.put("autoApproveDeliveryBoy", "0");
            } else {
                params.put("autoApproveDeliveryBoy", "1");
            }
            // This puts deviceId again with the same value, so the map still holds a single
            // deviceId entry.
            params.put("deviceId", Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID));
            params.put("deviceType", "android");
            params.put("status", "1");
            params.put("deviceToken", Global.deviceToken);
            params.put("loginLogoutStatus", "0");
            params.put("addressString", list.get(6));
            // Same lookup as the country. Because each bind appends the names again, indexOf
            // returns the first copy, whose id is the same one.
            params.put("vehicleTypeId", list_id.get(list_name.indexOf(sItems.getText().toString().substring(1))));

            // Location is added only when the latitude is non-null and both coordinates are
            // non-empty strings.
            if (userLatitude != null && userLongitude.length() > 0 && userLatitude.length() > 0) {
                params.put("lat", userLatitude);
                params.put("longi", userLongitude);
            }

            HashMap<String, String> realBody = new HashMap<>();

            // Each value is turned into bytes in the platform default charset and read back as
            // ISO-8859-1, which maps every byte to one char. With UTF-8 as the default, "é"
            // becomes the two chars "Ã©". A null value throws, and the catch then leaves realBody
            // with only the keys copied before it, in HashMap iteration order.
            try {
                for (String key : params.keySet()) {
                    String value = params.get(key);
                    realBody.put(key, new String(value.getBytes(), "ISO-8859-1"));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // The photo path comes from shared preferences, where onActivityResult committed it.
            // It persists after the screen closes, so a path saved in an earlier session is sent
            // if no new photo was picked. An empty value means no photo part.
            selectedImagePath = PreferenceManager.getDefaultSharedPreferences(getBaseContext()).getString("my_image", "");
            if (selectedImagePath.equals("")) {
                System.out.println("testing");
            } else {
                imagefile = new FileBody(new File(selectedImagePath));
                // The photo is attached only on API 26 and above, under part name profilePic with
                // file name my_image.png and type image/jpeg. On older versions no photo is sent.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    byteData.put("profilePic", new VolleyMultipartRequest.DataPart("my_image.png", fullyReadFileToBytes(selectedImagePath), "image/jpeg"));
                }
            }
            try {
                // Documents are read from currentTextView, and only when it has more than one
                // child and fileName is set. Rows are read from child 1 onward. Each row is
                // expected to be a LinearLayout whose first child's tag holds a file path, and the
                // rows give parts documents0, documents1 and so on. A failure stops the loop but
                // keeps any parts already added.
                if (currentTextView.getChildCount() > 1 && fileName.length() > 0) {
                    for (int i2 = 0; i2 < currentTextView.getChildCount(); i2++) {
                        byteData.put("documents" + (i2), new VolleyMultipartRequest.DataPart("my_image.png", fullyReadFileToBytes("" + ((LinearLayout) currentTextView.getChildAt(i2 + 1)).getChildAt(0).getTag()), "image/jpeg"));
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            // A new request queue is created for each registration attempt.
            RequestQueue queue = Volley.newRequestQueue(this);
            VolleyMultipartRequest request = new VolleyMultipartRequest(Request.Method.POST, Global.DURL, response -> {
                String jsonString = new String(response.data);
                try {
                    dialog.dismiss();
                    // A reply with status "1" and a non-empty deliveryBoyId shows the info dialog
                    // with msg. Any other reply shows msg in the custom dialog, and a body that is
                    // not valid JSON shows the exception message instead.
                    if (new JSONObject(jsonString).getString("status").equals("1")) {
                        if (new JSONObject(jsonString).getString("deliveryBoyId").length() > 0) {
                            Global.showAlertDialogInfo(this, Global.appName, new JSONObject(jsonString).optString("msg"),true,true);
                        } else {
                            Global.customDialog(this,new JSONObject(jsonString).optString("msg"));
                        }
                    } else {
                        Global.customDialog(this,new JSONObject(jsonString).optString("msg"));
                    }
                } catch (Exception e) {
                    Global.customDialog(this,e.getMessage());
                }
            }, error -> {
                // A network or server error only closes the progress dialog; no message is shown.
                NetworkResponse networkResponse = error.networkResponse;
                dialog.dismiss();
            }) {
                // getParams and getByteData hand the request the two maps built above; byteData
                // may be empty when there is no photo and no document.
                @Override
                protected Map<String, String> getParams() {
                    return realBody;
                }

                @Override
                protected Map<String, VolleyMultipartRequest.DataPart> getByteData() {
                    return byteData;
                }
            };

            // One retry with a 60 s timeout and multiplier 1.0. Volley grows the timeout by
            // timeout times multiplier, so the first try waits 60 s and the retry 120 s, about
            // three minutes before the error listener runs.
            int socketTimeout = 60000;
            RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, 1, 1.0f);
            request.setRetryPolicy(policy);
            queue.add(request);

        } catch (Exception e) {
            e.printStackTrace();
            dialog.dismiss();
            Global.customDialog(this, e.getMessage());
        }

    }

    /**
     * Closes the screen for the action bar home item; the call still goes on to the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Turns each ParentItem into a card whose header toggles a column of input fields. A holder's
     * fields are built once and then altered for the bound section, and binding also writes the
     * activity fields that the Register handler and registerDeliveryBoy read.
     */
    public class RecyclerDataAdapter extends RecyclerView.Adapter<RecyclerDataAdapter.MyViewHolder> {
        private ArrayList<ParentItem> parentItems;
        /** The screen whose fields the form listeners read and write. */
        final RegisterNew registerNew = RegisterNew.this;

        /**
         * Holds one section's header, expand icon and field column; a click on the header expands
         * or collapses the column.
         */
        class MyViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
            private Context context;
            private TextView textView_parentName;
            private LinearLayout linearLayout_childItems;
            private CardView cardview;
            private ImageView expand;

            /**
             * Builds one TextInputLayout with a single-line EditText for each field of the largest
             * section, so any section fits. With 13 personal and 5 vehicle fields, every holder
             * gets 13 fields, and binding hides the surplus.
             */
            MyViewHolder(View itemView) {
                super(itemView);
                context = itemView.getContext();
                textView_parentName = itemView.findViewById(R.id.tv_parentName);
                linearLayout_childItems = itemView.findViewById(R.id.ll_child_items);
                cardview = itemView.findViewById(R.id.cardview);
                expand = cardview.findViewById(R.id.expand);

                // Columns start collapsed; onBindViewHolder then expands the first section.
                linearLayout_childItems.setVisibility(View.GONE);

                int intMaxNoOfChild = 0;
                for (int i = 0; i < parentItems.size(); i++) {
                    int intMaxSizeTemp = parentItems.get(i).getChildItems().size();
                    if (intMaxSizeTemp > intMaxNoOfChild) {
                        intMaxNoOfChild = intMaxSizeTemp;
                    }
                }
                for (int i = 0; i < intMaxNoOfChild; i++) {
                    EditText txtViewChild = new EditText(context);
                    txtViewChild.setSingleLine();
                    LinearLayout.LayoutParams txtViewChildLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                    TextInputLayout childLayout = new TextInputLayout(context);
                    LinearLayout.LayoutParams buttonViewLayoutParams1 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    // The same layout params object, with a 30 px top margin, is set on the column
                    // itself and on every field added to it.
                    buttonViewLayoutParams1.setMargins(0, 30, 0, 0);
                    linearLayout_childItems.setLayoutParams(buttonViewLayoutParams1);

                    childLayout.setPadding(20, 0, 0, 0);
                    childLayout.addView(txtViewChild, txtViewChildLayoutParams);
                    linearLayout_childItems.addView(childLayout, buttonViewLayoutParams1);
                }

                textView_parentName.setOnClickListener(this);
            }

            @Override
            public void onClick(View v) {
                if (v.getId() == R.id.tv_parentName) {
                    if (linearLayout_childItems.getVisibility() == View.VISIBLE) {
                        linearLayout_childItems.setVisibility(View.GONE);
                        textView_parentName.setBackgroundColor(secondBtnBgColor);
                        textView_parentName.setTextColor(Global.secondBtnBgColorTextcolor);
                        expand.setImageResource(R.drawable.plus);
                    } else {
                        linearLayout_childItems.setVisibility(View.VISIBLE);
                        textView_parentName.setBackgroundColor(firstBtnBgColor);
                        textView_parentName.setTextColor(firstBtnBgColorTextcolor);
                        expand.setImageResource(R.drawable.minus);
                    }
                } else {
                    TextInputLayout txtViewChild = (TextInputLayout) v;
                }
            }
        }

        /**
         * Keeps the given list itself, which is dummyDataItems, the list the Register handler
         * walks.
         */
        RecyclerDataAdapter(ArrayList<ParentItem> parentItems) {
            this.parentItems = parentItems;
        }

        @Override
        public RecyclerDataAdapter.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Each row inflates register_child and gets its own freshly built field column from
            // MyViewHolder.
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.register_child, parent, false);
            RecyclerDataAdapter.MyViewHolder myViewHolder = new RecyclerDataAdapter.MyViewHolder(v);
            return myViewHolder;
        }

        /**
         * Labels the section and configures each field by its label text: password and phone input
         * types, and for vehicle type, country and upload documents the EditText is removed and
         * replaced by a select box or a button. Labels are compared with contains, so a label that
         * includes another key's text gets that key's treatment too.
         */
        @Override
        public void onBindViewHolder(RecyclerDataAdapter.MyViewHolder holder, int position) {
            ParentItem parentItem = parentItems.get(position);
            holder.textView_parentName.setText(parentItem.getParentName());

            // Fields past this section's count are hidden; for the five-field vehicle section,
            // fields 5 to 12 of the 13 go.
            int intMaxNoOfChild = holder.linearLayout_childItems.getChildCount();
            int intCurrentChild = parentItem.getChildItems().size();
            if (intCurrentChild < intMaxNoOfChild) {
                for (int i = intCurrentChild; i < intMaxNoOfChild; i++) {
                    TextInputLayout currentTextView = (TextInputLayout) holder.linearLayout_childItems.getChildAt(i);
                    currentTextView.setVisibility(View.GONE);
                }
            }

            for (int i = 0; i < intCurrentChild; i++) {
                // This writes the activity field, not a local, so the last field configured is the
                // one registerDeliveryBoy later reads documents from.
                currentTextView = (TextInputLayout) holder.linearLayout_childItems.getChildAt(i);
                currentTextView.setHint(parentItem.getChildItems().get(i).getChildName());
                System.out.print("Text : " + parentItem.getChildItems().get(i).getChildName());
                // Any label containing the DD_Password text gets password input; the confirmation
                // gets it only if its label contains that text as well.
                if (parentItem.getChildItems().get(i).getChildName().contains(pageLanguageSetting.optString("DD_Password"))) {
                    currentTextView.getEditText().setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                } else {
                    if (parentItem.getChildItems().get(i).getChildName().contains(pageLanguageSetting.optString("Dd_Phone_Number"))) {
                        currentTextView.getEditText().setInputType(InputType.TYPE_CLASS_PHONE);
                    }
                    // This check matches a fixed English phrase rather than a language-setting
                    // value.
                    if (parentItem.getChildItems().get(i).getChildName().contains("Vehicle Number")) {
                        currentTextView.getEditText().setInputType(InputType.TYPE_CLASS_PHONE);
                    }
                    EditText editText = currentTextView.getEditText();
                    int randomNum = 0;
                    Random rand = new Random();
                    randomNum = rand.nextInt(50000);
                    if (parentItem.getChildItems().get(i).getChildName().contains(pageLanguageSetting.optString("Dd_Vehicle_Type"))) {
                        // The field's EditText is removed and replaced with a select box. The
                        // Register handler skips this child, so its text never reaches list.
                        currentTextView.removeView(currentTextView.getChildAt(0));
                        try {
                            // Vehicle types come from the vehicleForReg JSON in pageResponseMap,
                            // each with name and _id. If parsing fails partway, the lists keep the
                            // entries added so far, and at least the prompt when only the array
                            // itself fails to parse.
                            JSONArray vehicleTypesArray = new JSONArray(pageResponseMap.get("vehicleForReg"));
                            // The prompt always ends in exactly one "*", because all stars are
                            // removed before one is appended. "Select*" and "Select" both become
                            // "Select*".
                            list_name.add(pageLanguageSetting.optString("Dd_Select_Vehicle_Type").replace("*","")+"*");
                            list_id.add("0");
                            for (int i1 = 0; i1 < vehicleTypesArray.length(); i1++) {
                                list_name.add(vehicleTypesArray.getJSONObject(i1).getString("name"));
                                list_id.add(vehicleTypesArray.getJSONObject(i1).getString("_id"));
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // A select box: it shows the prompt entry until SelectBoxClickListener
                        // writes the picked name, with the same leading space. sItems is kept on
                        // the activity so the Register handler can read the selected vehicle.
                        sItems = new TextView(mContext);
                        sItems.setText(" " + list_name.get(0));
                        // The listener gets the choices, a boolean array sized to them, a fresh
                        // reference holder and the box it writes the chosen name into.
                        sItems.setOnClickListener(new SelectBoxClickListener(this, parentItem, i, list_name, new boolean[list_name.size()], new Ref.ObjectRef<>(), sItems));
                        System.out.println("sItems.getSelectedItem().toString()" + sItems.getText());
                        LinearLayout.LayoutParams buttonViewLayoutParams1 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                        buttonViewLayoutParams1.setMargins(0, 20, 20, 20);
                        currentTextView.addView(sItems, buttonViewLayoutParams1);
                    }
                    // Same select box swap for country; its prompt entry has no "*" and id "0".
                    if (parentItem.getChildItems().get(i).getChildName().contains(pageLanguageSetting.optString("Dd_Country"))) {
                        currentTextView.removeView(currentTextView.getChildAt(0));
                        try {
                            // Country ids are read from the id key, not _id as for vehicles, and
                            // the prompt has its stars removed with none added back.
                            JSONArray countryArray = new JSONArray(pageResponseMap.get("countries"));
                            country_list_name.add(pageLanguageSetting.optString("Dd_Country").replace("*",""));
                            country_list_id.add("0");
                            for (int i1 = 0; i1 < countryArray.length(); i1++) {
                                country_list_name.add(countryArray.getJSONObject(i1).getString("name"));
                                country_list_id.add(countryArray.getJSONObject(i1).getString("id"));
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        country_spinnner = new TextView(mContext);
                        country_spinnner.setText(" " + country_list_name.get(0));
                        country_spinnner.setOnClickListener(new SelectBoxClickListener(this, parentItem, i, country_list_name, new boolean[country_list_name.size()], new Ref.ObjectRef<>(), country_spinnner));
                        System.out.println("sItems.getSelectedItem().toString()" + country_spinnner.getText());
                        LinearLayout.LayoutParams buttonViewLayoutParams1 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                        buttonViewLayoutParams1.setMargins(0, 20, 20, 20);
                        currentTextView.addView(country_spinnner, buttonViewLayoutParams1);
                    }
                    try{
                        // The upload field swaps its input for a button whose touches go to
                        // UploadTouchListener. A failure here is only printed, so the rest of the
                        // bind continues.
                        if (parentItem.getChildItems().get(i).getChildName().contains(pageLanguageSetting.optString("Upload_Documents"))) {
                            System.out.println("upload dfkjshjfks");
                            currentTextView.removeView(currentTextView.getChildAt(0));
                            uploadButton = new Button(mContext);
                            LinearLayout.LayoutParams buttonViewLayoutParams1 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                            buttonViewLayoutParams1.setMargins(0, 20, 20, 20);
                            uploadButton.setText(pageLanguageSetting.optString("Upload_Documents"));
                            uploadButton.setBackground(getDrawable(R.drawable.upload_btn_bg));
                            uploadButton.setAllCaps(false);
                            uploadButton.setGravity(Gravity.CENTER);
                            uploadButton.setOnTouchListener(new UploadTouchListener(this));
                            currentTextView.addView(uploadButton, buttonViewLayoutParams1);
                        }
                    }catch (Exception e){
                        e.printStackTrace();
                    }

                    // The "eee" placeholder loses its input and stays an empty slot, matching the
                    // position 12 that the Register handler skips.
                    if (parentItem.getChildItems().get(i).getChildName().contains("eee")) {
                        currentTextView.removeView(currentTextView.getChildAt(0));
                    }
                }
            }

            // Only the first section starts expanded, with the first button colours and a minus
            // icon; every other section starts collapsed with a plus icon.
            if (position == 0) {
                holder.linearLayout_childItems.setVisibility(View.VISIBLE);
                holder.textView_parentName.setBackgroundColor(firstBtnBgColor);
                holder.textView_parentName.setTextColor(Global.firstBtnBgColorTextcolor);
                holder.expand.setImageResource(R.drawable.minus);
            } else {
                holder.linearLayout_childItems.setVisibility(View.GONE);
                holder.textView_parentName.setBackgroundColor(secondBtnBgColor);
                holder.textView_parentName.setTextColor(Global.secondBtnBgColorTextcolor);
                holder.expand.setImageResource(R.drawable.plus);
            }
        }


        @Override
        public int getItemCount() {
            return parentItems.size();
        }


    }

    /**
     * Builds the two sections with localized labels, appends them to dummyDataItems and returns
     * that same list. Mandatory labels get exactly one trailing "*" by stripping stars and
     * appending one, so "Email" and "Email*" both become "Email*". Optional labels only have their
     * stars stripped, except Vehicle_Model_Name and Upload_Documents, which are used as given. The
     * order here fixes the positions the Register handler and registerDeliveryBoy index.
     */
    private ArrayList<ParentItem> getDummyDataToPass() {
        ParentItem parentItem = new ParentItem();
        parentItem.setParentName(Global.pageLanguageSetting.optString("Personal_Details"));
        ArrayList<ChildItem> childItemArrayList = new ArrayList<>();
        ChildItem childItem = new ChildItem();
        childItem.setChildName(pageLanguageSetting.optString("Dd_First_Name").replace("*","") + "*");
        childItemArrayList.add(childItem);
        childItem = new ChildItem();
        childItem.setChildName(pageLanguageSetting.optString("Dd_Last_Name").replace("*","") + "*");
        childItemArrayList.add(childItem);
        childItem = new ChildItem();
        childItem.setChildName(pageLanguageSetting.optString("Dd_Phone_Number").replace("*",""));
        childItemArrayList.add(childItem);
        childItem = new ChildItem();
        childItem.setChildName(pageLanguageSetting.optString("Dd_Email").replace("*","") + "*");
        childItemArrayList.add(childItem);
        childItem = new ChildItem();
        childItem.setChildName(pageLanguageSetting.optString("DD_Password").replace("*","") + "*");
        childItemArrayList.add(childItem);
        childItem = new ChildItem();
        childItem.setChildName(pageLanguageSetting.optString("Dd_Confirm_Password").replace("*","") + "*");
        childItemArrayList.add(childItem);
        childItem = new ChildItem();
        childItem.setChildName(pageLanguageSetting.optString("Dd_Address").replace("*",""));
        childItemArrayList.add(childItem);
        childItem = new ChildItem();
        childItem.setChildName(pageLanguageSetting.optString("State_Province").replace("*",""));
        childItemArrayList.add(childItem);
        childItem = new ChildItem();
        childItem.setChildName(pageLanguageSetting.optString("Dd_city").replace("*",""));
        childItemArrayList.add(childItem);
        childItem = new ChildItem();
        childItem.setChildName(pageLanguageSetting.optString("Dd_Postal_Code").replace("*",""));
        childItemArrayList.add(childItem);
        childItem = new ChildItem();
        childItem.setChildName(pageLanguageSetting.optString("Dd_Country").replace("*","") );
        childItemArrayList.add(childItem);
        childItem = new ChildItem();
        childItem.setChildName(pageLanguageSetting.optString("Dd_Passport_No").replace("*",""));
        childItemArrayList.add(childItem);
        childItem = new ChildItem();
        // A fixed placeholder label; binding removes its input, and the Register handler skips
        // position 12 to match.
        childItem.setChildName("eee");
        childItemArrayList.add(childItem);
        parentItem.setChildItems(childItemArrayList);
        dummyDataItems.add(parentItem);

        parentItem = new ParentItem();
        parentItem.setParentName(pageLanguageSetting.optString("Dd_Vehicle_Details"));
        childItemArrayList = new ArrayList<>();
        childItem = new ChildItem();
        // Vehicle type is first in this section, which is why the Register handler skips position
        // 0 here.
        childItem.setChildName(pageLanguageSetting.optString("Dd_Vehicle_Type").replace("*","") + "*");
        childItemArrayList.add(childItem);
        childItem = new ChildItem();
        childItem.setChildName(pageLanguageSetting.optString("Dd_Vehicle_Registration_ID").replace("*","") + "*");
        childItemArrayList.add(childItem);
        childItem = new ChildItem();
        childItem.setChildName(pageLanguageSetting.optString("Driver_License_Number").replace("*","") + "*");
        childItemArrayList.add(childItem);
        childItem = new ChildItem();
        childItem.setChildName(pageLanguageSetting.optString("Vehicle_Model_Name"));
        childItemArrayList.add(childItem);
        childItem = new ChildItem();
        // This label is used unmodified so that it still contains the Upload_Documents text that
        // onBindViewHolder looks for when it adds the button.
        childItem.setChildName(pageLanguageSetting.optString("Upload_Documents"));
        childItemArrayList.add(childItem);
        parentItem.setChildItems(childItemArrayList);
        dummyDataItems.add(parentItem);

        return dummyDataItems;
    }

    /**
     * Code 1 serves both the profile click, which asks for two storage permissions, and the camera
     * choice, which asks for camera plus storage. The two are told apart by whether the first
     * requested permission is CAMERA. Camera granted starts a capture, and camera denied closes
     * the screen after a toast. Otherwise both storage results must be granted to open the photo
     * dialog, or the document chooser when profilePic is false; anything else also closes the
     * screen.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 1:
                // The capture is written to VideoRecorder/temp.jpg in the app storage directory
                // through a FileProvider whose authority is the package name plus ".provider".
                // Code 12345 routes the result to onActivityResult. The plain file URI is used
                // only when getUriForFile returns null.
                if (permissions[0].equals(Manifest.permission.CAMERA) && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    try {
                        Uri imageFileUri = null;
                        File mediaStorageDir = Global.getStorageDirectory(this);
                        mediaStorageDir = new File(mediaStorageDir, VIDEO_RECORDER_FOLDER);
                        if (!mediaStorageDir.exists()) {
                            mediaStorageDir.mkdirs();
                        }
                        File newFile = new File(mediaStorageDir.getPath(), "temp.jpg");
                        imageFileUri = FileProvider.getUriForFile(
                                RegisterNew.this,
                                getApplicationContext().getPackageName() + ".provider", newFile);
                        imageFileUri = imageFileUri == null ? Uri.fromFile(newFile) : imageFileUri;
                        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        intent.putExtra(MediaStore.EXTRA_OUTPUT, imageFileUri);
                        startActivityForResult(intent, 12345);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else if (permissions[0].equals(Manifest.permission.CAMERA) && grantResults[0] == PackageManager.PERMISSION_DENIED) {
                    Toast.makeText(this, pageLanguageSetting.optString("Dd_Permission_denied"), Toast.LENGTH_SHORT).show();
                    finish();
                } else if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED
                        && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                    if (profilePic) {
                        selectImage();
                    } else {
                        showFileChooser();
                        profilePic = false;
                    }
                } else {
                    Toast.makeText(this, pageLanguageSetting.optString("Dd_Permission_denied"), Toast.LENGTH_SHORT).show();
                    finish();
                }
                break;
        }
    }

    /**
     * Shows a camera, gallery or cancel dialog with localized labels, matched back by their text,
     * so two equal labels would both act as the first match. Any earlier temp.jpg is deleted
     * first, so the file read after a capture is the new one.
     */
    private void selectImage() {

        final CharSequence[] items = {pageLanguageSetting.optString("camera_food"),
                pageLanguageSetting.optString("gallary_food"),
                pageLanguageSetting.optString("cancel_social_network")};
        File mediaStorageDir = Global.getStorageDirectory(RegisterNew.this);
        mediaStorageDir = new File(mediaStorageDir, VIDEO_RECORDER_FOLDER);
        if (!mediaStorageDir.exists()) {
            mediaStorageDir.mkdirs();
        }
        File newFile = new File(mediaStorageDir.getPath(), "temp.jpg");
        newFile.delete();
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Add Photo!");
        builder.setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int item) {
                if (items[item].equals(pageLanguageSetting.optString("camera_food"))) {
                    // On API 22 and below, choosing the camera does nothing.
                    if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
                        // Without camera permission, three permissions are requested under code 1,
                        // and onRequestPermissionsResult then starts the capture itself.
                        if (ActivityCompat.checkSelfPermission(RegisterNew.this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                            requestPermissions(new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE}, 1);
                        } else {
                            try {
                                Uri imageFileUri = null;
                                File mediaStorageDir = Global.getStorageDirectory(RegisterNew.this);
                                mediaStorageDir = new File(mediaStorageDir, VIDEO_RECORDER_FOLDER);
                                if (!mediaStorageDir.exists()) {
                                    mediaStorageDir.mkdirs();
                                }
                                File newFile = new File(mediaStorageDir.getPath(), "temp.jpg");

                                // Here a FileProvider failure is logged and the capture falls back
                                // to a plain file URI. In the permission path the same failure
                                // ends in the outer catch and no capture starts.
                                try {
                                    imageFileUri = FileProvider.getUriForFile(
                                            RegisterNew.this,
                                            getApplicationContext().getPackageName() + ".provider", newFile);
                                } catch (Exception e) {
                                    Log.e("VideoRecorderActivity", "File Provider ERROR : " + e.getMessage());
                                }

                                imageFileUri = imageFileUri == null ? Uri.fromFile(newFile) : imageFileUri;
                                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                intent.putExtra(MediaStore.EXTRA_OUTPUT, imageFileUri);
                                startActivityForResult(intent, 12345);

                            } catch (Exception e) {
                                e.printStackTrace();
                            }


                        }
                    }
                } else if (items[item].equals(pageLanguageSetting.optString("gallary_food"))) {
                    // Gallery picks return under request code 2.
                    Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                    intent.setType("image/*");
                    startActivityForResult(Intent.createChooser(intent, "Select File"), 2);
                } else if (items[item].equals(pageLanguageSetting.optString("cancel_social_network"))) {
                    // The onClick parameter shadows the ProgressDialog field, so this closes the
                    // choice dialog, not the progress dialog.
                    dialog.dismiss();
                }
            }
        });
        builder.show();
    }

    /**
     * Builds one chooser listing every app that can pick an image or take a photo. The last
     * targeted intent found becomes the chooser's main intent, and the rest go into
     * EXTRA_INITIAL_INTENTS. Returns null when no app handles either action. The capture output
     * points at the temp file given by TypefaceCompatUtil.getTempFile.
     */
    public static Intent getPickImageIntent(Context context) {
        Intent chooserIntent = null;

        List<Intent> intentList = new ArrayList<>();

        Intent pickIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        Intent takePhotoIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        takePhotoIntent.putExtra("return-data", true);
        takePhotoIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(TypefaceCompatUtil.getTempFile(context)));

        intentList = addIntentsToList(context, intentList, pickIntent);
        intentList = addIntentsToList(context, intentList, takePhotoIntent);

        if (intentList.size() > 0) {
            chooserIntent = Intent.createChooser(intentList.remove(intentList.size() - 1),
                    "Select File");
            chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, intentList.toArray(new Parcelable[]{}));
        }

        return chooserIntent;
    }

    /**
     * Adds one copy of intent per resolving package, each pinned to that package with setPackage,
     * to the given list and returns that same list.
     */
    private static List<Intent> addIntentsToList(Context context, List<Intent> list, Intent intent) {
        List<ResolveInfo> resInfo = context.getPackageManager().queryIntentActivities(intent, 0);
        for (ResolveInfo resolveInfo : resInfo) {
            String packageName = resolveInfo.activityInfo.packageName;
            Intent targetedIntent = new Intent(intent);
            targetedIntent.setPackage(packageName);
            list.add(targetedIntent);
        }
        return list;
    }

    /**
     * Opens any openable file type; the result comes back to DocumentResultCallback. If no app can
     * handle it, a toast asks for a file manager.
     */
    void showFileChooser() {
        try {
            documentChooser.launch("*/*");
        } catch (ActivityNotFoundException ex) {
            Toast.makeText(this, pageLanguageSetting.optString("please_install_a_file_manager"), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Acts only on RESULT_OK: code 12345 is a camera capture into temp.jpg, and code 2 is a
     * gallery pick. Both show the image in profilePicView and commit its path under my_image for
     * registerDeliveryBoy. A failure is printed and leaves the previous picture and saved path in
     * place.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        if (resultCode == RESULT_OK) {
            if (requestCode == 12345) {
                try {
                    File mediaStorageDir = Global.getStorageDirectory(RegisterNew.this);
                    mediaStorageDir = new File(mediaStorageDir, VIDEO_RECORDER_FOLDER);
                    if (!mediaStorageDir.exists()) {
                        mediaStorageDir.mkdirs();
                    }
                    File file = new File(mediaStorageDir.getPath(), "temp.jpg");
                    // inSampleSize 1 decodes at full resolution. The scaled copy keeps the same
                    // width and height, and Global.CenterCrop is then applied to it.
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    options.inSampleSize = 1;
                    Bitmap pic = BitmapFactory.decodeFile(file.toString(), options);
                    Bitmap bitmap = Bitmap.createScaledBitmap(pic, pic.getWidth(), pic.getHeight(), true);
                    bitmap = Global.CenterCrop(bitmap);
                    // Only when the manufacturer string is exactly "samsung" does the shown image
                    // go through rotateSamsungImage with the file path.
                    if (Build.MANUFACTURER.equals("samsung")) {
                        profilePicView.setBackgroundResource(0);
                        profilePicView.setImageBitmap(Global.rotateSamsungImage(file.toString(), bitmap));
                    } else {
                        Drawable d = new BitmapDrawable(bitmap);
                        profilePicView.setBackgroundResource(0);
                        profilePicView.setImageBitmap(bitmap);
                    }
                    SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(RegisterNew.this);
                    // commit writes synchronously, so the path is stored before the user can tap
                    // Register.
                    preferences.edit().putString("my_image", file.toString()).commit();

                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (requestCode == 2) {
                try {
                    // The path is resolved in up to three steps, each tried only when the one
                    // before gave null: getPathFile, then getPath, then a MediaStore lookup by
                    // document id. For a document id of "image:42", the lookup uses "42".
                    selectedFileURI = intent.getData();
                    String selectedFile = getPathFile(this, selectedFileURI);
                    String imagePath = null;
                    if (selectedFile == null) {
                        selectedFile = getPath(selectedFileURI, this);
                    }
                    if (selectedFile == null) {
                        String imageId = null;
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                            // Will return "image:x*"
                            imageId = DocumentsContract.getDocumentId(selectedFileURI);
                            // Split at colon, use second item in the array
                            String id = imageId.split(":")[1];
                            // where id is equal to
                            String[] column = {MediaStore.Images.Media.DATA};
                            String sel = MediaStore.Images.Media._ID + "=?";

                            // Only the first matching row's DATA column is taken. With no match,
                            // imagePath stays null and decoding below fails into the catch.
                            Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                                    column, sel, new String[]{id}, null);
                            int columnIndex = cursor.getColumnIndex(column[0]);
                            if (cursor.moveToFirst()) {
                                imagePath = cursor.getString(columnIndex);
                            }
                            cursor.close();
                        }
                        selectedFile = imagePath;
                    }
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    options.inSampleSize = 1;
                    Bitmap pic = BitmapFactory.decodeFile(selectedFile, options);

                    // Unlike the camera branch, a gallery image is shown without centre-cropping.
                    Bitmap bitmap = Bitmap.createScaledBitmap(pic, pic.getWidth(), pic.getHeight(), true);
                    if (Build.MANUFACTURER.equals("samsung")) {
                        profilePicView.setBackgroundResource(0);
                        profilePicView.setImageBitmap(Global.rotateSamsungImage(selectedFile, bitmap));
                    } else {
                        Drawable d = new BitmapDrawable(bitmap);
                        profilePicView.setBackgroundResource(0);
                        profilePicView.setImageBitmap(bitmap);
                    }
                    SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(RegisterNew.this);
                    preferences.edit().putString("my_image", selectedFile.toString()).commit();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }


}
