package android.deliveryboy.com.fragments.webview

import android.deliveryboy.com.R
import android.deliveryboy.com.utils.Global
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.URLUtil
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.TextView
import androidx.fragment.app.Fragment

object NewWebViewFragment {

    /**
     * Shows the page given by the "url" argument: a web address is loaded, anything else is taken
     * as HTML content. The "title" argument goes into the activity's toolbar.
     */
    class WebViewFragment : Fragment() {

        override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
            val v = inflater.inflate(R.layout.webview_fragment, container, false)
            activity?.findViewById<TextView>(R.id.toolbar_tv)?.apply {
                text = arguments?.getString("title")
                setTextColor(Global.ToolbartextColor)
            }
            val webView = v.findViewById<WebView>(R.id.webview)
            webView.settings.javaScriptEnabled = true
            webView.webViewClient = WebViewClient()
            val url = arguments?.getString("url") ?: ""
            if (URLUtil.isNetworkUrl(url)) {
                webView.loadUrl(url)
            } else {
                webView.loadDataWithBaseURL(null, url, "text/html", "UTF-8", null)
            }
            return v
        }
    }
}
