/*
 * Shows one delivery order's details, filled almost entirely from string extras on the launching
 * Intent, with labels taken from Global.pageLanguageSetting. onCreate styles the toolbar and sets
 * static labels, then stops after a no-internet dialog when offline. Otherwise it fills read-only
 * fields, hides discount, coupon and tax rows whose value reads as zero, and sums the prices in
 * the "charges" JSON into totalCharges. The click handler on the underlined taxes text reads that
 * total and the built label rows to show a breakdown dialog. A task posted 100 ms later formats
 * the distance and time line.
 */
package android.deliveryboy.com.activity;

import android.content.Intent;
import android.deliveryboy.com.R;
import android.deliveryboy.com.adapters.AlertAdapter;
import android.deliveryboy.com.utils.Global;
import android.deliveryboy.com.utils.InternetConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.androidquery.AQuery;
import com.bumptech.glide.Glide;
import com.google.android.material.textfield.TextInputLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class OrderDetail extends AppCompatActivity {

    Toolbar toolbar;
    AQuery aQuery;

    AlertDialog.Builder alertDialog;
    /**
     * Localized taxes label, used both as the underlined link text and as the breakdown dialog's
     * heading.
     */
    String tx = "";
    /**
     * Holds the dialog returned by show() so the close button's listener can dismiss it; it stays
     * null until the dialog is first shown.
     */
    AlertDialog show = null;
    TextView first_dis_time;
    /**
     * Sum of all parsed charge prices, read later by the dialog click handler. It stays 0 if
     * parsing fails, and on API 24+ it also stays 0 when the currencySymbol extra is absent.
     */
    Double totalCharges = 0d;
    String km = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.order_details);
        HomeActivity.isBackFromOrderDetail = true;
        aQuery = new AQuery(this);

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        getWindow().setStatusBarColor(Global.darker(Global.ToolbarBGColor,0.7f));

        toolbar = findViewById(R.id.toolbar);
        toolbar.setBackgroundColor(Global.ToolbarBGColor);

        ((TextView)toolbar.findViewById(R.id.toolbar_tv)).setText(Global.ddOrderDetail);
        ((TextView)toolbar.findViewById(R.id.toolbar_tv)).setTextColor(Global.ToolbartextColor);

        ImageView imageView = toolbar.findViewById(R.id.actionBarImage);
        imageView.setVisibility(View.VISIBLE);
        Glide.with(this).load(Global.ToolbarBackNavIcon).into(imageView);
        imageView.setOnClickListener(v -> finish());

        aQuery.id(R.id.booking_detail_t).text(Global.pageLanguageSetting.optString("booking_details"));
        aQuery.id(R.id.bd_t).text(Global.pageLanguageSetting.optString("Dd_Booking_date"));
        aQuery.id(R.id.pat_type_t).text(Global.pageLanguageSetting.optString("Dd_Payment_type"));
        aQuery.id(R.id.pay_sta_t).text(Global.pageLanguageSetting.optString("Dd_Payment_Status"));
        aQuery.id(R.id.book_t).text(Global.pageLanguageSetting.optString("BOOKING_AMOUNT"));
        aQuery.id(R.id.discount_t).text(Global.pageLanguageSetting.optString("discount_mcom"));
        aQuery.id(R.id.coupon_t).text(Global.pageLanguageSetting.optString("coupon_food"));
        aQuery.id(R.id.gt_t).text(Global.pageLanguageSetting.optString("Dd_grand_total"));

        first_dis_time = findViewById(R.id.dis_time);

        // Hidden until the delayed task fills it. It stays hidden when the device is offline or
        // that task throws.
        first_dis_time.setVisibility(View.GONE);
        // Runs after the toolbar and static labels are set, so the offline screen still has a
        // header and a back button. The call button and every Intent-driven field are skipped.
        if (!InternetConnection.isInternetOn(this)) {
            Global.showAlertDialogNoInternet(this);
            return;
        }

        findViewById(R.id.call).setOnClickListener(v -> {
            try {
                // ACTION_DIAL only pre-fills the dialer with Global.senderMobileNumber and places
                // no call. Failures such as a missing dialer app are caught and printed.
                Intent call = new Intent(Intent.ACTION_DIAL);
                call.setData(Uri.parse("tel:" + Global.senderMobileNumber));
                startActivity(call);
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
        ((TextInputLayout)findViewById(R.id.ept_t)).setHint(Global.pageLanguageSetting.optString("Dd_ETP"));
        ((TextInputLayout)findViewById(R.id.edt_t)).setHint(Global.pageLanguageSetting.optString("Dd_ETA"));
        ((TextInputLayout)findViewById(R.id.pickup_loc_t)).setHint(Global.pageLanguageSetting.optString("Dd_Pickup_Location"));
        ((TextInputLayout)findViewById(R.id.drop_loc_t)).setHint(Global.pageLanguageSetting.optString("Dd_Drop_Location"));
        ((TextInputLayout)findViewById(R.id.booking_id_t)).setHint(Global.pageLanguageSetting.optString("Dd_Booking_Id"));
        ((TextInputLayout)findViewById(R.id.price_t)).setHint(Global.pageLanguageSetting.optString("Dd_Price"));

        // Assumes getExtras() is non-null. The fields are disabled so they act as read-only
        // displays.
        aQuery.id(R.id.pickup_loc).enabled(false).text(getIntent().getExtras().getString("pickupLoc"));
        aQuery.id(R.id.drop_loc).enabled(false).text(getIntent().getExtras().getString("dropLoc"));
        aQuery.id(R.id.booking_id).enabled(false).text(getIntent().getExtras().getString("bookingId"));
        aQuery.id(R.id.price).enabled(false).text(getIntent().getExtras().getString("price"));
        // A value of "0" means no estimate. The ept and edt extras must be present, because this
        // check is not inside a try.
        if (getIntent().getExtras().getString("ept").equals("0")) {
            aQuery.id(R.id.ept).enabled(false).text("not available");
        } else {
            aQuery.id(R.id.ept).enabled(false).text(getIntent().getExtras().getString("ept"));
        }
        if (getIntent().getExtras().getString("edt").equals("0")) {
            aQuery.id(R.id.edt).enabled(false).text("not available");
        } else {
            aQuery.id(R.id.edt).enabled(false).text(getIntent().getExtras().getString("edt"));
        }
        // Deferred 100 ms on the main thread. Any exception in the block is caught, which just
        // leaves dis_time hidden.
        new Handler().postDelayed(() -> {
            try {
                try {
                    // Keeps the first four characters, e.g. "3.257 km" becomes "3.25". A missing
                    // extra or one shorter than four characters throws, and
                    // Global.distanceToTravel is used instead.
                    km = getIntent().getExtras().getString("distanceTravelToDeliveryBoy").substring(0, 4);
                } catch (Exception e) {
                    km = Global.distanceToTravel;
                }
                // Both branches yield an "N min" form. "5 minutes" gives the six-char prefix "5
                // minu", which contains "minu", so five chars "5 min" are kept. "15 minutes" gives
                // "15 min", which lacks "minu", so all six chars are kept. An edt shorter than six
                // chars, such as "0", throws.
                if (getIntent().getExtras().getString("edt").toLowerCase(Locale.getDefault()).substring(0, 6).contains("minu")) {
                    // "kms" is removed before "km" so no stray "s" remains, and Global.units is
                    // put in its place. For example, km "3.25" with edt "5 minutes" renders "3.25
                    // <units> / 5 min".
                    first_dis_time.setText(
                            String.format("%s %s / %s", km.replace("kms", "").replace("km", ""), Global.units,
                                    getIntent().getExtras().getString("edt").toLowerCase(Locale.getDefault()).substring(0, 5)));
                } else {
                    first_dis_time.setText(
                            String.format("%s %s / %s", km.replace("kms", "").replace("km", ""), Global.units,
                                    getIntent().getExtras().getString("edt").toLowerCase(Locale.getDefault()).substring(0, 6)));
                }
                first_dis_time.setVisibility(View.VISIBLE);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }, 100);
        // Collapses the ": :" sequence in the product name to " :".
        aQuery.id(R.id.doc_name).enabled(false).text(getIntent().getExtras().getString("product_name").replace(": :", " :"));
        aQuery.id(R.id.booking_date).text(getIntent().getExtras().getString("booking_date"));
        aQuery.id(R.id.pay_type).text(getIntent().getExtras().getString("pay_type"));
        aQuery.id(R.id.pay_sta).text(getIntent().getExtras().getString("pay_sta"));
        aQuery.id(R.id.items).text(getIntent().getExtras().getString("items"));
        String discount = getIntent().getExtras().getString("discount");
        try {
            // The row is hidden when the last two chars are " 0", e.g. "$ 0". "$ 10" ends in "10"
            // and is shown. A one-char value makes substring throw, and the catch below then tests
            // only the last char, so "0" also hides the row.
            if (discount.substring(discount.length() - 2).equals(" 0")) {
                aQuery.id(R.id.discount_rl).getView().setVisibility(View.GONE);
            } else {
                // Prefixed with "- " so it reads as a deduction from the amount.
                aQuery.id(R.id.discount).text("- " + getIntent().getExtras().getString("discount"));
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (discount.substring(discount.length() - 1).equals("0")) {
                aQuery.id(R.id.discount_rl).getView().setVisibility(View.GONE);
            } else {
                aQuery.id(R.id.discount).text("- " + getIntent().getExtras().getString("discount"));
            }
        }

        String coupon = getIntent().getExtras().getString("coupon");
        try {
            // Same zero test as the discount row: a trailing " 0", or a lone trailing "0" when the
            // value is shorter than two chars.
            if (coupon.substring(coupon.length() - 2).equals(" 0")) {
                aQuery.id(R.id.coupon_rl).getView().setVisibility(View.GONE);
            } else {
                aQuery.id(R.id.coupon).text("- " + getIntent().getExtras().getString("coupon"));
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (coupon.substring(coupon.length() - 1).equals("0")) {
                aQuery.id(R.id.coupon_rl).getView().setVisibility(View.GONE);
            } else {
                aQuery.id(R.id.coupon).text("- " + getIntent().getExtras().getString("coupon"));
            }
        }
        aQuery.id(R.id.amount).text(getIntent().getExtras().getString("sub_tot"));
        aQuery.id(R.id.gt).text(getIntent().getExtras().getString("gt"));
        tx = Global.pageLanguageSetting.optString("taxes_charges");
        TextView showAlertView = findViewById(R.id.showalert);
        SpannableString content = new SpannableString(tx);
        // Underlines the whole label so it looks like a link; tapping it opens the charges dialog.
        content.setSpan(new UnderlineSpan(), 0, content.length(), 0);
        showAlertView.setText(content);

        ArrayList<String> strings = new ArrayList<>();
        Map<String, Double> stringDoubleMap = new HashMap<>();
        try {
            // Expects an array of objects with "label" and "price". Each row is "label#symbol
            // price". A row is added before its price is parsed, so a bad price keeps that row but
            // ends the loop. Rows and prices from earlier entries stay.
            JSONArray jsonArray = new JSONArray(getIntent().getExtras().getString("charges"));
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                strings.add(jsonObject.optString("label") + "#" + getIntent().getExtras().getString("currencySymbol") + " " + jsonObject.optString("price"));
                // Keyed by index, so two charges with the same label are both counted.
                stringDoubleMap.put("" + i, Double.parseDouble(jsonObject.optString("price")));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Both branches add up the same values. The stream version needs API 24, and only it also
        // requires the "currencySymbol" extra. On API 24+ without that extra, totalCharges stays 0 and the
        // tax row is left visible.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            if (getIntent().getExtras().containsKey("currencySymbol")) {
                try {
                    // E.g. prices 1.5 and 2 sum to 3.5 and show as "symbol 3.50". String.format
                    // uses the default locale, so the decimal separator can be a comma.
                    totalCharges = stringDoubleMap.values().stream().mapToDouble(aDouble -> aDouble).sum();
                    aQuery.id(R.id.asd).text(getIntent().getExtras().getString("currencySymbol") + " " + String.format("%.2f", totalCharges));
                    // Exact comparison: the row hides only when there are no charges or every
                    // price is zero.
                    if (totalCharges == 0d) {
                        aQuery.id(R.id.tax_rl).getView().setVisibility(View.GONE);
                    }
                } catch (Exception ignored) {
                }
            }
        } else {
            // This branch sums without needing currencySymbol. The zero check runs before the
            // label text is set, so the row is hidden even if setting the text fails.
            totalCharges = 0d;
            for (Double v : stringDoubleMap.values()) totalCharges += v;
            if (totalCharges == 0d) {
                aQuery.id(R.id.tax_rl).getView().setVisibility(View.GONE);
            }
            try {
                aQuery.id(R.id.asd).text(getIntent().getExtras().getString("currencySymbol") + " " + String.format("%.2f", totalCharges));
            } catch (Exception ignored) {
            }
        }

        // Each tap builds a fresh builder and dialog. It reuses the strings list and totalCharges
        // computed above, which are not recomputed here.
        aQuery.id(R.id.showalert).clicked(v -> {

            alertDialog = new AlertDialog.Builder(OrderDetail.this);

            LayoutInflater inflater = getLayoutInflater();
            // Inflated with a null root because the builder supplies the dialog's container.
            final View dialogView = inflater.inflate(R.layout.alert_box, null);
            alertDialog.setView(dialogView);

            ((TextView) dialogView.findViewById(R.id.tv_alert)).setText(tx);
            ((TextView) dialogView.findViewById(R.id.total)).setText(Global.pageLanguageSetting.optString("Dd_Total_Charges"));
            TextView close = dialogView.findViewById(R.id.close);
            close.setText(Global.pageLanguageSetting.optString("DD_CLOSE"));
            TextView title_dis = dialogView.findViewById(R.id.title_des);
            try {
                title_dis.setText(getIntent().getExtras().getString("currencySymbol") + " " + String.format("%.2f", totalCharges));
            } catch (Exception ignore) {
            }
            // Goes through the show field because the dialog instance exists only after show()
            // returns below. The listener runs later, on a click, when the field is already set.
            close.setOnClickListener(v1 -> show.dismiss());
            ListView listView = dialogView.findViewById(R.id.lv);
            listView.setAdapter(new AlertAdapter(OrderDetail.this, R.layout._alert_item, strings));
            // With no charges the list is hidden, but the total line is still shown.
            if (strings.size() == 0) {
                listView.setVisibility(View.GONE);
            }
            try {
                show = alertDialog.show();
            } catch (Exception e1) {
                e1.printStackTrace();
            }
        });
    }

    /**
     * Pads to two digits: 0 gives "00", 7 gives "07", and 12 gives "12". Values of 10 or more are
     * returned unchanged.
     */
    private String twoDigitString(int number) {

        if (number == 0) {
            return "00";
        }

        if (number / 10 == 0) {
            return "0" + number;
        }

        return String.valueOf(number);
    }
}
