/*
 * Fragment that fetches and lists the delivery boy's current deliveries. onCreateView sets the
 * host activity's toolbar title and colour, clears its menu, shows a progress dialog and schedules
 * getData 1500 ms later. getData posts a "getCurrentDeliveries" request through
 * Global.makeHTTPRequest. Its success callback turns each item of the "data" array into a string
 * map in list and binds list to a RecyclerView. Its failure callback shows a no-internet or
 * server-error dialog. Both callbacks dismiss the dialog created in onCreateView, so getData must
 * not run before the view is created.
 */
package android.deliveryboy.com.fragments;

import android.app.Dialog;
import android.deliveryboy.com.R;
import android.deliveryboy.com.adapters.CurrentDeliveriesAdapter;
import android.deliveryboy.com.utils.ApiCallback;
import android.deliveryboy.com.utils.DProgressDialog;
import android.deliveryboy.com.utils.Global;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class CurrentDeliveries extends Fragment {
    View view;
    RecyclerView recyclerView;
    /**
     * One map per delivery, holding every top-level field of that item as a string; it is the
     * adapter's backing list and is cleared before each successful reload so rows are not
     * duplicated.
     */
    ArrayList<HashMap<String, String>> list = new ArrayList<>();
    /**
     * Created and shown in onCreateView; getData's callbacks dismiss it.
     */
    Dialog dialog;

    ActionBar actionBar;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.current_deliveries, container, false);
        Toolbar toolbar;
        // The toolbar belongs to the host activity's layout, not to this fragment's view.
        toolbar = getActivity().findViewById(R.id.toolbar);
        // A missing language setting or toolbar label only prints a stack trace; the title keeps
        // its previous text.
        try {
            ((TextView) toolbar.findViewById(R.id.toolbar_tv)).setText(Global.pageLanguageSetting.optString("currenct_delivery_foodcourt"));
            ((TextView) toolbar.findViewById(R.id.toolbar_tv)).setTextColor(Global.ToolbartextColor);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Removes menu items that other screens may have added to the shared toolbar.
        toolbar.getMenu().clear();
        dialog = DProgressDialog.progressDialog(getActivity(), Global.loaderMsg);
        dialog.show();

        // The no-argument Handler binds to the calling thread's looper, the main thread here, so
        // getData and its UI work run on the main thread after a 1500 ms delay.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                getData();

            }
        }, 1500);
        System.out.println("onCreate Current Deliveries");
        return view;
    }

    public void getData() {

        Map<String, String> param = new HashMap<String, String>();

        ApiCallback callback = new ApiCallback<String>() {
            @Override
            public void success(String result) {
                try {
                    System.out.println("getCurrentDeliveries : " + result);
                    Log.i("getCurrentDeliveries ", result);
                    JSONObject jb = new JSONObject(result);
                    // Dismissed once the body parses as JSON; if parsing fails, the outer catch
                    // runs and reports it as a failure.
                    dialog.dismiss();
                    try {

                        // Status is compared as text; a missing "status" yields an empty string
                        // and falls to the else branch, which shows the server's "msg".
                        if (jb.optString("status").equals("1")) {
                            // Throws when "data" is absent or not an array; the inner catch only
                            // prints, and the dialog has already been dismissed.
                            JSONArray json = jb.getJSONArray("data");
                            list.clear();
                            // An empty array shows the server's message instead of an empty list.
                            if (json.length() > 0) {
                                for (int i = 0; i < json.length(); i++) {
                                    HashMap<String, String> map = new HashMap<String, String>();
                                    JSONObject inobj = json.getJSONObject(i);
                                    Iterator<String> itr = inobj.keys();
                                    while (itr.hasNext()) {
                                        String key = itr.next();
                                        // Non-string values are stored in their text form, for
                                        // example {"orderId":12} becomes "orderId" → "12".
                                        map.put(key, inobj.optString(key));
                                    }
                                    list.add(map);
                                }
                                System.out.println("map data :" + list);

                                // The layout manager and a new adapter are attached on every
                                // successful load.
                                recyclerView = view.findViewById(R.id.recycler_view);
                                CurrentDeliveriesAdapter mAdapter = new CurrentDeliveriesAdapter(getActivity(), list);
                                RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getContext());
                                recyclerView.setLayoutManager(mLayoutManager);
                                recyclerView.setItemAnimator(new DefaultItemAnimator());
                                recyclerView.setAdapter(mAdapter);

                            } else {
                                Global.customDialog(getActivity(), jb.optString("msg"));
                            }

                        } else {
                            Global.customDialog(getActivity(), jb.optString("msg"));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // Reached when the body is not valid JSON; the raw body is passed to failure,
                    // which dismisses the dialog and shows it.
                    failure(result);
                }
            }

            @Override
            public void failure(String result) {
                dialog.dismiss();
                try {
                    // Connection failures are recognised only by the exception name appearing in
                    // the failure text.
                    if (result.contains("ConnectException")) {
                        Global.showAlertDialogNoInternet(getActivity());

                    } else {
                        Global.customDialog(getActivity(), Global.serverError + "\n" + result);
                    }
                } catch (Exception e) {
                    // Reached when result is null, so the contains check throws; the raw result is
                    // shown instead.
                    Global.customDialog(getActivity(), result);
                }
            }
        };


        // "method" picks the server action; the other keys identify the app, page, delivery boy
        // and language.
        param.put("method", "getCurrentDeliveries");
        param.put("appId", Global.appId);
        param.put("pageId", Global.pageIdentifire);
        param.put("deliveryBoyId", Global.deliveryBoyId);
        param.put("lang", Global.lang);
        try {
            // vehicleId comes from the stored login response; the try keeps the request going if
            // that map is null.
            param.put("vehicleId", Global.loginResponseMap.get("vehicleTypeId"));
        } catch (Exception e) {
            e.printStackTrace();
        }

        Log.i("getCurrentDeliveries ", Global.DURL);
        Log.i("getCurrentDeliveries ", param.toString());
        System.out.println("getCurrentDeliveries param : " + param.toString());
        HashMap<String, String> hashMap = new HashMap<>();
        try {
            for (String key : param.keySet()) {
                String value = param.get(key);
                hashMap.put(key, new String(value.getBytes(), StandardCharsets.ISO_8859_1));
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        Global.makeHTTPRequest(Global.DURL, param, getActivity(), callback);
    }




    /**
     * Only logs; the list is not reloaded on resume, only when the view is created.
     */
    @Override
    public void onResume() {
        super.onResume();
        System.out.println("onResume Current Deliveries");
    }







    @Override
    public void onPause() {
        super.onPause();
        System.out.println("onPause Current Deliveries");
    }
}
