/*
 * Starts a document pick when a touch on the upload button ends, unless the document container
 * already holds five documents. On API 23 and above it opens the chooser only when the write
 * storage permission is granted. Otherwise it requests the write and read storage permissions with
 * request code 1, and that touch opens nothing. Below API 23 it opens the chooser directly. Both
 * opening paths hide the keyboard and clear profilePic first.
 */
package android.deliveryboy.com.activity

import android.Manifest
import android.app.Activity
import android.content.pm.PackageManager
import android.deliveryboy.com.activity.RegisterNew.RecyclerDataAdapter
import android.deliveryboy.com.utils.Global
import android.os.Build
import android.view.MotionEvent
import android.view.View
import androidx.core.app.ActivityCompat

class UploadTouchListener(
    private val adapter: RecyclerDataAdapter
) : View.OnTouchListener {
    override fun onTouch(view: View, event: MotionEvent): Boolean {
        if (MotionEvent.ACTION_UP == event.action) {
            // The upload button is child 0 of the document container and each document adds one
            // row, so more than five children means five documents are already attached.
            if ((adapter.registerNew.currentTextView?.childCount ?: 0) > 5) {
                Global.showAlertDialogInfo(
                    adapter.registerNew.mContext as Activity?,
                    Global.appName,
                    Global.pageLanguageSetting.optString("max_five_documents_can_be_uploaded"), false, false
                )
            } else {
                // LOLLIPOP_MR1 is API 22, so this branch covers API 23 and above, where storage
                // permission is granted at runtime.
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
                    // Only the write permission is checked, and a null context also falls through
                    // to the permission request.
                    if (adapter.registerNew.mContext != null && ActivityCompat.checkSelfPermission(
                            adapter.registerNew.mContext,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE
                        ) == PackageManager.PERMISSION_GRANTED
                    ) {
                        Global.hideKeyBoard(
                            adapter.registerNew.findViewById(android.R.id.content),
                            adapter.registerNew.mContext
                        )
                        println("else of permission")
                        adapter.registerNew.profilePic = false
                        adapter.registerNew.showFileChooser()
                    } else {
                        adapter.registerNew.requestPermissions(
                            arrayOf(
                                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                                Manifest.permission.READ_EXTERNAL_STORAGE
                            ),
                            1
                        )
                        println("if of permission")
                    }
                } else {
                    Global.hideKeyBoard(
                        adapter.registerNew.findViewById(android.R.id.content),
                        adapter.registerNew.mContext
                    )
                    println("else of <22")
                    adapter.registerNew.profilePic = false
                    adapter.registerNew.showFileChooser()
                }
            }
        }
        // Every touch event is consumed, including the down and move events that do nothing here.
        return true
    }

}
