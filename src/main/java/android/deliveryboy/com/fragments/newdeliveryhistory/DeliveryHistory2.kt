/*
 * Shows a delivery person's order history as a paged list, filtered by payment mode and by an
 * optional from/to date range. onCreateView sets up the toolbar title, a payment-mode spinner, two
 * date buttons, a search icon and a RecyclerView, and then calls callApi for page 1. Scrolling to
 * the bottom calls LoadMoreList with the companion pageCount for each later page. Both request
 * builders read the same filter fields, fromTimeStamp, toTimeStamp and label, which the spinner
 * and the date listener fill in. Both also share one progress dialog, and while that dialog is
 * showing, paging is held back.
 */
package android.deliveryboy.com.fragments.newdeliveryhistory

import android.app.DatePickerDialog
import android.app.DatePickerDialog.OnDateSetListener
import android.app.Dialog
import android.deliveryboy.com.R
import android.deliveryboy.com.activity.HomeActivity
import android.deliveryboy.com.adapters.OrderHistoryAdapter
import android.deliveryboy.com.pojos.Data
import android.deliveryboy.com.pojos.OrderHistoryResponseModel
import android.deliveryboy.com.utils.ApiCallback
import android.deliveryboy.com.utils.DProgressDialog
import android.deliveryboy.com.utils.Global
import android.os.Bundle
import android.os.Handler
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.View.OnClickListener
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
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.RecyclerView.OnScrollListener
import com.androidquery.AQuery
import com.google.gson.Gson
import com.google.gson.JsonParser
import java.lang.reflect.Field
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import org.json.JSONObject

/**
 * Fragment that owns the list, the filter state and the two request flows.
 */
class DeliveryHistory2 : Fragment() {
    private var tDate: Button? = null
    /**
     * Rows from first-page loads. callApi adds each page here and then passes the whole list to
     * the adapter. Rows from LoadMoreList go only to the adapter and never pass through this list.
     */
    var paginationList: MutableList<Data> = ArrayList()
    private var fDate: Button? = null
    private var viewDH: View? = null
    private var aQuery: AQuery? = null
    /**
     * Holds "" for no lower bound; otherwise a dd-MM-yyyy string built by myDateListener. Both
     * request builders send it to the server unchanged.
     */
    private var fromTimeStamp = ""
    private var toTimeStamp = ""
    private var spinner: Spinner? = null
    private val list = ArrayList<HashMap<String, String>>()
    /**
     * Holds "" when the spinner is on the All entry; otherwise it holds the selected position as
     * text, "1" or "2". If the language keys are missing, every entry reads the same as All, so
     * every entry maps to "".
     */
    private var label = ""
    /**
     * Records which button opened the picker: "1" for from and "2" for to. myDateListener ignores
     * any other value, so the starting "0" changes nothing.
     */
    private var date = "0"
    private var arraySpinner = emptyArray<String>()
    /**
     * One progress dialog shared by callApi and LoadMoreList. The scroll listener asks for no page
     * while it is showing. It is null when the fragment had no activity.
     */
    var dialog: Dialog? = null
    private var dateLang: String? = null

    var recyclerView: RecyclerView? = null

    var adapter: OrderHistoryAdapter? = null

    var preLast = 0

    var lastItem = 0

    /**
     * Copied from totalRecords in the last first-page response that had rows. It stays 0 until
     * such a response arrives, and LoadMoreList never changes it.
     */
    var totalItems = 0
    /**
     * The last parsed response, from either request.
     */
    var allDataList: OrderHistoryResponseModel? = null

    /**
     * Set to true just before the first callApi in onCreateView and back to false by the first
     * status "1" response. While it is true, a spinner selection resets paging but sends no
     * request of its own.
     */
    @JvmField
    var onStart: Boolean? = false

    /**
     * Once a spinner selection sets this, callApi clears the list before adding a first page,
     * instead of appending to it.
     */
    @JvmField
    var isFromSpinner: Boolean? = false

    /**
     * Set by the search icon and has the same replacing effect in callApi as isFromSpinner.
     */
    @JvmField
    var isFromSearch: Boolean? = false
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Each call inflates a fresh view and rebuilds every listener and the adapter below.
        viewDH = inflater.inflate(R.layout.delivery_history, container, false)
        aQuery = AQuery(activity, viewDH)
        val toolbar = activity?.findViewById<Toolbar>(R.id.toolbar)
        // If the toolbar or its title view is missing, the cast to TextView throws, and the catch
        // only logs it.
        try {
            (toolbar?.findViewById<View>(R.id.toolbar_tv) as TextView).text = Global.pageLanguageSetting
                    .optString("delivery_history_foodcourt")
            (toolbar?.findViewById<View>(R.id.toolbar_tv) as TextView)
                    .setTextColor(Global.ToolbartextColor)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        // Clears toolbar menu items another screen may have left behind.
        toolbar?.menu?.clear()
        tDate = viewDH?.findViewById(R.id.toTimeStamp)
        fDate = viewDH?.findViewById(R.id.fromTimeStamp)
        // Filters start empty on every view creation, so the first request has no date or payment
        // filter.
        fromTimeStamp = ""
        toTimeStamp = ""
        label = ""
        arraySpinner = arrayOf(
            Global.pageLanguageSetting.optString("All"),
            Global.pageLanguageSetting.optString("Dd_Cash"),
            Global.pageLanguageSetting.optString("Dd_Online")
        )
        // Placeholder button text made of three localized parts joined by "/". It is shown when no
        // date is picked and restored when the date listener rejects a range.
        dateLang = Global.pageLanguageSetting.optString("AUCTION_DD") + "/" + Global.pageLanguageSetting.optString("AUCTION_MM") + "/" + Global.pageLanguageSetting.optString("AUCTION_YYYY")
        tDate?.text = dateLang
        fDate?.text = dateLang
        if (viewDH != null) {
            spinner = viewDH?.findViewById(R.id.spinner)
            if (spinner != null) {
                try {
                    // With no activity, the spinner gets a null adapter and shows no entries.
                    val adapterSpinner = if (activity != null) ArrayAdapter(requireActivity(), R.layout.spinner_item, arraySpinner) else null
                    adapterSpinner?.setDropDownViewResource(R.layout.dropdown_view_resource)
                    spinner?.adapter = adapterSpinner
                    spinner?.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
                        override fun onItemSelected(parent: AdapterView<*>, view: View?, position: Int, id: Long) {
                            if (view != null) {
                                try {
                                    // Position 0 is All and becomes "". Position 1 becomes "1",
                                    // which getFirstMap and LoadMoreList then send as cashMode.
                                    label = parent.getItemAtPosition(position).toString()
                                    label = if (label != Global.pageLanguageSetting.optString("All")
                                    ) "" + position else ""
                                    // Set before the onStart check, so any selection, even one
                                    // that sends no request, puts paging back on page 1.
                                    pageCount = 1
                                    isFromSpinner = true
            if (onStart == false)
                    callApi()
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
        if (aQuery != null) {
            aQuery?.id(R.id.toTimeStamp)?.button?.setOnClickListener(object : OnClickListener {
                override fun onClick(v: View) {
                    // Marks this as the to-date pick, so myDateListener writes tDate and
                    // toTimeStamp.
                    date = "2"
                    createDialogWithoutDateField()?.show()
                }
            })
        }
        if (aQuery != null) {
            aQuery?.id(R.id.fromTimeStamp)?.button?.setOnClickListener(object : OnClickListener {
                override fun onClick(v: View) {
                    // Marks this as the from-date pick, which goes to fDate and fromTimeStamp.
                    date = "1"
                    createDialogWithoutDateField()?.show()
                }
            })
        }
        if (aQuery != null) {
            aQuery?.id(R.id.search)?.imageView?.setOnClickListener(object : OnClickListener {
                override fun onClick(v: View) {
                    // Search uses whatever dates and payment mode are currently set, and makes the
                    // first page replace the list.
                    isFromSearch = true
                    pageCount = 1
                    callApi()
                }
            })
        }
        recyclerView = viewDH?.findViewById(R.id.recycler_view)
        // A new adapter with each view, so rows from an earlier view are not kept.
        adapter= OrderHistoryAdapter(activity)
        recyclerView?.layoutManager = LinearLayoutManager(activity, RecyclerView.VERTICAL, false)
        recyclerView?.itemAnimator = DefaultItemAnimator()
        recyclerView?.adapter = adapter
        // DProgressDialog builds the dialog with Global.loaderMsg. It is null when the fragment
        // has no activity.
        dialog = if (activity != null) DProgressDialog.progressDialog(requireActivity(), Global.loaderMsg) else null
        // The layout must contain recycler_view, or this non-null assertion throws.
        recyclerView!!.addOnScrollListener(object : OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
                // At the bottom of the list, load the next page unless everything is shown
                if (!recyclerView.canScrollVertically(1)) {
                    // Paging stops only when the adapter's row count equals totalRecords from the
                    // last first-page response; if the server count never matches, each scroll to
                    // the bottom requests another page. While a page is loading its loader shows,
                    // and no other page is asked for.
                    if (dialog?.isShowing != true && (recyclerView.adapter == null || recyclerView.adapter?.itemCount != totalItems)) {
                        // pageCount is raised before the request. LoadMoreList's failure lowers it
                        // again, so a failed page keeps its number.
                        pageCount++
                        Handler().postDelayed({ LoadMoreList(pageCount) }, 10)
                    }
                }
            }
        })
        // Set before callApi so the spinner's selection callback during setup sends no second
        // first-page request.
        onStart = true
        callApi()
        return viewDH
    }


   /**
    * Loads the first page with the current filters. On status "1" with rows, a spinner or search
    * trigger replaces the list; otherwise the rows are appended. On status "1" with no rows, the
    * list is emptied and the server message is shown. Any other status, or a network failure,
    * leaves the list as it was, closes the progress dialog and shows the message.
    */
   fun callApi(){
        try {
            val callback: ApiCallback<String> = object : ApiCallback<String> {
                override fun success(t: String?) {
                    try {
                        // A body that is not a JSON object throws here, and the catch sends it to
                        // failure.
                        val obj = JSONObject(t)
                        if (obj.optString("status") == "1") {
                            // A missing or non-array "data" also throws and ends in failure, even
                            // though the status was "1".
                            val jsonArray = obj.getJSONArray("data")
                            // From here on, spinner selections send their own requests.
                            onStart = false
                            if (jsonArray.length() > 0) {
                                val parser = JsonParser()
                                val json = parser.parse(t)
                                val gson = Gson()
                                allDataList = gson.fromJson(json, OrderHistoryResponseModel::class.java)
                                // totalItems drives the scroll listener's stop condition; a
                                // missing totalRecords throws here and the catch below reports it
                                // as a failure.
                                totalItems = allDataList!!.totalRecords!!
                                // When replacing, the adapter is cleared at once, but the new rows
                                // are added only after 500 ms. The dialog below is dismissed
                                // before they arrive.
                                if (isFromSpinner == true || isFromSearch == true) {
                                    paginationList.clear()
                                    adapter?.clear()
                                    adapter?.notifyDataSetChanged()
                                    Handler().postDelayed({
                                        paginationList.addAll(allDataList!!.data)
                                        adapter?.addAll(paginationList)
                                    }, 500)
                                } else {
                                    // Plain appending: the adapter gets the whole accumulated
                                    // paginationList, not only this page's rows.
                                    paginationList.addAll(allDataList!!.data)
                                    adapter?.addAll(paginationList)
                                }
                                if (dialog != null)
                                    dialog?.dismiss()
                            } else {
                                if (dialog != null)
                                    dialog?.dismiss()
                                // An empty first page clears both the local list and the adapter
                                // before the server message is shown.
                                paginationList.clear()
                                adapter?.clear()
                                adapter?.notifyDataSetChanged()
                                Global.customDialog(activity, obj.optString("msg"))
                            }
                        } else {
                            dialog?.dismiss()
                            Global.customDialog(activity, obj.optString("msg"))
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                        failure(t)
                    }
                }

                override fun failure(errorMessage: String?) {
                    if (errorMessage != null) Log.e("t", errorMessage)
                    dialog?.dismiss()
                    Global.customDialog(activity, Global.serverError + "\n" + errorMessage)
                }
            }
            // The dialog is shown before the request, so the scroll listener does not page while
            // page 1 loads.
            if (dialog != null)
                dialog!!.show()
            Global.makeHTTPRequest(Global.DURL, getFirstMap(), activity, callback)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Builds the parameters for page 1. LoadMoreList builds the same map with its own page number.
     */
    private fun getFirstMap(): HashMap<String, String> {
        val m = HashMap<String, String>()
        m["method"] = "deliveryBoyOrderHistory"
        m["appId"] = Global.appId
        m["pageId"] = Global.pageIdentifire
        m["deliveryBoyId"] = Global.deliveryBoyId
        m["lang"] = Global.lang
        // Both branches put the field in as it is, so an empty string tells the server there is no
        // lower bound.
        if (fromTimeStamp == "") {
            m["fromTimestamp"] = ""
        } else {
            m["fromTimestamp"] = fromTimeStamp
        }
        if (toTimeStamp == "") {
            m["toTimestamp"] = ""
        } else {
            m["toTimestamp"] = toTimeStamp
        }
        try {
            // "0" and "" both send an empty cashMode, meaning no payment filter.
            if (label != "0" && label != "") {
                m["cashMode"] = label
            } else {
                m["cashMode"] = ""
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        // This builder always asks for page 1, whatever pageCount holds.
        m["pageNum"] = "1"
        return m
    }

    /**
     * The lifecycle callback, separate from the onStart field. When the fragment comes back from
     * the order detail screen, as HomeActivity.isBackFromOrderDetail says, it closes a progress
     * dialog that may still be open.
     */
    override fun onStart() {
        super.onStart()
        if (dialog != null && HomeActivity.isBackFromOrderDetail == true) {
            if (dialog != null) dialog!!.dismiss()
        }
    }

    /**
     * Requests page pageNum with the current filters. New rows go straight to the adapter, and
     * paginationList and totalItems stay as they were.
     */
    internal fun LoadMoreList(pageNum: Int) {

        val callback: ApiCallback<String> = object : ApiCallback<String> {
            override fun success(t: String?) {
                try {
                    val obj = JSONObject(t)
                    try {
                        // Only status "1" is handled. Exceptions inside this block are only
                        // logged, so they never reach failure. Only a body that cannot be parsed
                        // as JSON does.
                        if (obj.optString("status") == "1") {
                            val jsonArray = obj.getJSONArray("data")
                            if (jsonArray.length() > 0) {
                                val parser = JsonParser()
                                val json = parser.parse(t)
                                val gson = Gson()
                                allDataList = gson.fromJson(json, OrderHistoryResponseModel::class.java)
                                // This page's rows are added to the end of the adapter's rows.
                                adapter?.addAll(allDataList!!.data)
                                if (dialog != null)
                                    dialog?.dismiss()
                            } else {
                                // An empty later page after a spinner change or search only closes
                                // the dialog. In the plain case, it clears the whole list and
                                // shows the server message.
                                if (isFromSpinner == true || isFromSearch == true) {
                                    if (dialog != null) dialog?.dismiss()
                                } else {
                                    paginationList.clear()
                                    adapter?.clear()
                                    adapter?.notifyDataSetChanged()
                                    if (dialog != null) dialog?.dismiss()
                                    Global.customDialog(activity, obj.optString("msg"))
                                }

                            }
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                    failure(t)
                }
            }

            // The page is asked for again at the next scroll to the bottom.
            override fun failure(errorMessage: String?) {
                if (errorMessage != null) Log.e("t", errorMessage)
                dialog?.dismiss()
                // Undoes the scroll listener's increment. Example: a bottom scroll raised
                // pageCount to 3 and page 3 failed, so pageCount is set back to 2, and the next
                // bottom scroll raises it to 3 again.
                pageCount = pageNum - 1
                Global.customDialog(activity, Global.serverError + "\n" + errorMessage)
            }
        }
        // Holds the same keys as getFirstMap. Only pageNum differs.
        val multiValueMap = HashMap<String, String>()
        try {
            multiValueMap["method"] = "deliveryBoyOrderHistory"
            multiValueMap["appId"] = Global.appId
            multiValueMap["pageId"] = Global.pageIdentifire
            multiValueMap["deliveryBoyId"] = Global.deliveryBoyId
            multiValueMap["lang"] = Global.lang
            if (fromTimeStamp == "") {
                multiValueMap["fromTimestamp"] = ""
            } else {
                multiValueMap["fromTimestamp"] = fromTimeStamp
            }
            if (toTimeStamp == "") {
                multiValueMap["toTimestamp"] = ""
            } else {
                multiValueMap["toTimestamp"] = toTimeStamp
            }
        } catch (e: Exception) {
            e.printStackTrace()
            // If building the base parameters throws, no request is sent and the dialog is not
            // shown.
            return
        }
        try {
            if (label == "0" || label == "") {
                multiValueMap["cashMode"] = ""
            } else {
                multiValueMap["cashMode"] = label
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        try {
            // The page number passed in, which the scroll listener took from pageCount.
            multiValueMap["pageNum"] = pageNum.toString()
            if (dialog != null)
                dialog!!.show()
            Global.makeHTTPRequest(Global.DURL, multiValueMap, activity, callback)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Writes the picked date to the button that opened the picker, then checks the range. Both
     * button texts are parsed as dd/MM/yyyy. If the other button still shows the placeholder,
     * parsing throws and the range check is skipped.
     */
    private val myDateListener: OnDateSetListener = object : OnDateSetListener {
        override fun onDateSet(view: DatePicker, year: Int, month: Int, day: Int) {
            var daay: String
            // Pads days below 10 with a leading zero, so day 7 becomes "07".
            if (day < 10) {
                daay = "0$day"
            } else {
                daay = "" + day
            }
            System.out.println("asd")
            // DatePicker months start at 0, so adding 1 gives the calendar month. For example,
            // picker month 8 gives 9.
            val mont = month + 1
            // The two branches differ only in padding the month. Month 9 is written as "09" and
            // month 11 as "11", so day 7 and month 9 give "07/09/" plus the year on the button and
            // "07-09-" plus the year in the timestamp.
            if (mont >= 10) {
                if (date == "1") {
                    fDate?.text = "$daay/$mont/$year"
                    fromTimeStamp = "$daay-$mont-$year"
                    try {
                        val sdf = SimpleDateFormat("dd/MM/yyyy", Locale.getDefault())
                        val toddMM = sdf.parse(tDate?.text.toString())
                        val fromddMM = sdf.parse(fDate?.text.toString())
                        // Only a from-date strictly after the to-date is rejected. Equal dates
                        // pass.
                        if (fromddMM.after(toddMM)) {
                            System.out.println("yes")
                            tDate?.text = dateLang
                            fDate?.text = dateLang
                            // A rejected range clears both dates and both button texts, not only
                            // the one just picked.
                            toTimeStamp = ""
                            fromTimeStamp = ""
                            Global.showAlertDialogInfo(activity, Global.appName, Global
                                    .pageLanguageSetting.optString("Dd_Invalid_date"), false, false)
                        } else System.out.println("no")
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                } else if (date == "2") {
                    tDate?.text = "$daay/$mont/$year"
                    toTimeStamp = "$daay-$mont-$year"
                    try {
                        val sdf = SimpleDateFormat("dd/MM/yyyy", Locale.getDefault())
                        val toddMM = sdf.parse(tDate?.text.toString())
                        val fromddMM = sdf.parse(fDate?.text.toString())
                        if (fromddMM.after(toddMM)) {
                            System.out.println("yes")
                            tDate?.text = dateLang
                            fDate?.text = dateLang
                            toTimeStamp = ""
                            fromTimeStamp = ""
                            Global.showAlertDialogInfo(activity, Global.appName, Global
                                    .pageLanguageSetting.optString("Dd_Invalid_date"), false, false)
                        } else System.out.println("no")
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
            } else {
                // Same as the two-digit month branch above, with "0" added before the month.
                if (date == "1") {
                    fDate?.text = "$daay/0$mont/$year"
                    fromTimeStamp = "$daay-0$mont-$year"
                    try {
                        val sdf = SimpleDateFormat("dd/MM/yyyy", Locale.getDefault())
                        val toddMM = sdf.parse(tDate?.text.toString())
                        val fromddMM = sdf.parse(fDate?.text.toString())
                        if (fromddMM.after(toddMM)) {
                            System.out.println("yes")
                            tDate?.text = dateLang
                            fDate?.text = dateLang
                            toTimeStamp = ""
                            fromTimeStamp = ""
                            Global.showAlertDialogInfo(activity, Global.appName, Global
                                    .pageLanguageSetting.optString("Dd_Invalid_date"), false, false)
                        } else System.out.println("no")
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                } else if (date == "2") {
                    tDate?.text = "$daay/0$mont/$year"
                    toTimeStamp = "$daay-0$mont-$year"
                    try {
                        val sdf = SimpleDateFormat("dd/MM/yyyy", Locale.getDefault())
                        val toddMM = sdf.parse(tDate?.text.toString())
                        val fromddMM = sdf.parse(fDate?.text.toString())
                        if (fromddMM.after(toddMM)) {
                            System.out.println("yes")
                            tDate?.text = dateLang
                            fDate?.text = dateLang
                            toTimeStamp = ""
                            fromTimeStamp = ""
                            Global.showAlertDialogInfo(activity, Global.appName, Global
                                    .pageLanguageSetting.optString("Dd_Invalid_date"), false, false)
                        } else System.out.println("no")
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
            }
        }
    }

    /**
     * Returns a picker opened on today's date, or null when there is no context. Callers use
     * ?.show(), so in that case nothing opens. The lookup matches private field names. If the
     * names are not found, the loop changes nothing and the day stays visible. Any reflection
     * exception is logged, and the dialog is still returned.
     */
    private fun createDialogWithoutDateField(): DatePickerDialog? {
        val calendar = Calendar.getInstance()
        val year = calendar[Calendar.YEAR]
        val month = calendar[Calendar.MONTH]
        val day = calendar[Calendar.DAY_OF_MONTH]
        val dpd = if (context != null) DatePickerDialog(requireContext(), myDateListener, year, month, day) else null
        // Hide the day spinner through reflection so only month and year can be picked
        try {
            var datePickerFields: Array<Field>? = null
            if (dpd != null) {
                datePickerFields = dpd.javaClass.declaredFields
            }
            if (datePickerFields != null)
                for (datePickerField in datePickerFields) {
                    // Only the field named mDatePicker is searched for the inner day spinner.
                    if ("mDatePicker" == datePickerField.getName()) {
                        datePickerField.setAccessible(true)
                        val datePicker = datePickerField.get(dpd) as DatePicker
                        val pickerFields = datePickerField.getType().getDeclaredFields()
                        for (pickerField in pickerFields) {
                            // Logs the name of every field found on the picker's class.
                            Log.i("test", pickerField.getName())
                            if ("mDaySpinner" == pickerField.getName()) {
                                pickerField.setAccessible(true)
                                // Once the day spinner is hidden, the day passed to myDateListener
                                // is the one the picker started on, today's day of the month.
                                val dayPicker = pickerField.get(datePicker)
                                (dayPicker as View).setVisibility(View.GONE)
                            }
                        }
                    }
                }
        } catch (ex: Exception) {
            ex.printStackTrace()
        }
        return dpd
    }

    companion object {
        /**
         * Shared across all fragment instances and reset to 1 on every spinner change and every
         * search, so later pages after either continue from the first page.
         */
        var pageCount = 1
    }
}
