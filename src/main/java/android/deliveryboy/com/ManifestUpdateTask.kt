/*
 * Runs on a background thread to load the app manifest JSON and send its app identity to the
 * webservice. It first reads a saved manifest from the app's private files directory, or the copy
 * bundled under assets, and stores it in Global.jsonObject. From the manifest's appData, or from
 * launch intent extras when isFromTestFlight is true, it sets Global.appId and Global.prevVersion.
 * These are posted with method getApp to Manifast.php. The reply goes to ManifestApiCallback, and
 * exceptions from building or sending the request go to ServerErrorRunnable.
 */
package android.deliveryboy.com

import android.content.Context
import android.deliveryboy.com.utils.ApiCallback
import android.deliveryboy.com.utils.Global
import android.deliveryboy.com.utils.OkHttpRequestClient
import android.os.AsyncTask
import android.util.Log
import java.io.File
import java.io.FileInputStream
import org.apache.commons.io.IOUtils
import org.json.JSONObject

class ManifestUpdateTask constructor(var activity: SplashActivity, var context: Context, var webserviceUrl: String) : AsyncTask<String, String, String>() {

    /**
     * Built once per task with this task passed in, and handed to the request at the end of
     * doInBackground.
     */
    var manifestApiCallBack: ApiCallback<String> =  ManifestApiCallback(this)

    override fun doInBackground(vararg params: String?): String {
        try {
            var jsonStr = ""
            try {

                // The package name builds the path to the app's private data directory, then
                // files/files, where a saved manifest is looked for.
                val jsonPath = "/data/data/" + context.packageName + "/files/files/"

                val file = File(jsonPath, "manifast.json")

                // With no saved copy, the bundled asset is used. Otherwise the saved file is read
                // as UTF-8, and a read failure leaves an empty string. JSONObject rejects that
                // empty string, which sends control to the asset fallback in the catch below.
                if (!file.exists()) {
                    if (!file.exists()) {
                        Log.i("HomeActivity", "Reading json from assest")
                        jsonStr = Global.getJSONFromAsset(context, "www/manifest.json")
                    } else {
                        // Reached only if the file appeared after the first check
                        Log.i("HomeActivity", "Reading json from document directory")
                        try {
                            jsonStr = FileInputStream(file).use { IOUtils.toString(it, "UTF-8") }
                        } catch (e1: Exception) {
                            e1.printStackTrace()
                            jsonStr = ""
                        }
                    }
                } else {
                    try {
                        jsonStr = FileInputStream(file).use { IOUtils.toString(it, "UTF-8") }
                    } catch (e1: Exception) {
                        e1.printStackTrace()
                        jsonStr = ""
                    }

                }
                Global.jsonObject = JSONObject(jsonStr)
                // getJSONObject throws when appData is absent, so a manifest without it also ends
                // in the asset fallback.
                val appData = Global.jsonObject.getJSONObject("appData")
                val appPlan = appData.optString("plan")
                // For a TestFlight launch the app id comes from the intent and prevVersion is
                // forced to "0". Otherwise both values come from appData, and optString yields an
                // empty string for a missing key.
                if (activity.intent != null && activity.intent.hasExtra("isFromTestFlight") && activity.intent.getBooleanExtra("isFromTestFlight", false)) {
                    Global.appId = activity.intent.getStringExtra("appId")
                    Global.prevVersion = "0"
                } else if (appData != null && appData.has("appId") && appData.optString("appId") != null) {
                    // The trim drops leading and trailing characters at or below a space, so "
                    // 42\n" becomes "42".
                    Global.appId = appData.optString("appId").trim { it <= ' ' }
                    if (appData != null && appData.has("version") && appData.optString("version") != null) {
                        Global.prevVersion = appData.optString("version").trim { it <= ' ' }
                    } else {
                        Global.prevVersion = ""
                    }

                } else {
                    Global.appId = ""
                    if (appData != null && appData.has("version") && appData.optString("version") != null) {
                        Global.prevVersion = appData.optString("version").trim { it <= ' ' }
                    } else {
                        Global.prevVersion = ""
                    }

                }
            } catch (e1: Exception) {
                // Retries with the bundled asset under the same appId and prevVersion rules. If
                // that fails too, the Global fields keep their earlier values.
                e1.printStackTrace()
                try {
                    Log.i("HomeActivity", "Reading json from assest")
                    jsonStr = Global.getJSONFromAsset(context, "www/manifest.json")
                    Global.jsonObject = JSONObject(jsonStr)
                    val appData = Global.jsonObject.getJSONObject("appData")
                    val appPlan = appData.optString("plan")
                    if (activity.intent != null && activity.intent.hasExtra("isFromTestFlight") && activity.intent.getBooleanExtra("isFromTestFlight", false)) {
                        Global.appId = activity.intent.getStringExtra("appId")
                        Global.prevVersion = "0"
                    } else {
                        if (appData != null && appData.has("appId") && appData.optString("appId") != null) {
                            Global.appId = appData.optString("appId").trim { it <= ' ' }
                        } else {
                            Global.appId = ""
                        }
                        if (appData != null && appData.has("version") && appData.optString("version") != null) {
                            Global.prevVersion = appData.optString("version").trim { it <= ' ' }
                        } else {
                            Global.prevVersion = ""
                        }
                    }
                } catch (e2: Exception) {
                    e2.printStackTrace()
                }

            }


            // webserviceUrl must end with a separator, since "base/" gives "base/Manifast.php" but
            // "base" gives "baseManifast.php".
            val url = webserviceUrl + "Manifast.php"
            val params = HashMap<String, String>()
            params["method"] = "getApp"
            params["appId"] = Global.appId
            params["prevVersion"] = Global.prevVersion

            OkHttpRequestClient.apiHitAsJsonRequest(activity, url, params, manifestApiCallBack)
        } catch (e: Exception) {
            e.printStackTrace()
            // Failures before the request reach the UI thread through ServerErrorRunnable, since
            // the activity's views must not be touched from this background thread.
            activity.runOnUiThread(ServerErrorRunnable(this, e))

        }

        // The result carries no data, because the server reply is handled entirely through
        // manifestApiCallBack.
        return String()
    }


}
