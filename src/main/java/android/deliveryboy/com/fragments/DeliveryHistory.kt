/*
 * Shows a delivery person's past orders in a list, filtered by an optional date range and payment
 * mode. When the view is created it sets up the localized toolbar title, two date buttons, a
 * payment-mode spinner and a search icon, then loads history once with no filters. The spinner and
 * the date picker write their choices into the fragment's fields (label, fromTimeStamp,
 * toTimeStamp), and getData reads those fields to build the request, so a new choice only takes
 * effect on the next search tap. One date listener serves both buttons, and the date field tells
 * it which button opened the picker, so that field must be set before the dialog is shown.
 */
package android.deliveryboy.com.fragments

import android.app.DatePickerDialog
import android.app.Dialog
import android.deliveryboy.com.R
import android.deliveryboy.com.adapters.CurrentDeliveriesAdapter
import android.deliveryboy.com.utils.ApiCallback
import android.deliveryboy.com.utils.DProgressDialog
import android.deliveryboy.com.utils.Global
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.DatePicker
import android.widget.Spinner
import android.widget.TextView

import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.androidquery.AQuery

import java.io.IOException
import java.lang.reflect.Field
import java.nio.charset.StandardCharsets
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Calendar
import java.util.Date
import java.util.HashMap
import java.util.Locale

import org.json.JSONObject

class DeliveryHistory : Fragment() {
    /**
     * Bound to viewDH in onCreateView; getData and the button listeners look views up through it
     * by id.
     */
    var aQuery: AQuery? = null
    var viewDH: View? = null
    var fDate: Button? = null
    var tDate: Button? = null
    /**
     * Chosen range bounds in dd-MM-yyyy form, for example 05-03-2024. They are empty when no bound
     * is chosen or after an invalid range is reset.
     */
    var fromTimeStamp: String = ""
    var toTimeStamp: String = ""
    /**
     * Rows of the last successful response, each row a map of its JSON keys to string values;
     * getData clears and refills it in place.
     */
    var list = ArrayList<HashMap<String, String>>()
    var recyclerView: RecyclerView? = null
    var dialog: Dialog? = null
    var spinner: Spinner? = null
    /**
     * Payment-mode filter: empty for the first spinner entry, otherwise the spinner position as
     * text.
     */
    var label = ""
    /**
     * Localized placeholder shown on both date buttons while no date is set, and restored when a
     * range is rejected.
     */
    var dateLang: String? = null
    /**
     * Tells the picker which button opened it: 1 for the from-date, 2 for the to-date, and 0 until
     * a button is tapped.
     */
    var date = "0"

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // runOnUiThread runs the block at once when it is called on the UI thread, so viewDH is
        // normally set before it is returned below; with no attached activity nothing runs and
        // null is returned.
        getActivity()?.runOnUiThread(Runnable {
            viewDH = inflater.inflate(R.layout.delivery_history, container, false)
            aQuery = AQuery(getActivity(), viewDH)

            val toolbar = activity?.findViewById<Toolbar>(R.id.toolbar)
            // If the toolbar title view is missing or has another type, the cast throws and is
            // only logged, so setup continues.
            try {
                ((toolbar?.findViewById<View>(R.id.toolbar_tv)) as TextView).text = Global.pageLanguageSetting.optString("delivery_history_foodcourt")
                (toolbar?.findViewById<View>(R.id.toolbar_tv) as TextView).setTextColor(Global.ToolbartextColor)
            } catch (e: Exception) {
                e.printStackTrace()
            }
            toolbar?.menu?.clear()
            tDate = viewDH?.findViewById(R.id.toTimeStamp)
            fDate = viewDH?.findViewById(R.id.fromTimeStamp)
            // Filters are reset each time the view is created, so a recreated view starts with no
            // date range and no payment mode.
            fromTimeStamp = ""
            toTimeStamp = ""
            label = ""

            val paymentModes = arrayOf(
                Global.pageLanguageSetting.optString("All"),
                Global.pageLanguageSetting.optString("Dd_Cash"),
                Global.pageLanguageSetting.optString("Dd_Online")
            )

            // Built from three localized parts joined with slashes, for example a day, month and
            // year label.
            dateLang = Global.pageLanguageSetting.optString("AUCTION_DD") + "/" +
                    Global.pageLanguageSetting.optString("AUCTION_MM") + "/" +
                    Global.pageLanguageSetting.optString("AUCTION_YYYY")
            tDate?.text = dateLang
            fDate?.text = dateLang

            if (viewDH != null) {
                spinner = viewDH?.findViewById(R.id.spinner)
                if (spinner != null) {
                    try {
                        val adapter: ArrayAdapter<String>?
                        if (getActivity() != null) {
                            // Without an activity no adapter is built, and the spinner is left
                            // empty.
                            adapter = ArrayAdapter(getActivity()!!, R.layout.spinner_item, paymentModes)
                        } else {
                            adapter = null
                        }
                        adapter?.setDropDownViewResource(R.layout.dropdown_view_resource)
                        spinner?.adapter = adapter
                        spinner?.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
                            override fun onItemSelected(parent: AdapterView<*>, view: View?,
                                                        position: Int, id: Long) {
                                // Selections that have no item view are ignored, leaving label as
                                // it was.
                                if (view != null) {
                                    try {
                                        label = parent.getItemAtPosition(position).toString()
                                        // The localized "All" entry clears the filter; any other
                                        // entry stores its index, so the second entry gives "1"
                                        // and the third gives "2".
                                        label = if ((label != Global.pageLanguageSetting.optString("All"))) "" + position else ""
                                    } catch (e: Exception) {
                                        e.printStackTrace()
                                    }

                                }
                            }

                            override fun onNothingSelected(parent: AdapterView<*>?) {}
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }

                }
            }

            // Setting date before showing the picker tells the shared listener which button and
            // timestamp to update.
            aQuery?.id(R.id.toTimeStamp)?.getButton()?.setOnClickListener {
                date = "2"
                createDialogWithoutDateField()?.show()
            }
            aQuery?.id(R.id.fromTimeStamp)?.getButton()?.setOnClickListener {
                date = "1"
                createDialogWithoutDateField()?.show()
            }
            // The search icon reruns getData with whatever filters are stored at that moment.
            aQuery?.id(R.id.search)?.getImageView()?.setOnClickListener { getData() }
            // Initial load; the fields were just cleared, so no date or payment filter is sent.
            getData()
        })
        return viewDH
    }

    /**
     * Builds the history request from the current filter fields, shows a progress dialog and posts
     * the request through Global.makeHTTPRequest. The callback either refills the list and rebinds
     * the RecyclerView, or shows the server message or an error dialog.
     */
    fun getData() {
        // A new progress dialog is created on every call and stored in the field, so the callback
        // dismisses the most recent one.
        dialog = getActivity()?.let { DProgressDialog.progressDialog(it, Global.loaderMsg) }
        dialog?.show()
        val params = HashMap<String, String>()
        params["method"] = "deliveryBoyOrderHistory"
        params["appId"] = Global.appId
        params["pageId"] = Global.pageIdentifire
        params["deliveryBoyId"] = Global.deliveryBoyId
        params["lang"] = Global.lang
        // A button whose tag equals this literal sends an empty bound; any other tag sends the
        // stored timestamp, which is itself empty until a date is picked.
        if (aQuery?.id(R.id.fromTimeStamp)?.getButton()?.tag == "DD / MM / YY") {
            params["fromTimestamp"] = ""
        } else {
            params["fromTimestamp"] = fromTimeStamp
        }
        if (aQuery?.id(R.id.toTimeStamp)?.getButton()?.tag == "DD / MM / YY") {
            params["toTimestamp"] = ""
        } else {
            params["toTimestamp"] = toTimeStamp
        }
        try {
            // "0" and "" both send an empty cashMode, so only spinner positions 1 and above filter
            // by payment mode.
            if (label != "0" && label != "") {
                params["cashMode"] = label
            } else {
                params["cashMode"] = ""
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        val apiCall = object : ApiCallback<String> {
            override fun success(t: String?) {
                try {
                    val jo = JSONObject(t)
                    // The progress dialog is dismissed once the body parses as JSON; if parsing
                    // throws here, the outer catch reports it as a failure.
                    dialog?.dismiss()

                    try {
                        // Status is compared as text, so only the exact value "1" counts as
                        // success; otherwise the server msg is shown and the current list is left
                        // as it was.
                        val status = jo.optString("status") == "1"
                        if (status) {
                            val dataArray = jo.getJSONArray("data")
                            // A non-empty array replaces the list. An empty one goes to the branch
                            // below, which shows the msg and binds an empty list.
                            if (dataArray.length() > 0) {
                                list.clear()
                                for (i in 0..dataArray.length() - 1) {
                                    val map = HashMap<String, String>()
                                    val row = dataArray.getJSONObject(i)
                                    // Each value is read with optString, so numbers and nested
                                    // objects are stored in their string form.
                                    for (key in row.keys()) {
                                        map[key] = row.optString(key)
                                    }
                                    list.add(map)
                                }
                                println("map data :" + list)
                                // The RecyclerView is looked up again, and a new adapter and
                                // layout manager are created, on every response.
                                recyclerView = if (viewDH != null) {
                                    viewDH!!.findViewById(R.id.recycler_view)
                                } else {
                                    null
                                }
                                var adapter = CurrentDeliveriesAdapter(getActivity(), list)
                                var mLayoutManager: LinearLayoutManager = LinearLayoutManager(getContext())
                                recyclerView?.layoutManager = mLayoutManager
                                recyclerView?.itemAnimator = DefaultItemAnimator()
                                recyclerView?.adapter = adapter

                            } else {
                                Global.customDialog(getActivity(), jo.optString("msg"))
                                list.clear()
                                recyclerView = if (viewDH != null) {
                                    viewDH!!.findViewById(R.id.recycler_view)
                                } else {
                                    null
                                }
                                var adapter = CurrentDeliveriesAdapter(getActivity(), list)
                                var mLayoutManager: LinearLayoutManager = LinearLayoutManager(getContext())
                                recyclerView?.layoutManager = mLayoutManager
                                DividerItemDecoration(recyclerView?.context, DividerItemDecoration.VERTICAL)
                                recyclerView?.itemAnimator = DefaultItemAnimator()
                                recyclerView?.adapter = adapter

                            }
                        } else {
                            Global.customDialog(getActivity(), jo.optString("msg"))
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }

                } catch (e: Exception) {
                    e.printStackTrace()
                    // Invalid JSON is passed to failure with the raw body, which also dismisses
                    // the progress dialog that was not dismissed above.
                    failure(t)
                }

            }

            override fun failure(error: String?) {
                dialog?.dismiss()
                // Any error text containing ConnectException is treated as no connection; any
                // other error shows the server error text followed by the error itself.
                if (error?.contains("ConnectException") == true) {
                    Global.showAlertDialogNoInternet(getActivity())
                } else {
                    Global.customDialog(getActivity(),
                        Global.serverError + "\n" + error)
                }
            }
        }
        var params2 = HashMap<String, String>()
        try {
            for (key in params.keys) {
                val isoString: String? = params.get(key)?.toByteArray(Charsets.UTF_8).let {
                    it?.toString(StandardCharsets.ISO_8859_1)
                }
                params2.put(key, isoString.toString())
            }
        } catch (e: IOException) {
            e.printStackTrace()
        }

        try {
            // The request goes to Global.DURL with params and the callback above; any exception
            // thrown while sending is only logged.
            Global.makeHTTPRequest(Global.DURL, params, getActivity(), apiCall)
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    //privately Implement your myDateListener
    private val myDateListener = object : DatePickerDialog.OnDateSetListener {
        // Formats the picked date into the chosen button's label (dd/MM/yy) and its timestamp
        // (dd-MM-yyyy). When the to-date is set, it also checks the range.
        override fun onDateSet(
                view: DatePicker?,
                year: Int,
                monthOfYear: Int,
                dayOfMonth: Int
        ) {
            var date: String?
            var m: String?
            if (dayOfMonth < 10)
                date = "0$dayOfMonth"
            else
                date = dayOfMonth.toString()
            println("asd")
            // DatePicker months start at zero, so one is added. Day and month are padded to two
            // digits: day 5 with monthOfYear 2 in 2024 gives "05/03/24" on the button and
            // "05-03-2024" as the timestamp.
            var month = monthOfYear + 1
            // Both branches do the same work and differ only in whether the month gets a leading
            // zero.
            if (month >= 10) {
                m = month.toString()
                if (this@DeliveryHistory.date == "1") {
                    // substring(2) keeps the last two digits of a four-digit year for the button
                    // label, while the timestamp keeps the full year.
                    fDate?.text = "" + date + "/" + m + "/" + year.toString().substring(2)
                    fromTimeStamp = "" + date + "-" + m + "-" + year
                } else if (this@DeliveryHistory.date == "2") {
                    tDate?.text = "" + date + "/" + m + "/" + year.toString().substring(2)
                    toTimeStamp = "" + date + "-" + m + "-" + year

                    try {
                        // Both button texts are parsed back with dd/MM/yy; if the from-date still
                        // shows the placeholder, parsing throws, the error is logged and no check
                        // is made.
                        val date1: Date = SimpleDateFormat("dd/MM/yy", Locale.getDefault()).parse(tDate?.text.toString())
                        val date2: Date = SimpleDateFormat("dd/MM/yy", Locale.getDefault()).parse(fDate?.text.toString())
                        // A from-date later than the to-date resets both buttons and both
                        // timestamps and shows an invalid-date notice; equal dates pass. Picking a
                        // from-date never runs this check.
                        if (date2.after(date1)) {
                            println("yes")
                            tDate?.text = dateLang
                            fDate?.text = dateLang
                            toTimeStamp = ""
                            fromTimeStamp = ""
                            Global.showAlertDialogInfo(getActivity(),
                                    Global.appName,
                                    Global.pageLanguageSetting.optString("Dd_Invalid_date"), false, false);
                        } else {
                            println("no")
                        }

                    } catch (e: java.lang.Exception) {
                        e.printStackTrace()
                    }
                }
            } else {
                m = "0$month"

                if (this@DeliveryHistory.date == "1") {
                    fDate?.text = "" + date + "/" + m + "/" + year.toString().substring(2)
                    fromTimeStamp = "" + date + "-" + m + "-" + year
                } else if (this@DeliveryHistory.date == "2") {
                    tDate?.text = "" + date + "/" + m + "/" + year.toString().substring(2)
                    toTimeStamp = "" + date + "-" + m + "-" + year

                    try {
                        val date1: Date = SimpleDateFormat("dd/MM/yy", Locale.getDefault()).parse(tDate?.text.toString())
                        val date2: Date = SimpleDateFormat("dd/MM/yy", Locale.getDefault()).parse(fDate?.text.toString())
                        if (date2.after(date1)) {
                            println("yes")
                            tDate?.text = dateLang
                            fDate?.text = dateLang
                            toTimeStamp = ""
                            fromTimeStamp = ""
                            Global.showAlertDialogInfo(getActivity(),
                                    Global.appName,
                                    Global.pageLanguageSetting.optString("Dd_Invalid_date"), false, false);
                        } else {
                            println("no")
                        }

                    } catch (e: java.lang.Exception) {
                        e.printStackTrace()
                    }
                }
            }

        }
    }

    /**
     * Builds a date picker preset to today that hides its day column, so the day keeps its preset
     * value. Returns null when the fragment has no context.
     */
    internal fun createDialogWithoutDateField(): DatePickerDialog? {
        var dpd: DatePickerDialog? = null
        // The picker opens on the current date, not on any date already stored in the timestamps.
        val c = Calendar.getInstance()
        val year = c.get(Calendar.YEAR)
        val month = c.get(Calendar.MONTH)
        val day = c.get(Calendar.DAY_OF_MONTH)
        if (context != null) {
            dpd = DatePickerDialog(context!!, myDateListener, year, month, day)
        }
        try {
            val datePickerDialogFields: Array<Field>?
            if (dpd != null) {
                // Reflection reads only fields declared on the dialog's own runtime class; if no
                // field named mDatePicker is found there, nothing is hidden.
                val datePickerDialogC: Class<*>? = dpd.javaClass
                if (datePickerDialogC != null) {
                    datePickerDialogFields = datePickerDialogC.declaredFields
                } else {
                    datePickerDialogFields = null
                }
            } else {
                datePickerDialogFields = null
            }
            if (datePickerDialogFields != null) {
                for (datePickerDialogField in datePickerDialogFields) {
                    if (datePickerDialogField.name == "mDatePicker") {
                        datePickerDialogField.isAccessible = true
                        val datePicker = datePickerDialogField.get(dpd) as DatePicker
                        // The day spinner is looked up among the fields declared on mDatePicker's
                        // declared type, not on the picker's runtime class; each field name is
                        // logged under the tag test.
                        val datePickerFields = datePickerDialogField.type.declaredFields
                        for (datePickerField in datePickerFields) {
                            Log.i("test", datePickerField.name)
                            if ("mDaySpinner" == datePickerField.name) {
                                datePickerField.isAccessible = true
                                val dayPicker = datePickerField.get(datePicker)
                                (dayPicker as View).visibility = View.GONE
                            }
                        }
                    }
                }
            }
        } catch (ex: Exception) {
            // Any reflection failure is only logged, and the dialog is still returned with its day
            // column visible.
            ex.printStackTrace()
        }

        return dpd
    }
}
