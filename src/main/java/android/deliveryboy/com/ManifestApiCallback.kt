/*
 * Turns the manifest API reply for a ManifestUpdateTask into global manifest state. success()
 * chooses the manifest source: a normal body is cached to manifast.json and used, a body with
 * status "failure" swaps in the bundled www/manifest.json asset and caches that, and a "null\n"
 * body reads the cache or, without one, the asset. The chosen JSON goes into Global.jsonObject,
 * and appId, version, the demand-delivery page identifier and currency format are copied from it
 * into Global before the task's activity gets getPages. failure() handles a same_version message
 * the same way from the asset, while other failures close the loader and show an error dialog.
 */
package android.deliveryboy.com

import android.deliveryboy.com.utils.ApiCallback
import android.deliveryboy.com.utils.Global
import android.util.Log

import java.io.BufferedWriter
import java.io.File
import java.io.FileInputStream
import java.io.FileWriter

import org.apache.commons.io.IOUtils
import org.json.JSONObject

/**
 * The task supplies the context for file and asset access, plus the activity whose dialog and
 * getPages drive the next step.
 */
internal class ManifestApiCallback(private val task: ManifestUpdateTask) : ApiCallback<String> {

    override fun success(s: String) {
        try {
            Log.i("UpdateJSON ", s)
            // The match ignores case but needs the trailing newline. For example, "NULL\n" takes
            // the cache branch, while a bare "null" reaches JSONObject(s) below, which throws
            // because it is not an object, and ends in the outer catch.
            if (!s.equals("null\n", ignoreCase = true)) {
                // Only a status of exactly "failure" (case-sensitive) switches to the bundled
                // asset. Any other status, or none, treats the body itself as the manifest.
                if (JSONObject(s).optString("status").equals("failure")) {
                    Log.i("HomeActivity", "Reading json from assest")
                    val jsonFromAsset = Global.getJSONFromAsset(task.context, "www/manifest.json")
                    // All three branches use this same path,
                    // /data/data/<package>/files/files/manifast.json, so a file written here is
                    // the one the "null\n" branch reads later.
                    val jsonPath = "/data/data/" + task.context.packageName + "/files/files/"
                    val file = File(jsonPath, "manifast.json")
                    try {
                        if (!file.exists()) {
                            // The path has a directory part, so the parent exists as a File
                            // object, and mkdirs creates files/files when it is absent.
                            val parentDirectory = file.parentFile!!
                            parentDirectory.mkdirs()
                            file.createNewFile()
                        }
                        val out = file.absoluteFile
                        // FileWriter opens without append, so each write replaces the whole cached
                        // manifest.
                        val fw = FileWriter(out)
                        val bw = BufferedWriter(fw)
                        bw.write(jsonFromAsset)
                        bw.close()
                    } catch (ex: Exception) {
                        ex.printStackTrace()
                        Log.e("error", "file writting error $ex")
                    }

                    // An asset that does not parse throws here and ends in the outer catch.
                    Global.jsonObject = JSONObject(jsonFromAsset)
                } else {
                    val jsonPath = "/data/data/" + task.context.packageName + "/files/files/"
                    val file = File(jsonPath, "manifast.json")
                    try {
                        if (!file.exists()) {
                            val parentDirectory = file.parentFile!!
                            parentDirectory.mkdirs()
                            file.createNewFile()
                        }
                        val out = file.absoluteFile
                        val fw = FileWriter(out)
                        val bw = BufferedWriter(fw)
                        // The body is written before it is parsed, so the cache holds it even when
                        // JSONObject(s) below throws.
                        bw.write(s)
                        bw.close()
                    } catch (ex: Exception) {
                        ex.printStackTrace()
                        Log.e("error", "file writting error $ex")
                    }

                    Global.jsonObject = JSONObject(s)
                }
            } else {
                val jsonPath = "/data/data/" + task.context.packageName + "/files/files/"
                val file = File(jsonPath, "manifast.json")

                val jsonData: String
                // If the read fails, json stays "" and JSONObject("") throws, which lands in the
                // outer catch, which shows the error instead of calling getPages.
                if (file.exists()) {
                    var json: String? = ""
                    // Load saved json from file
                    try {
                        // Convert JSON File to String
                        json = FileInputStream(file).use { IOUtils.toString(it, "UTF-8") }
                    } catch (ex: Exception) {
                        ex.printStackTrace()
                    }

                    jsonData = json!!
                } else if (!file.exists()) {
                    Log.i("HomeActivity", "Reading json from assest")
                    jsonData = Global.getJSONFromAsset(task.context, "www/manifest.json")
                } else {
                    Log.i("HomeActivity", "Reading json from document directory")
                    var json: String? = ""
                    // Load the json from document directory
                    try {
                        // Convert JSON File to String
                        json = FileInputStream(file).use { IOUtils.toString(it, "UTF-8") }
                    } catch (ex: Exception) {
                        ex.printStackTrace()
                    }

                    jsonData = json!!
                }
                Global.jsonObject = JSONObject(jsonData)
            }
            try {
                // getJSONObject throws when appData is missing or not an object, which sends
                // control to the catch below instead of the rest of this block.
                val AppData = Global.jsonObject.getJSONObject("appData")
                Log.e("UpdateJSON ", "New Version : " + AppData.optString("version"))
                val paymentType = AppData.optString("plan")
                val str_appId: String?
                if (AppData != null && AppData.has("appId")) {
                    // The trim removes leading and trailing characters up to the space character,
                    // so " 12ab\n" becomes "12ab". A manifest without appId leaves Global.appId
                    // empty.
                    str_appId = if (AppData.optString("appId") != null) AppData.optString("appId").trim { it <= ' ' } else ""
                } else {
                    str_appId = ""
                }
                Global.appId = str_appId!!
                val str_Version: String?
                if (AppData != null && AppData.has("version")) {
                    val trimmedVersion = if (AppData.optString("version") != null) AppData.optString("version").trim { it <= ' ' } else ""
                    str_Version = trimmedVersion
                } else {
                    str_Version = ""
                }
                // prevVersion receives this manifest's own trimmed version, so "2.0 " is stored as
                // "2.0".
                Global.prevVersion = str_Version!!
                val PageList = Global.jsonObject.getJSONArray("home")

                // Top-level pages and one level of folder pages are scanned, and each
                // demanddelivery match overwrites pageIdentifire, so the last match in document
                // order wins. For example, a top-level match "a" followed by a folder holding "b"
                // leaves "b". With no match, the earlier value stays.
                for (i in 0 until PageList.length()) {
                    val jsonobject = PageList.getJSONObject(i)
                    val pageId = jsonobject.optString("pageid")
                    if (pageId.equals("demanddelivery", ignoreCase = true)) {
                        Global.pageIdentifire = jsonobject.optString("pageIdentifierBecon")
                    } else if (pageId.equals("folder", ignoreCase = true)) {
                        // getJSONArray throws when a folder page lacks folderPages, which moves
                        // control into the fallback catch.
                        val SubPageList = jsonobject.getJSONArray("folderPages")
                        for (j in 0 until SubPageList.length()) {
                            val subPageobject = SubPageList.getJSONObject(j)
                            val subPageid = subPageobject.optString("pageid")
                            if (subPageid.equals("demanddelivery", ignoreCase = true)) {
                                Global.pageIdentifire = subPageobject.optString("pageIdentifierBecon")
                            }
                        }
                    } else {
                        Log.e("last else", "for pageid")
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
                // Errors here are not caught locally, so they reach the outer catch, which shows
                // the error instead of calling getPages.
                val AppData = Global.jsonObject.getJSONObject("appData")
                val paymentType = AppData.optString("plan")
                val str_appId: String?
                if (AppData != null && AppData.has("appId")) {
                    str_appId = if (AppData.optString("appId") != null) AppData.optString("appId").trim { it <= ' ' } else ""
                } else {
                    str_appId = ""
                }
                Global.appId = str_appId!!
                val str_Version: String?
                if (AppData != null && AppData.has("version")) {
                    val trimmedVersion = if (AppData.optString("version") != null) AppData.optString("version").trim { it <= ' ' } else ""
                    str_Version = trimmedVersion
                } else {
                    str_Version = ""
                }
                Global.prevVersion = str_Version!!
                val PageList = Global.jsonObject.getJSONArray("home")

                for (i in 0 until PageList.length()) {
                    val jsonobject = PageList.getJSONObject(i)
                    val pageId = jsonobject.optString("pageid")
                    if (pageId.equals("demanddelivery", ignoreCase = true)) {
                        Global.pageIdentifire = jsonobject.optString("pageIdentifierBecon")
                    }
                }
            }

            // optString does not throw when currencyFormat is missing, so this line never blocks
            // getPages.
            Global.currencyFormat = Global.jsonObject.optString("currencyFormat")
            // getPages is the only way to move on; any exception before this point closes the
            // loader and shows the error instead.
            task.activity.getPages()
        } catch (e: Exception) {
            e.printStackTrace()
            // The dismiss is skipped when the activity has no dialog set.
            task.activity.dialog?.dismiss()
            // run() is called directly rather than posted, so the error dialog is shown within
            // this callback.
            ServerErrorRunnable(task, e).run()
        }

    }

    /**
     * A message containing same_version is processed like a successful reply built from the
     * bundled asset. Any other message is shown as an error, and the flow stops there.
     */
    override fun failure(s: String) {
        if (s.contains("same_version")) {
            Log.e("failure", "same_version")
            try {
                // The asset is used even when a cached manifast.json exists. This path neither
                // reads nor writes the cache.
                val jsonFromAsset = Global.getJSONFromAsset(task.context, "www/manifest.json")
                Global.jsonObject = JSONObject(jsonFromAsset)

                // The derivation matches success(): trimmed appId and version, the last
                // demanddelivery identifier from top-level and folder pages, then currencyFormat
                // and getPages.
                val AppData = Global.jsonObject.getJSONObject("appData")
                Log.e("UpdateJSON ", "New Version : " + AppData.optString("version"))
                val paymentType = AppData.optString("plan")
                val str_appId: String?
                if (AppData != null && AppData.has("appId")) {
                    str_appId = if (AppData.optString("appId") != null) AppData.optString("appId").trim { it <= ' ' } else ""
                } else {
                    str_appId = ""
                }
                Global.appId = str_appId!!
                val str_Version: String?
                if (AppData != null && AppData.has("version")) {
                    val trimmedVersion = if (AppData.optString("version") != null) AppData.optString("version").trim { it <= ' ' } else ""
                    str_Version = trimmedVersion
                } else {
                    str_Version = ""
                }
                Global.prevVersion = str_Version!!
                val PageList = Global.jsonObject.getJSONArray("home")

                for (i in 0 until PageList.length()) {
                    val jsonobject = PageList.getJSONObject(i)
                    val pageId = jsonobject.optString("pageid")
                    if (pageId.equals("demanddelivery", ignoreCase = true)) {
                        Global.pageIdentifire = jsonobject.optString("pageIdentifierBecon")
                    } else if (pageId.equals("folder", ignoreCase = true)) {
                        val SubPageList = jsonobject.getJSONArray("folderPages")
                        for (j in 0 until SubPageList.length()) {
                            val subPageobject = SubPageList.getJSONObject(j)
                            val subPageid = subPageobject.optString("pageid")
                            if (subPageid.equals("demanddelivery", ignoreCase = true)) {
                                Global.pageIdentifire = subPageobject.optString("pageIdentifierBecon")
                            }
                        }
                    } else {
                        Log.e("last else", "for pageid")
                    }
                }
                Global.currencyFormat = Global.jsonObject.optString("currencyFormat")
                task.activity.getPages()
            } catch (e: Exception) {
                e.printStackTrace()
                try {
                    val AppData = Global.jsonObject.getJSONObject("appData")
                    val paymentType = AppData.optString("plan")
                    val str_appId: String?
                    if (AppData != null && AppData.has("appId")) {
                        str_appId = if (AppData.optString("appId") != null) AppData.optString("appId").trim { it <= ' ' } else ""
                    } else {
                        str_appId = ""
                    }
                    Global.appId = str_appId!!
                    val str_Version: String?
                    if (AppData != null && AppData.has("version")) {
                        val trimmedVersion = if (AppData.optString("version") != null) AppData.optString("version").trim { it <= ' ' } else ""
                        str_Version = trimmedVersion
                    } else {
                        str_Version = ""
                    }
                    Global.prevVersion = str_Version!!
                    val PageList = Global.jsonObject.getJSONArray("home")

                    for (i in 0 until PageList.length()) {
                        val jsonobject = PageList.getJSONObject(i)
                        val pageId = jsonobject.optString("pageid")
                        if (pageId.equals("demanddelivery", ignoreCase = true)) {
                            Global.pageIdentifire = jsonobject.optString("pageIdentifierBecon")
                        }
                    }

                    Global.currencyFormat = Global.jsonObject.optString("currencyFormat")
                    task.activity.getPages()

                } catch (e1: Exception) {
                    // A second failure is only printed. No dialog is shown here and getPages is
                    // not called.
                    e1.printStackTrace()
                }

            }

        } else {
            try {
                // For these failures the loader is always dismissed and an error dialog is shown,
                // and getPages is never reached.
                task.activity.dialog?.dismiss()
                // Messages containing ConnectException get the no-internet dialog. Any other text
                // is appended on a new line after Global.serverError.
                if (s.contains("ConnectException")) {
                    Global.showAlertDialogNoInternet(task.activity.baseContext)
                } else {
                    Global.customDialog(task.activity.baseContext, Global.serverError + "\n" +
                        s)
                }
            } catch (e: Exception) {
                // If dismissing or showing a dialog throws, the raw message is shown with the
                // task's context instead.
                Global.customDialog(task.context, s)
            }
        }
    }

}
