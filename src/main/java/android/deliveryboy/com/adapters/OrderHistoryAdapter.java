/*
 * Shows a driver's orders as cards in a RecyclerView, with an optional progress row at the end for
 * paging. Rows come from a list of Data that add, addAll, remove and clear change one entry at a
 * time, each with a matching notify call, while isLoadingAdded and a null last entry together mark
 * the footer. Binding a card fills its texts and sets a click handler. For an order whose status
 * is below 6, a tap copies its fields into static Global and HomeMapFragment state and swaps in a
 * HomeMapFragment. For any other status, a tap starts OrderDetail with the order packed into
 * extras. addLoadingFooter has to come before removeLoadingFooter.
 */
package android.deliveryboy.com.adapters;

import android.app.Activity;
import android.content.Intent;
import android.deliveryboy.com.R;
import android.deliveryboy.com.activity.HomeActivity;
import android.deliveryboy.com.activity.OrderDetail;
import android.deliveryboy.com.fragments.HomeMapFragment;
import android.deliveryboy.com.pojos.Data;
import android.deliveryboy.com.utils.Global;
import android.os.Handler;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;

import java.util.ArrayList;
import java.util.List;

public class OrderHistoryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * View type codes, as returned by getItemViewType and switched on in onCreateViewHolder and
     * onBindViewHolder.
     */
    private static final int ITEM = 0;
    private static final int LOADING = 1;
    private List<Data> list;
    /**
     * True while the last list entry is the null footer; getItemViewType reads it, so it must
     * change together with that entry.
     */
    private boolean isLoadingAdded = false;
    /**
     * The click path casts this to FragmentActivity to get its fragment manager. Any other
     * Activity throws there, and the click handler's catch swallows it.
     */
    private Activity mContext;
    /**
     * Shared by every card, so a tap on one card also blocks taps on any other card for the next
     * second.
     */
    private long mLastClickTime = 0;
    /**
     * Reused by each bind: it first holds the numeric status text and is then replaced by its
     * localized label.
     */
    String order_status="";


    public OrderHistoryAdapter(Activity activity) {
        mContext = activity;
        list = new ArrayList<>();
    }
    /**
     * Returns the adapter's own list, so changes made through it bypass the notify calls.
     */
    public List<Data> getList() {
        return list;
    }

    /**
     * Keeps the given list by reference and notifies nothing, so the RecyclerView shows it only
     * after a later notify call.
     */
    public void setList(List<Data> list) {
        this.list = list;
    }
    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Only ITEM and LOADING reach the switch, because getItemViewType returns nothing else;
        // any other code would give back a null holder.
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        RecyclerView.ViewHolder viewHolder = null;
        switch (viewType) {
            case ITEM:
                viewHolder = getViewHolder(parent, inflater);
                break;
            case LOADING:
                View v = inflater.inflate(R.layout.item_progress, parent, false);
                viewHolder = new LoadingVH(v);
                break;
        }
        return viewHolder;
    }

    private RecyclerView.ViewHolder getViewHolder(ViewGroup parent, LayoutInflater inflater) {
        RecyclerView.ViewHolder viewHolder;
        // Order cards use current_deliveries_items; the footer uses item_progress.
        View v1 = inflater.inflate(R.layout.current_deliveries_items, parent, false);
        viewHolder = new MyViewHolder(v1);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // LOADING rows have nothing to bind, so only ITEM rows are handled.
        switch (getItemViewType(position)) {
            case ITEM:
                final MyViewHolder holder1 = (MyViewHolder) holder;
                final Data currBooking = list.get(position);
                System.out.println("");
                holder1.date.setText(currBooking.getAddedon());
                holder1.order_id.setText(Global.pageLanguageSetting.optString("order_id_food")+" : "+currBooking.getOrderId());
                order_status = String.valueOf(currBooking.getOrderStatus());

                // The numeric status picks both the screen a tap opens and the status label shown
                // below.
                int status = Integer.parseInt(order_status);
                Intent intent;

                // Orders still in progress open the map, finished ones open the detail screen
                if (status < 6) {
                    // The coordinates are joined as "lat###lng", so a pickup at 12.5, 77.1 becomes
                    // "12.5###77.1".
                    intent = new Intent(mContext, HomeActivity.class);
                    intent.putExtra("orderStatus", order_status);
                    // Binding any in-progress row sets this flag, even if the row is never tapped.
                    HomeMapFragment.Companion.setOrderOnProcess(true);
                    try {
                        // If a pickup or drop detail is missing, the exception is printed and the
                        // intent simply lacks these extras.
                        intent.putExtra("pickupLoc", currBooking.getPickupFromDetail().getLatitude() + "###" + currBooking.getPickupFromDetail().getLongitude());
                        intent.putExtra("dropLoc", currBooking.getDropToDetail().getLatitude() + "###" + currBooking.getDropToDetail().getLongitude());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {

                    // OrderDetail gets address texts under the same pickupLoc and dropLoc keys
                    // that HomeActivity gets coordinates under.
                    intent = new Intent(mContext, OrderDetail.class);
                    try {
                        intent.putExtra("pickupLoc", currBooking.getPickupFromDetail().getPickupAddress());
                        intent.putExtra("dropLoc", currBooking.getDropToDetail().getDropAddress());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                // Status labels indexed by order status code
                final  String[] statusArrayLabel = { "0",
                        Global.pageLanguageSetting.optString("DD_ORDER_IS_PLACED"),
                        Global.pageLanguageSetting.optString("DD_ORDER_IS_ACCEPTED_BY_ADMIN"),
                        Global.pageLanguageSetting.optString("DD_ORDER_IS_ACCEPTED_BY_DELIVERY_BOY"),
                        Global.pageLanguageSetting.optString("DD_ORDER_IS_PICKED_UP"),
                        Global.pageLanguageSetting.optString("DD_ORDER_IS_SHIPPED"),
                        Global.pageLanguageSetting.optString("delivered"),
                        Global.pageLanguageSetting.optString("DD_ORDER_IS_CANCELED_BY_ADMIN"),
                        Global.pageLanguageSetting.optString("DD_ORDER_IS_CANCELLED_BY_APP_USER")
                };
                final String pending = Global.pageLanguageSetting.optString("pending");

                // Only codes 1 to 8 are mapped, so index 0 of the label array is never used.
                // Status 4 shows the picked-up label, while a status of 9 stays "9" and displays
                // as "Status : 9".
                if (order_status.equals("1")) {
                    order_status = statusArrayLabel[1];
                }
                if (order_status.equals("2")) {
                    order_status = statusArrayLabel[2];
                }
                if (order_status.equals("3")) {
                    order_status = statusArrayLabel[3];
                }
                if (order_status.equals("4")) {
                    order_status = statusArrayLabel[4];

                }
                if (order_status.equals("5")) {
                    order_status = statusArrayLabel[5];
                }
                if (order_status.equals("6")) {
                    order_status = statusArrayLabel[6];
                }
                if (order_status.equals("7")) {
                    order_status = statusArrayLabel[7];
                }
                if (order_status.equals("8")) {
                    order_status = statusArrayLabel[8];
                }

                // The "Status : " prefix is fixed text; only the label after it comes from the
                // language settings.
                holder1.status.setText("Status : " + order_status);
                // A recycled row still holds the texts and click of the order it showed before.
                holder1.pay_type.setText("");
                holder1.pickup.setText("");
                holder1.delivery.setText("");
                holder1.amount.setText("");
                holder1.crd.setOnClickListener(null);

                try {
                    // A payment detail whose toString is empty falls back to the localized
                    // "pending" label. If getPaymentDetail returns null, this throws and the catch
                    // at the bottom leaves the rest of the row empty, with no click listener.
                    if (currBooking.getPaymentDetail().toString().length() > 0) {
                        holder1.pay_type.setText(currBooking.getPaymentDetail().getPaymentLabel());
                    } else {
                        holder1.pay_type.setText(pending);
                    }

                    // The card uses getAddress, while the OrderDetail intent above carries
                    // getPickupAddress and getDropAddress.
                    holder1.pickup.setText(currBooking.getPickupFromDetail().getAddress().trim());
                    holder1.delivery.setText(currBooking.getDropToDetail().getAddress().trim());
                    // The amount shows as the currency symbol, a space, then the final amount, for
                    // example "$ 12.50".
                    holder1.amount.setText(currBooking.getPriceDetail().getCurrencySymbol() + " " + currBooking.getPriceDetail().getFinalAmountToPay());
                    // The lambda needs effectively final copies, because intent and order_status
                    // are assigned in branches above.
                    final Intent finalIntent = intent;

                    final String finalOrder_status = order_status;
                    holder1.crd.setOnClickListener(v -> {
                        // Ignore repeated taps within one second
                        if (SystemClock.elapsedRealtime() - mLastClickTime < 1000) {
                            return;
                        }
                        // The time is stored only after a tap passes, so rapid taps don't keep
                        // extending the one-second block.
                        mLastClickTime = SystemClock.elapsedRealtime();
                        try {

                            // The click writes the order into static Global fields, and these keep
                            // their values after the handler returns.
                            Global.pubnubChannel = currBooking.getPubnubChannel();

                            finalIntent.putExtra("fromNotification", "0");
                            finalIntent.putExtra("bookingId", currBooking.getOrderId());
                            finalIntent.putExtra("price", currBooking.getPriceDetail().getCurrencySymbol() + " " + currBooking.getPriceDetail().getFinalAmountToPay());
                            // A pickup time of 0 passes the raw "0" times and sets the drop
                            // location as coordinates. Any other value is formatted through
                            // Global.calculateTime for both pickup and drop.
                            if (String.valueOf(currBooking.getPickupFromDetail().getTimeInSec()).equals("0")) {
                                Global.notificationDropLocation =  currBooking.getDropToDetail().getLatitude() + "###" + currBooking.getDropToDetail().getLongitude();
                                finalIntent.putExtra("ept", String.valueOf(currBooking.getPickupFromDetail().getTimeInSec()));
                                finalIntent.putExtra("edt", String.valueOf(currBooking.getDropToDetail().getTimeInSec()));
                            } else {
                                finalIntent.putExtra("ept", Global.calculateTime(String.valueOf(currBooking.getPickupFromDetail().getTimeInSec())));
                                finalIntent.putExtra("edt", Global.calculateTime(String.valueOf(currBooking.getDropToDetail().getTimeInSec())));
                            }
                            // The booking date is read back from the card, so it is the same
                            // getAddedon text the row shows.
                            finalIntent.putExtra("booking_date", holder1.date.getText().toString());
                            finalIntent.putExtra("distanceTravelToDeliveryBoy", currBooking.getDistanceTravelToDeliveryBoy());
                            finalIntent.putExtra("senderName", currBooking.getPickupFromDetail().getSenderName());
                            try {
                                Global.recieverName = currBooking.getDropToDetail().getRecieverName();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            // The same toString-length test as in binding picks the payment label
                            // or the "pending" text.
                            if (currBooking.getPaymentDetail().toString().length() > 0) {
                                finalIntent.putExtra("pay_type", currBooking.getPaymentDetail().getPaymentLabel());
                            } else {
                                finalIntent.putExtra("pay_type", pending);
                            }

                            // Only "completed" or "Completed" count as paid; every other value, or
                            // a missing detail that throws, leads elsewhere. A null payment status
                            // throws, and the outer catch then ends the click with nothing
                            // started.
                            if (currBooking.getPaymentStatus().equals("completed") || currBooking.getPaymentStatus().equals("Completed"))
                                finalIntent.putExtra("pay_sta", Global.pageLanguageSetting.optString("completed"));
                            else
                                finalIntent.putExtra("pay_sta", Global.pageLanguageSetting.optString("pending"));
                            // The item count is always sent as "1".
                            finalIntent.putExtra("items", "1");
                            // Discount, coupon, subtotal and grand total each get the currency
                            // symbol and a space in front, as the card amount does.
                            finalIntent.putExtra("discount", currBooking.getPriceDetail().getCurrencySymbol() + " " + currBooking.getPriceDetail().getDetails().getDiscount());
                            finalIntent.putExtra("coupon", currBooking.getPriceDetail().getCurrencySymbol() + " " + currBooking.getPriceDetail().getDetails().getCoupon());
                            finalIntent.putExtra("sub_tot", currBooking.getPriceDetail().getCurrencySymbol() + " " + currBooking.getPriceDetail().getActualPrice());
                            finalIntent.putExtra("gt", currBooking.getPriceDetail().getCurrencySymbol() + " " + currBooking.getPriceDetail().getFinalAmountToPay());

                            // The other charges are serialized to a JSON array string, because the
                            // extras only carry primitive values and strings; an order without them
                            // has none to list.
                            JsonElement charges = new GsonBuilder().create().toJsonTree(currBooking.getPriceDetail().getDetails().getOtherChanges());
                            JsonArray chargesJson = charges.isJsonArray() ? charges.getAsJsonArray() : new JsonArray();
                            finalIntent.putExtra("charges", chargesJson.toString());
                            finalIntent.putExtra("currencySymbol", currBooking.getPriceDetail().getCurrencySymbol());
                            // keyValue stays empty when the shipping content is missing or throws.
                            String keyValue = "";
                            try {
                                // Brackets and quotes are stripped from the content's string form,
                                // so ["Box","Small"] becomes ": Box,Small : ".
                                keyValue = ": " + currBooking.getShippingType().getContent().toString().replace("[", "").replace("]", "").replace("\"", "") + " : ";
                            } catch (Exception e) {

                            }
                            try {
                                // Each contact or payment lookup falls back to an empty string, so
                                // a stale value from an earlier order is not left behind.
                                Global.notificationPaymentMethod = currBooking.getPaymentDetail().getPaymentMethod();
                            } catch (Exception e) {
                                Global.notificationPaymentMethod = "";
                            }


                            try {
                                Global.recieverMobileNumber = currBooking.getDropToDetail().getRecieverMobileNo();
                            } catch (Exception e) {
                                Global.recieverMobileNumber = "";
                            }
                            try {
                                Global.senderMobileNumber = currBooking.getPickupFromDetail().getSenderMobileNo();
                            } catch (Exception e) {
                                Global.senderMobileNumber = "";
                            }


                            // The product name is the type, then keyValue, then the declared
                            // value. Without content, type and value run together with no
                            // separator.
                            finalIntent.putExtra("product_name", currBooking.getShippingType().getType() + keyValue + currBooking.getShippingType().getDeclaredValue());

                            // In-progress orders stay inside the current activity: fields go to
                            // Global and a fresh map fragment takes over the content frame. Orders
                            // with status 6 or above open OrderDetail instead.
                            if (currBooking.getOrderStatus() < 6) {
                                Global.notificationPrice = currBooking.getPriceDetail().getCurrencySymbol() + " " + currBooking.getPriceDetail().getFinalAmountToPay();
                                Global.notificationPickupLocation =  currBooking.getPickupFromDetail().getAddress().trim();
                                Global.notificationDropLocation = currBooking.getDropToDetail().getAddress().trim();
                                Global.notificationOrderId = currBooking.getOrderId();
                                Global.distanceToTravel = currBooking.getDistanceTravelToDeliveryBoy();
                                Global.orderStatus = String.valueOf(currBooking.getOrderStatus());
                                Global.senderName = currBooking.getPickupFromDetail().getSenderName();
                                // A missing vehicle info throws here, before the fragment is
                                // replaced, so the tap does nothing visible.
                                Global.vehicleType = currBooking.getVehicleInfo().getName();

                                // With a pickup time of 0 the expected times are cleared and both
                                // locations are set again, as "lat###lng", over the addresses set
                                // just above.
                                if (String.valueOf(currBooking.getPickupFromDetail().getTimeInSec()).equals("0")) {
                                    HomeMapFragment.Companion.setExpectedTimeToPickOrder("");
                                    HomeMapFragment.Companion.setExpectedTimeToShippedOrder("");
                                    Global.notificationDropLocation =  currBooking.getDropToDetail().getLatitude() + "###" + currBooking.getDropToDetail().getLongitude();
                                    Global.notificationPickupLocation =  currBooking.getPickupFromDetail().getLatitude() + "###" + currBooking.getPickupFromDetail().getLongitude();
                                } else {
                                    HomeMapFragment.Companion.setExpectedTimeToPickOrder(Global.calculateTime(String.valueOf(currBooking.getPickupFromDetail().getTimeInSec())));
                                    HomeMapFragment.Companion.setExpectedTimeToShippedOrder(Global.calculateTime(String.valueOf(currBooking.getDropToDetail().getTimeInSec())));
                                }
                                if (currBooking.getPaymentDetail().toString().length() > 0) {
                                    Global.notificationPaymentLabel = currBooking.getPaymentDetail().getPaymentLabel();
                                } else {
                                    Global.notificationPaymentLabel = pending;
                                }
                                // Only statuses 5 and 2 leave isFromCurr unchanged; it is set but
                                // never cleared here.
                                if (currBooking.getOrderStatus() != 5 && currBooking.getOrderStatus() != 2)
                                    Global.isFromCurr = true;

                                // A new fragment is created on each tap and replaces whatever is
                                // in content_frame under the "HomeMapFragment" tag.
                                HomeMapFragment fragment = new HomeMapFragment();
                                FragmentTransaction transaction = ((FragmentActivity) mContext).getSupportFragmentManager().beginTransaction();
                                transaction.replace(R.id.content_frame, fragment, "HomeMapFragment");
                                transaction.commit();

                                // Show the layout matching the order status once the fragment is in place
                                new Handler().postDelayed(() -> {
                                    if (currBooking.getOrderStatus() == 1 || currBooking.getOrderStatus() == 2) {
                                        fragment.firstNotificationData();
                                    } else if (currBooking.getOrderStatus() == 3) {
                                        fragment.iamonthewayLay();
                                    } else if (currBooking.getOrderStatus() == 4) {
                                        fragment.iamonthewaytodropLay();
                                    }
                                }, 100);

                            } else {
                                // The extras gathered above are used only on this path.
                                mContext.startActivity(finalIntent);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    });
                    // Exits the switch after a full bind; if binding throws, the catch leaves the
                    // cleared row with no click listener.
                    break;
                } catch (Exception e) {
                    e.printStackTrace();
                }
        }
    }

    @Override
    public int getItemCount() {
        // Counts the footer's null entry as a row.
        return (list == null) ? 0 : list.size();
    }

    @Override
    public int getItemViewType(int position) {
        // The footer is the null entry that addLoadingFooter puts last, so while isLoadingAdded is
        // set the last row is the progress row and every order keeps its own row.
        return (position == list.size() - 1 && isLoadingAdded) ? LOADING : ITEM;
    }

    public void add(Data r) {
        // Each append is notified at its new last index, so the RecyclerView animates it in place.
        list.add(r);
        System.out.println("pageNum :  adapter" + list.size());
        notifyItemInserted(list.size() - 1);
    }

    /**
     * Appends one by one, so each order gets its own insert notification.
     */
    public void addAll(List<Data> orders) {
        for (Data result : orders) {
            add(result);
        }
    }

    /**
     * indexOf uses equals and finds only the first match; an entry not in the list is ignored.
     */
    public void remove(Data r) {
        int position = list.indexOf(r);
        if (position > -1) {
            list.remove(position);
            notifyItemRemoved(position);
        }
    }

    /**
     * The flag is cleared first, then row 0 is removed until the list is empty, footer included.
     * Each step notifies removal at position 0.
     */
    public void clear() {
        isLoadingAdded = false;
        while (getItemCount() > 0) {
            remove(getItem(0));
        }
    }

    /**
     * A list holding only the footer is not empty.
     */
    public boolean isEmpty() {
        return getItemCount() == 0;
    }


    public void addLoadingFooter() {
        // The flag is set before the insert is notified, so the new last row already reports
        // LOADING.
        isLoadingAdded = true;
        add(null);
    }

    /**
     * Removes the last list entry when it is the footer's null entry; call it after
     * addLoadingFooter, so that the list is not empty.
     */
    public void removeLoadingFooter() {
        isLoadingAdded = false;

        // On an empty list this index is -1, and getItem throws.
        int position = list.size() - 1;
        Data result = getItem(position);

        // A last entry that is not null stays in the list, although the flag is already cleared.
        if (result == null) {
            list.remove(position);
            notifyItemRemoved(position);
        }
    }

    private Data getItem(int position) {
        // No bounds check: positions outside the list throw.
        return list.get(position);
    }

    protected class MyViewHolder extends RecyclerView.ViewHolder {
        /**
         * Views are looked up once per holder and reused whenever the row is bound again.
         */
        TextView date, order_id, status, pickup, delivery, amount,pay_type;
        CardView crd;

        MyViewHolder(View itemView) {
            super(itemView);
            date = (TextView) itemView.findViewById(R.id.date);
            order_id = (TextView) itemView.findViewById(R.id.order_id);
            status = (TextView) itemView.findViewById(R.id.status);
            pickup = (TextView) itemView.findViewById(R.id.pickup);
            delivery = (TextView) itemView.findViewById(R.id.delivery);
            amount = (TextView) itemView.findViewById(R.id.amount);
            pay_type = (TextView) itemView.findViewById(R.id.pay_type);
            crd = (CardView) itemView.findViewById(R.id.crd);
        }
    }

    /**
     * Holds only the item_progress view; nothing is bound to it.
     */
    protected class LoadingVH extends RecyclerView.ViewHolder {

        public LoadingVH(View itemView) {
            super(itemView);

        }
    }
}
