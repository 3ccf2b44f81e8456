/*
 * Shows a list of user apps handed in through the "applist" intent extra and, when a row's button
 * is tapped, either opens an upgrade page in the browser or asks the view model to install that
 * app. The list flows from the intent into the view model's appList, and its observer passes each
 * value to the adapter with submitList. An install sets showProgressBool and calls
 * apiUserAppInstall; a "success" response then downloads the manifest for selectedAppId and starts
 * SplashActivity with it. Observers must be registered in init before appList is set, so the first
 * list reaches the adapter.
 */
package android.deliveryboy.com.testapp.ui.userAppList

import android.content.Context
import android.content.Intent
import android.deliveryboy.com.R
import android.deliveryboy.com.SplashActivity
import android.deliveryboy.com.databinding.ActivityUserappListBinding
import android.deliveryboy.com.networks.volley.NetworkUtil
import android.deliveryboy.com.testapp.PrefsHelper
import android.deliveryboy.com.testapp.base.BaseActivity
import android.deliveryboy.com.testapp.model.UserApp
import android.deliveryboy.com.testapp.utils.ProgressDialogUtils
import android.deliveryboy.com.utils.Global
import android.deliveryboy.com.utils.Utils
import android.net.Uri
import android.os.Bundle
import android.preference.PreferenceManager
import android.view.View
import android.widget.ImageView
import android.widget.Toast

import androidx.databinding.DataBindingUtil
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.RecyclerView

class UserAppListActivity : BaseActivity(), View.OnClickListener, UserAppListAdapter.OnUserAppItemClickListener {
    private lateinit var binding: ActivityUserappListBinding
    private var webServiceUrl: String = "https://builder.example/webservices/v2/Manifast.php"
    internal lateinit var userAppListViewModel: UserAppListViewModel
    private lateinit var helper: PrefsHelper
    private lateinit var dataListAdapter: UserAppListAdapter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Getting the view model through the provider scopes it to this activity, so its LiveData
        // survives configuration changes.
        userAppListViewModel = ViewModelProviders.of(this).get(UserAppListViewModel::class.java)

        binding = DataBindingUtil.setContentView(this, R.layout.activity_userapp_list)
        // Without a lifecycle owner, LiveData used in the layout's binding expressions would not
        // update the views.
        binding.lifecycleOwner = this
        helper = PrefsHelper(this)

        setToolbar()
        // Runs last because init looks up views that exist only after setContentView has inflated
        // the layout.
        init(savedInstanceState)
    }

    private fun setToolbar() {
        findViewById<ImageView>(R.id.ivBack).setOnClickListener(this)
    }

    override fun init(savedInstanceState: Bundle?) {
        dataListAdapter = UserAppListAdapter(this)
        findViewById<RecyclerView>(R.id.rvUserApps).adapter = dataListAdapter

        myObservers()

        // A missing extra sets null, which submitList treats as an empty list.
        userAppListViewModel.appList.value = intent.getParcelableArrayListExtra("applist")
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.ivBack ->  super@UserAppListActivity.onBackPressed()
        }
    }

    private fun myObservers() {
        userAppListViewModel.appList.observe(this, Observer {
            dataListAdapter.submitList(it)
        })

        userAppListViewModel.apiUserAppInstallResponse.observe(this, Observer {
            it?.let {
                // Any other status is dropped here with no message to the user.
                if (it.status == "success") {
                    val appId = userAppListViewModel.selectedAppId.value
                    // The manifest URL is left to the view model's default
                    userAppListViewModel.downloadManifestJson(appId = appId ?: "", context = this@UserAppListActivity).observe(this@UserAppListActivity, Observer {
                        // Switching to another app wipes the stored preferences and global state
                        val isChanged = !Global.appId.equals(appId)
                        // For example, Global.appId "12" and a selected id "12" keep all
                        // preferences, while "15" clears both preference stores and Global first.
                        if(isChanged) {
                            getSharedPreferences("MY_PREFS_NAME", Context.MODE_PRIVATE).edit().clear().apply()
                            PreferenceManager.getDefaultSharedPreferences(this).edit().clear().apply()
                            Global.clearAll()
                        }

                        // A new SplashActivity is started on every value the download LiveData
                        // emits.
                        startActivity(Intent(this@UserAppListActivity, SplashActivity::class.java).apply {
                            putExtra("isFromTestFlight", true)
                            putExtra("appId", appId)
                            // A null manifest is sent as the empty JSON object text.
                            putExtra("manifestData", it ?: "{}")
                        })
                    })
                }
            }
        })

        // Every error value shows the same fixed text, not the error's content.
        userAppListViewModel.error.observe(this, Observer {
            Toast.makeText(this, "error occured", Toast.LENGTH_SHORT).show()
        })

        // True shows the shared progress dialog and false hides it.
        userAppListViewModel.showProgressBool.observe(this, Observer {
            if (it)
                ProgressDialogUtils.getInstance().showProgress(this, false)
            else ProgressDialogUtils.getInstance().hideProgress()
        })
    }

    override fun onUserAppItemClick(app: UserApp) {
        // Same rule as the adapter's button label: a free plan without a free build and with
        // reseller "0" opens the upgrade page, and every other case installs. For example, plan
        // "free", build "No", reseller "0" goes to the browser, but reseller "7" installs.
        if (app.appPlan.equals("free") && !app.freeAppBuild.equals("Yes")) {
            if (app.resellerId.equals("0")) {
                val url = "https://builder.example/user/app/upgrade-app/" + app.appId

                val i = Intent(Intent.ACTION_VIEW)
                i.data = Uri.parse(url)
                startActivity(i)
            } else {
                installApp(app.appId)
            }
        } else {
            installApp(app.appId)
        }
    }

    private fun installApp(appId: String) {
        // Checked before the progress flag is set, so an offline tap only shows a toast and no
        // spinner.
        if (!NetworkUtil.isConnected()) {
            Utils.showToast(this, getString(R.string.error_no_connection))
        } else {
            userAppListViewModel.showProgressBool.value = true
            userAppListViewModel.apiUserAppInstall(appId)
        }
    }
}
