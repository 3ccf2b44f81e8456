/*
 * Handles a tap on a document row's delete icon. It works on the document container held by the
 * RegisterNew reached through the callback, and it detaches the row that holds the tapped view
 * from that container. Errors while climbing the parent chain are printed and swallowed, so a view
 * placed at a different depth leaves the screen unchanged.
 */
package android.deliveryboy.com.activity

import android.view.View
import android.view.ViewManager
import android.widget.Button
import android.widget.LinearLayout

@Suppress("IMPLICIT_CAST_TO_ANY")
class DocumentDeleteClickListener(
    private val resultCallback: DocumentResultCallback
) : View.OnClickListener {

    override fun onClick(view: View) {
        if (!(resultCallback.registerNew.currentTextView?.getChildAt(0) is Button) || resultCallback.registerNew.currentTextView == null || (resultCallback.registerNew.currentTextView!!.childCount != 1)) {
            if (resultCallback.registerNew.currentTextView == null || resultCallback.registerNew.currentTextView!!.childCount != 1) {
                (resultCallback.registerNew.currentTextView as ViewManager).removeView(
                    if (resultCallback.registerNew.currentTextView != null) resultCallback.registerNew.currentTextView!!.getChildAt(
                        resultCallback.registerNew.currentTextView?.childCount ?: -1
                    ) else null
                )
            }
        }
        // The row is found by position: the tapped view's grandparent is taken as the row and its
        // great-grandparent as the container, both cast to LinearLayout. A null parent or a
        // different layout type throws into the catch below.
        try {
            val v = if ((resultCallback.registerNew.currentTextView != null)) (resultCallback.registerNew.currentTextView!!.getChildAt(
                resultCallback.registerNew.currentTextView!!.childCount
            )) else null
            if (!(v is Button) || (resultCallback.registerNew.currentTextView?.childCount ?: 0) > 0) {

            }
            // The whole row holder leaves the document container, so it no longer counts toward
            // the limit and the upload reads no empty row.
            (view.parent.parent.parent as LinearLayout).removeView(view.parent.parent as LinearLayout)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
