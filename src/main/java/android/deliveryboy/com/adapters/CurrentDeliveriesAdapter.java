/*
 * Shows delivery orders as card rows and, on a tap, sends the delivery person either into the live
 * map flow or to a detail screen. Each order is a map of string fields, several of which hold JSON
 * text. onCreateViewHolder inflates a row, and the holder caches its views. onBindViewHolder fills
 * the texts, builds an Intent whose target depends on the numeric orderStatus, and attaches a
 * click listener. For statuses below 6 the click copies order data into static fields of Global
 * and HomeMapFragment, swaps in a new HomeMapFragment, and calls the fragment method for that
 * status after 100 ms; for other statuses it starts the prepared Intent.
 */
package android.deliveryboy.com.adapters;

import android.app.Activity;
import android.content.Intent;
import android.deliveryboy.com.R;
import android.deliveryboy.com.activity.HomeActivity;
import android.deliveryboy.com.activity.OrderDetail;
import android.deliveryboy.com.fragments.HomeMapFragment;
import android.deliveryboy.com.utils.Global;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CurrentDeliveriesAdapter extends RecyclerView.Adapter<CurrentDeliveriesAdapter.MyViewHolder>{

    /**
     * Must be a FragmentActivity whose layout has R.id.content_frame, because the click path for
     * in-progress orders casts it and replaces that container.
     */
    private Activity mContext;
    /**
     * Held by reference, so the row count and contents follow the caller's list; each map carries
     * string fields such as orderId, orderStatus and several JSON-encoded details.
     */
    private ArrayList<HashMap<String, String>> list;
    /**
     * Shared by every bind: it first holds the raw status code of the row being bound and is then
     * overwritten with that status's localized label. The click handler therefore re-reads the
     * code from the map instead of this field.
     */
    String order_status = "";

    public CurrentDeliveriesAdapter(Activity mContext, ArrayList<HashMap<String, String>> list) {
        this.mContext = mContext;
        this.list = list;
    }

    /**
     * Caches the row's views once so that binding a recycled row only sets texts and a listener.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView date, order_id, status, pickup, delivery, amount, pay_type;
        public CardView crd;

        public MyViewHolder(View view) {
            super(view);
            date = view.findViewById(R.id.date);
            order_id = view.findViewById(R.id.order_id);
            status = view.findViewById(R.id.status);
            pickup = view.findViewById(R.id.pickup);
            delivery = view.findViewById(R.id.delivery);
            amount = view.findViewById(R.id.amount);
            pay_type = view.findViewById(R.id.pay_type);
            crd = view.findViewById(R.id.crd);
        }
    }


    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself; parent is still
        // passed so the layout params are resolved.
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.current_deliveries_items, parent, false);

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {
        // Every later read goes through this map; a missing or non-numeric orderStatus makes
        // Integer.parseInt throw before any text is set.
        final HashMap<String, String> map = list.get(position);
        // Built once per bind and captured by the listener, which adds further extras to this same
        // Intent on each tap.
        final Intent intent;

        holder.date.setText(map.get("addedon"));
        holder.order_id.setText(Global.pageLanguageSetting.optString("order_id_food") + " : " + map.get("orderId"));
        order_status = map.get("orderStatus");

        // Orders still in progress (status below 6) open on the map, finished ones open the detail screen
        if (Integer.parseInt(order_status) < 6) {
            intent = new Intent(mContext, HomeActivity.class);
            intent.putExtra("orderStatus", order_status);
            // Set while binding, so merely showing an in-progress order marks one as in process,
            // before any tap.
            HomeMapFragment.Companion.setOrderOnProcess(true);
            try {
                // Coordinates are joined with "###", so a latitude of 12.9 and a longitude of 77.6
                // give "12.9###77.6". If either detail is not valid JSON, the exception is logged
                // and the remaining location extras are skipped.
                intent.putExtra("pickupLoc", (new JSONObject(map.get("pickupFromDetail"))).optString("latitude") + "###" + (new JSONObject(map.get("pickupFromDetail"))).optString("longitude"));
                intent.putExtra("dropLoc", (new JSONObject(map.get("dropToDetail"))).optString("latitude") + "###" + (new JSONObject(map.get("dropToDetail"))).optString("longitude"));
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            intent = new Intent(mContext, OrderDetail.class);
            try {
                // Finished orders use the same extra keys but carry address text instead of
                // coordinates.
                intent.putExtra("pickupLoc", (new JSONObject(map.get("pickupFromDetail"))).optString("pickupAddress"));
                intent.putExtra("dropLoc", (new JSONObject(map.get("dropToDetail"))).optString("dropAddress"));

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // The array index equals the status code, and index 0 is a placeholder. For example, code
        // "4" maps to the DD_ORDER_IS_PICKED_UP text, and code "6" maps to the delivered text.
        String[] order_status_array = {"0", Global.pageLanguageSetting.optString("DD_ORDER_IS_PLACED"), Global.pageLanguageSetting.optString("DD_ORDER_IS_ACCEPTED_BY_ADMIN"), Global.pageLanguageSetting.optString("DD_ORDER_IS_ACCEPTED_BY_DELIVERY_BOY"), Global.pageLanguageSetting.optString("DD_ORDER_IS_PICKED_UP"), Global.pageLanguageSetting.optString("DD_ORDER_IS_SHIPPED"), Global.pageLanguageSetting.optString("delivered"), Global.pageLanguageSetting.optString("DD_ORDER_IS_CANCELED_BY_ADMIN"), Global.pageLanguageSetting.optString("DD_ORDER_IS_CANCELLED_BY_APP_USER")};
        final String pending = Global.pageLanguageSetting.optString("pending");

        // Each check reads the field, which is replaced with a label on a match. A code outside
        // 1–8 finds no match and is shown as its raw digits.
        if (order_status.equals("1")) {
            this.order_status = order_status_array[1];
        }
        ;

        if (order_status.equals("2")) {
            this.order_status = order_status_array[2];
        }
        ;

        if (order_status.equals("3")) {
            this.order_status = order_status_array[3];
        }
        ;

        if (order_status.equals("4")) {
            this.order_status = order_status_array[4];
        }
        ;

        if (order_status.equals("5")) {
            this.order_status = order_status_array[5];
        }
        ;

        if (order_status.equals("6")) {
            this.order_status = order_status_array[6];
        }
        ;

        if (order_status.equals("7")) {
            this.order_status = order_status_array[7];
        }
        ;

        if (order_status.equals("8")) {
            this.order_status = order_status_array[8];
        }
        ;

        holder.status.setText("Status : " + this.order_status);
        // A recycled row still holds the texts and click of the order it showed before.
        holder.pay_type.setText("");
        holder.pickup.setText("");
        holder.delivery.setText("");
        holder.amount.setText("");
        holder.crd.setOnClickListener(null);
        try {
            // An empty paymentDetail string means there is no payment record yet, so the localized
            // pending text is shown.
            if (map.get("paymentDetail").length() > 0){
                holder.pay_type.setText((new JSONObject(map.get("paymentDetail")).optString("paymentLabel")));
            } else {
                holder.pay_type.setText(pending);
            }
            holder.pickup.setText((new JSONObject(map.get("pickupFromDetail")).optString("address")).trim());
            holder.delivery.setText((new JSONObject(map.get("dropToDetail")).optString("address")).trim());
            // The amount is shown as symbol plus value; "$" and "12.50" give "$ 12.50".
            holder.amount.setText(new JSONObject(map.get("priceDetail")).optString("currencySymbol") + " " + new JSONObject(map.get("priceDetail")).optString("finalAmountToPay"));
            final String order_sta = this.order_status;


            // Everything the next screen needs is re-parsed on each tap from the map captured at
            // bind time.
            holder.crd.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        // The channel is read through the position captured when the row was
                        // bound.
                        Global.pubnubChannel = list.get(position).get("pubnubChannel");
                        intent.putExtra("fromNotification", "0");
                        intent.putExtra("bookingId", map.get("orderId"));
                        intent.putExtra("price", new JSONObject(map.get("priceDetail")).optString("currencySymbol") + " " + new JSONObject(map.get("priceDetail")).optString("finalAmountToPay"));

                        // A pickup timeInSec of "0" means there is no time estimate: the raw "0"
                        // is passed on, and the drop coordinates are stored globally. Otherwise
                        // both times are converted by Global.calculateTime.
                        if ((new JSONObject(map.get("pickupFromDetail")).optString("timeInSec")).equals("0")) {
                            Global.notificationDropLocation = (new JSONObject(map.get("dropToDetail"))).optString("latitude") + "###" + (new JSONObject(map.get("dropToDetail"))).optString("longitude");
                            intent.putExtra("ept", (new JSONObject(map.get("pickupFromDetail")).optString("timeInSec")));
                            intent.putExtra("edt", (new JSONObject(map.get("dropToDetail")).optString("timeInSec")));
                        } else {
                            intent.putExtra("ept", Global.calculateTime((new JSONObject(map.get("pickupFromDetail")).optString("timeInSec"))));
                            intent.putExtra("edt", Global.calculateTime((new JSONObject(map.get("dropToDetail")).optString("timeInSec"))));
                        }

                        intent.putExtra("booking_date", holder.date.getText().toString());
                        intent.putExtra("distanceTravelToDeliveryBoy", map.get("distanceTravelToDeliveryBoy"));

                        intent.putExtra("senderName", new JSONObject(map.get("pickupFromDetail")).optString("senderName"));

                        try {
                            Global.recieverName = new JSONObject(map.get("dropToDetail")).optString("recieverName");
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        if (map.get("paymentDetail").length() > 0){
                            intent.putExtra("pay_type", (new JSONObject(map.get("paymentDetail")).optString("paymentLabel")));
                        } else {
                            intent.putExtra("pay_type", pending);
                        }
                        // Only these two spellings count as paid; any other value, including an
                        // empty one, shows the pending label.
                        if (map.get("paymentStatus").equals("completed") || map.get("paymentStatus").equals("Completed")) {
                            intent.putExtra("pay_sta", Global.pageLanguageSetting.optString("completed"));
                        } else {
                            intent.putExtra("pay_sta", Global.pageLanguageSetting.optString("pending"));
                        }

                        intent.putExtra("items", "1");
                        // details is a JSON object stored as a string inside priceDetail, so it is
                        // parsed a second time. If details is missing, this parse throws, and the
                        // outer catch ends the tap without navigating.
                        intent.putExtra("discount", new JSONObject(map.get("priceDetail")).optString("currencySymbol") + " " + new JSONObject((new JSONObject(map.get("priceDetail")).optString("details"))).optString("discount"));
                        intent.putExtra("coupon", new JSONObject(map.get("priceDetail")).optString("currencySymbol") + " " + new JSONObject((new JSONObject(map.get("priceDetail")).optString("details"))).optString("coupon"));
                        intent.putExtra("sub_tot", new JSONObject(map.get("priceDetail")).optString("currencySymbol") + " " + new JSONObject(map.get("priceDetail")).optString("actualPrice"));
                        intent.putExtra("gt", new JSONObject(map.get("priceDetail")).optString("currencySymbol") + " " + new JSONObject(map.get("priceDetail")).optString("finalAmountToPay"));
                        // otherChanges is parsed as a JSON array and turned back into text; an
                        // order without it has no other charges.
                        intent.putExtra("charges", (new JSONArray(new JSONObject(new JSONObject(map.get("priceDetail")).optString("details")).optString("otherChanges", "[]")).toString()));
                        intent.putExtra("currencySymbol", new JSONObject(map.get("priceDetail")).optString("currencySymbol"));

                        String shippingType, paymentMethod, recieverMobileNo, senderMobileNo;

                        shippingType = "";
                        paymentMethod = "";
                        recieverMobileNo = "";
                        senderMobileNo = "";

                        try {
                            // The content array is flattened to text: ["Box","Fragile"] becomes ":
                            // Box,Fragile : ". Any failure, such as a missing key, leaves the
                            // string empty.
                            shippingType = ": " + new JSONObject(map.get("shippingType")).getJSONArray("content").toString().replace("[", "").replace("]", "").replace("\"", "") + " : ";
                        } catch (Exception e) {
                            shippingType = "";
                        }
                        try {
                            paymentMethod = (new JSONObject(map.get("paymentDetail")).optString("paymentMethod"));
                        } catch (Exception e) {
                            paymentMethod = "";
                        }
                        try {
                            // getString throws when the key is absent, unlike the optString reads
                            // around it; the catch turns that case into an empty number.
                            recieverMobileNo = (new JSONObject(map.get("dropToDetail")).getString("recieverMobileNo"));
                        } catch (Exception e) {
                            recieverMobileNo = "";
                        }
                        try {
                            senderMobileNo = (new JSONObject(map.get("pickupFromDetail")).optString("senderMobileNo"));
                        } catch (Exception e) {
                            senderMobileNo = "";
                        }

                        // These globals are set for finished and in-progress orders alike, before
                        // the branch on status.
                        Global.recieverMobileNumber = recieverMobileNo;
                        Global.senderMobileNumber = senderMobileNo;
                        Global.notificationPaymentMethod = paymentMethod;

                        // The product name joins type, the flattened content and the declared
                        // value, for example "Parcel: Box,Fragile : 500".
                        intent.putExtra("product_name", (new JSONObject(map.get("shippingType")).optString("type")) + shippingType + (new JSONObject(map.get("shippingType")).optString("declaredValue")));

                        // The status code is re-read from the map because the field now holds a
                        // label.
                        if ((Integer.parseInt(map.get("orderStatus"))) < 6) {

                            Global.notificationPrice = new JSONObject(map.get("priceDetail")).optString("currencySymbol") + " " + new JSONObject(map.get("priceDetail")).optString("finalAmountToPay");
                            Global.notificationPickupLocation = (new JSONObject(map.get("pickupFromDetail"))).optString("address").trim();
                            Global.notificationDropLocation = (new JSONObject(map.get("dropToDetail"))).optString("address").trim();
                            Global.notificationOrderId = map.get("orderId");
                            Global.distanceToTravel = map.get("distanceTravelToDeliveryBoy");
                            Global.orderStatus = map.get("orderStatus");
                            Global.senderName = (new JSONObject(map.get("pickupFromDetail")).optString("senderName"));
                            // vehicleInfo must parse here; if it does not, the exception aborts
                            // the tap before the fragment is swapped.
                            Global.vehicleType = (new JSONObject(map.get("vehicleInfo")).optString("name"));

                            // Without a time estimate, the expected times are cleared, and the
                            // notification locations set just above are replaced by "lat###lng"
                            // coordinate strings.
                            if ((new JSONObject(map.get("pickupFromDetail")).optString("timeInSec")).equals("0")) {
                                HomeMapFragment.Companion.setExpectedTimeToPickOrder("");
                                HomeMapFragment.Companion.setExpectedTimeToShippedOrder("");
                                Global.notificationDropLocation = (new JSONObject(map.get("dropToDetail"))).optString("latitude") + "###" + (new JSONObject(map.get("dropToDetail"))).optString("longitude");
                                Global.notificationPickupLocation = (new JSONObject(map.get("pickupFromDetail"))).optString("latitude") + "###" + (new JSONObject(map.get("pickupFromDetail"))).optString("longitude");

                            } else {
                                HomeMapFragment.Companion.setExpectedTimeToPickOrder(Global.calculateTime((new JSONObject(map.get("pickupFromDetail")).optString("timeInSec"))));
                                HomeMapFragment.Companion.setExpectedTimeToShippedOrder(Global.calculateTime((new JSONObject(map.get("dropToDetail")).optString("timeInSec"))));
                            }

                            if (map.get("paymentDetail").length() > 0) {
                                Global.notificationPaymentLabel = (new JSONObject(map.get("paymentDetail")).optString("paymentLabel"));
                            } else {
                                Global.notificationPaymentLabel = pending;
                            }

                            // Statuses 5 and 2 leave Global.isFromCurr as it was; every other
                            // in-progress status sets it to true.
                            if (map.get("orderStatus").equals("5") || map.get("orderStatus").equals("2")) {
                            } else {
                                Global.isFromCurr = true;
                            }

                            final HomeMapFragment fragment1 = new HomeMapFragment();
                            // A fresh fragment replaces whatever is in content_frame; commit only
                            // schedules the change, which is why the status-specific call below is
                            // delayed.
                            FragmentTransaction ftTransaction = ((FragmentActivity) mContext).getSupportFragmentManager().beginTransaction();
                            ftTransaction.replace(R.id.content_frame, fragment1, "HomeMapFragment");
                            ftTransaction.commit();
                            final Handler h = new Handler();
                            // Wait briefly so the fragment is attached before showing the layout for the current status
                            h.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    // Statuses 1 and 2 share the first notification layout, 3 and
                                    // 4 show the two on-the-way layouts, and 5 shows the payment
                                    // layout. Any other in-progress code swaps the fragment but
                                    // calls nothing.
                                    if (map.get("orderStatus").equals("1") || map.get("orderStatus").equals("2")) {
                                        fragment1.firstNotificationData();
                                    } else if (map.get("orderStatus").equals("3")) {
                                        fragment1.iamonthewayLay();
                                    } else if (map.get("orderStatus").equals("4")) {

                                        fragment1.iamonthewaytodropLay();

                                    } else if (map.get("orderStatus").equals("5")) {
                                        Boolean imageUploadMandatory;
                                        // The mandate flag is tri-state: "0" is false, "1" is
                                        // true, and any other value passes null to the fragment.
                                        if (map.get("imageUploadMandate").equals("0")) {
                                            imageUploadMandatory = false;
                                        } else if (map.get("imageUploadMandate").equals("1")) {
                                            imageUploadMandatory = true;
                                        } else {
                                            imageUploadMandatory = null;
                                        }

                                        // maxImageUpload is parsed only when image upload is
                                        // enabled; otherwise a limit of 0 is passed.
                                        if (map.get("imageUpload").equals("1")) {
                                            fragment1.paymentLayout(true, Integer.parseInt(map.get("maxImageUpload")), imageUploadMandatory);
                                        } else {
                                            fragment1.paymentLayout(false, 0, imageUploadMandatory);
                                        }
                                    }

                                }
                            }, 100);
                        } else {
                            // Statuses of 6 or more open OrderDetail, with the extras collected
                            // above added to the Intent built at bind time.
                            mContext.startActivity(intent);
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public int getItemCount() {
        // The count is read live from the shared list, so changes made by the caller show up only
        // once the adapter is notified.
        return list.size();
    }

}
