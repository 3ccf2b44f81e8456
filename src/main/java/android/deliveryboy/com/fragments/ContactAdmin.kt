/*
 * Lets a logged-in user send a subject and comment to the admin from a form screen. onCreateView
 * inflates the form, labels the toolbar, hints and button from Global.pageLanguageSetting, and
 * binds the button to Submit through AQuery. Submit checks both fields and the connection, then
 * posts a "contactAdmin" request through Global.makeHTTPRequest with an ApiCallback. On success
 * the reply is parsed as JSON and passed to responseWebservice, which shows the server message
 * and, on status "1", clears the form and opens HomeMapFragment. The progress dialog is shown just
 * before the request and dismissed on both the success and the failure path.
 */
package android.deliveryboy.com.fragments

import android.app.AlertDialog
import android.app.Dialog
import android.content.DialogInterface
import android.deliveryboy.com.R
import android.deliveryboy.com.utils.ApiCallback
import android.deliveryboy.com.utils.DProgressDialog
import android.deliveryboy.com.utils.Global
import android.deliveryboy.com.utils.InternetConnection
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment

import com.androidquery.AQuery
import com.google.android.material.textfield.TextInputLayout

import java.io.IOException

import org.json.JSONObject

class ContactAdmin : Fragment() {
    /**
     * Bound to the inflated view in onCreateView and null before that, so Submit and
     * responseWebservice depend on the view having been created.
     */
    var aQuery: AQuery? = null
    /**
     * Progress dialog made once per onCreateView; it stays null if the fragment has no activity at
     * that point.
     */
    var dialog: Dialog? = null



    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Inflate the layout for this fragment
        val v = inflater.inflate(R.layout.contact_admin, container, false)
        val toolbar = activity?.findViewById<Toolbar>(R.id.toolbar)
        // The cast throws if the toolbar or its toolbar_tv is absent, and the catch keeps the
        // screen loading with its default title.
        try {
            (toolbar?.findViewById(R.id.toolbar_tv) as TextView).text = Global.pageLanguageSetting.optString("contact_admin_foodcourt")
            (toolbar.findViewById(R.id.toolbar_tv) as TextView).setTextColor(Global.ToolbartextColor)
        } catch (e: Exception) {
            e.printStackTrace()

        }
        // Removes any menu items on the shared activity toolbar so that none show on this screen.
        toolbar?.menu?.clear()
        aQuery = AQuery(activity, v)
        dialog = activity?.let { DProgressDialog.progressDialog(it, Global.loaderMsg) }
        v.findViewById<TextInputLayout>(R.id.subject_t).hint = Global.pageLanguageSetting.optString("Please_Enter_Subject")
        v.findViewById<TextInputLayout>(R.id.comment_t).hint = Global.pageLanguageSetting.optString("Please_Enter_Comment_dd")


        aQuery?.id(R.id.submit)?.getButton()?.setBackgroundColor(Global.firstBtnBgColor)
        aQuery?.id(R.id.submit)?.getButton()?.setTextColor(Global.firstBtnBgColorTextcolor)
        aQuery?.id(R.id.submit)?.getButton()?.setText(Global.pageLanguageSetting.optString("forum_submit"))


        // AQuery finds the handler by its method name, so Submit must keep this exact name and
        // stay public with no parameters.
        aQuery?.id(R.id.submit)?.clicked(this,"Submit")

        return v
    }
    /**
     * Only an empty string fails validation, so a subject or comment of spaces alone is accepted
     * and sent.
     */
    fun Submit() {
        val subject: String = aQuery?.id(R.id.subject)?.getText().toString()
        if (subject.length == 0) {
            Toast.makeText(activity, Global.pageLanguageSetting.optString("Please_Enter_Subject"), Toast.LENGTH_SHORT)
                .show()
        }
        else
        {
            val comment: String = aQuery?.id(R.id.comment)?.getText().toString()
            if (comment.length == 0) {
                Toast.makeText(activity, Global.pageLanguageSetting.optString("Please_Enter_Comment_dd"), Toast.LENGTH_SHORT)
                    .show()
            }
            else
            {
                // If the fragment is detached, the let yields null and the comparison with true is
                // false, so the request path runs.
                if (activity?.let { !InternetConnection.isInternetOn(it) } == true) {
                    val alertDialogBuilder = AlertDialog.Builder(activity)

                    // set title
                    alertDialogBuilder.setTitle(Global.appName)

                    // set dialog message
                    alertDialogBuilder.setMessage(Global.serverError)
                        .setPositiveButton(Global.OK,
                            DialogInterface.OnClickListener { dialog, id ->

                                activity?.finish()

                            })


                    val alertDialog = alertDialogBuilder.create()

                    // show alert
                    alertDialog.show()
                }
                else {

                    val callback: ApiCallback<String> = object : ApiCallback<String> {

                        override fun success(result: String?) {

                            dialog?.dismiss()

                            try {
                                // The keyboard is hidden before the result is shown; a reply that
                                // is not valid JSON throws here and is only logged.
                                Global.hideKeyBoard(view,activity)
                                responseWebservice(JSONObject(result))

                            } catch (e: Exception) {
                                e.printStackTrace()
                            }
                        }


                        override fun failure(failure: String?) {

                            dialog?.dismiss()
                            // A failure text containing "ConnectException" gets the no-internet
                            // dialog; any other failure text is appended to Global.serverError.
                            if (failure != null && failure.contains("ConnectException")) {
                                Global.showAlertDialogNoInternet(activity)
                            } else
                                Global.customDialog(activity, Global.serverError + "\n" + failure)
                        }


                    }
                    val param = HashMap<String, Any?>()
                    // The dialog is shown before the request starts, and both callbacks dismiss
                    // it.
                    dialog?.show()
                    param["method"] = "contactAdmin"
                    param["appId"] = Global.appId
                    param["pageId"] = Global.pageIdentifire
                    param["appUserId"] = Global.loginResponseMap["appUserId"]
                    param["appUserEmail"] = Global.loginResponseMap["email"]
                    // First name "A" and last name "B" give "A B"; a missing key is rendered as
                    // the text "null".
                    param["appUserName"] = Global.loginResponseMap["firstName"].toString() + " " + Global.loginResponseMap["lastName"]
                    param["appUserPhone"] = Global.loginResponseMap["phone"]
                    // The fields are read again here; they hold the same text that was checked
                    // above.
                    param["subject"] = aQuery?.id(R.id.subject)?.getText().toString()
                    param["comment"] = aQuery?.id(R.id.comment)?.getText().toString()
                    param["lang"] = Global.lang
                    var encode_params = HashMap<String, String>()
                    //--Encode Param values--\\
                    try {
                        for (key in param.keys) {
                            val value = param[key] as String?
                            val encodedValue = value?.toByteArray(charset("UTF-8"))?.toString(charset("ISO-8859-1"))
                            encode_params[key] = encodedValue.toString()
                        }
                    } catch (e: IOException) {
                    e.printStackTrace()
                        }
                    //------------------------\\
                    Global.makeHTTPRequest(Global.DURL, param, activity, callback)
                }
            }

        }
    }
    /**
     * Dismisses the dialog again, so calling this method directly also clears the loader.
     */
    fun responseWebservice(result: JSONObject?) {

        dialog?.dismiss()

        if (result != null) {


            try {
                // optString turns a numeric 1 into "1" as well, so both forms count as success; a
                // missing status gives "" and takes the else branch.
                if (result.optString("status") == "1") {
                    aQuery?.id(R.id.subject)?.text("")
                    aQuery?.id(R.id.comment)?.text("")
                    Global.showAlertDialogInfo(activity, Global.appName, result.optString("msg"), true, false)
                    // Adding to the back stack means that pressing back returns to this form,
                    // which has already been cleared.
                    val fragmentTransaction = activity?.supportFragmentManager?.beginTransaction()
                    fragmentTransaction?.replace(R.id.content_frame, HomeMapFragment())
                    fragmentTransaction?.addToBackStack(null)
                    fragmentTransaction?.commit()


                } else {
                    Global.showAlertDialogInfo(activity, Global.appName, result.optString("msg"), true, false)
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        } else {
            // A null result shows only the generic server error.
            Global.customDialog(activity, Global.serverError)
        }
    }
}
