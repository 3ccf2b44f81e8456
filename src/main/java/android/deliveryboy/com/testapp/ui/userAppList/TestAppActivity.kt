/*
 * Takes an email, asks UserAppListViewModel for that user's apps, and acts on the reply: it shows
 * a message for no apps, installs a single eligible app, or opens UserAppListActivity with the
 * list. onCreate builds the view model, binding and helper, then init registers every LiveData
 * observer before wiring the button. A successful install response triggers a manifest download
 * for the view model's selectedAppId. Each manifest emission clears stored preferences when the
 * app differs from the saved "appid" and then starts SplashActivity with the app id and manifest.
 * showProgressBool drives a shared progress dialog throughout.
 */
package android.deliveryboy.com.testapp.ui.userAppList

import android.content.Context
import android.content.Intent
import android.deliveryboy.com.R
import android.deliveryboy.com.SplashActivity
import android.deliveryboy.com.databinding.ActivityTestAppBinding
import android.deliveryboy.com.networks.volley.NetworkUtil
import android.deliveryboy.com.testapp.PrefsHelper
import android.deliveryboy.com.testapp.base.BaseActivity
import android.deliveryboy.com.testapp.model.UserAppInstallResponse
import android.deliveryboy.com.testapp.model.UserAppListResponse
import android.deliveryboy.com.testapp.utils.ProgressDialogUtils
import android.deliveryboy.com.utils.Global
import android.deliveryboy.com.utils.Utils
import android.os.Bundle
import android.preference.PreferenceManager
import android.view.View
import android.widget.Button
import android.widget.Toast
import androidx.appcompat.widget.AppCompatEditText
import androidx.databinding.DataBindingUtil
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders

class TestAppActivity : BaseActivity(), View.OnClickListener {
    override fun onClick(v: View?) {
        // Only the fetch button is handled; clicks from any other view do nothing.
        if (v?.id == R.id.btnGetUserApp) {

            // Only emptiness is checked here, so whitespace-only input passes and is trimmed
            // before the request.
            if (findViewById<AppCompatEditText>(R.id.etEmail).text!!.isNotEmpty())
            {
                // The connectivity check runs before any request, so when offline no view model
                // call is made and only the toast appears.
                if (!NetworkUtil.isConnected()) {
                    Utils.showToast(this, getString(R.string.error_no_connection))
                } else {
                    userAppListViewModel.apiGetUserAppList(findViewById<AppCompatEditText>(R.id.etEmail).text!!.trim().toString())
                }

            } else{
                Toast.makeText(this,"Please enter valid email ID",Toast.LENGTH_SHORT).show()
            }
        }
    }

    private lateinit var binding: ActivityTestAppBinding
    lateinit var userAppListViewModel: UserAppListViewModel
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // ViewModelProviders scopes the view model to this activity, so it and its LiveData
        // survive configuration changes.
        userAppListViewModel = ViewModelProviders.of(this).get(UserAppListViewModel::class.java)
        binding = DataBindingUtil.setContentView<ActivityTestAppBinding>(
            this,
            R.layout.activity_test_app
        )
        // Setting the lifecycle owner lets the data-bound layout observe LiveData.
        binding.lifecycleOwner = this
        // helper is assigned before init because observers registered there can deliver a retained
        // value immediately, and the manifest callback reads helper.
        helper = PrefsHelper(this@TestAppActivity)
        init(savedInstanceState = savedInstanceState)
    }

    override fun init(savedInstanceState: Bundle?) {
        myObservers()
        findViewById<Button>(R.id.btnGetUserApp).setOnClickListener(this)
    }
    lateinit var helper: PrefsHelper
    private fun myObservers() {
        userAppListViewModel.apiGetUserAppListResponse.observe(this,
            Observer<UserAppListResponse> {
                if (it != null)
                {
                    if (it.status == "success")
                    {
                        // Branches on the reported total, and the single-app branch reads only
                        // list.first(). For example, total 1 with appPlan "free", freeAppBuild
                        // "No" and resellerId "0" opens the list screen, while the same app with
                        // resellerId "7" is installed directly.
                        when(it.total)
                        {
                            0 -> Toast.makeText(this@TestAppActivity,"No app found",Toast.LENGTH_SHORT).show()
                            1 -> {

                                //a free plan without a free build goes through the reseller check, anything else is installed directly

                                if (it.list.first().appPlan != "free" || it.list.first().freeAppBuild == "Yes")
                                    userAppListViewModel.apiUserAppInstall(it.list.first().appId)
                                else{

                                    // Only a resellerId of exactly "0" shows the single app in the
                                    // list screen instead of installing it.
                                    if (it.list.first().resellerId == "0")
                                    {
                                        val intent = Intent(
                                            this@TestAppActivity,
                                            UserAppListActivity::class.java
                                        )
                                        intent.putParcelableArrayListExtra("applist",it.list)
                                        startActivity(intent)
                                    }
                                    else{
                                        userAppListViewModel.apiUserAppInstall(it.list.first().appId)

                                    }

                            }

                            }
                            else -> {
                                // Any total other than 0 or 1, including negative values, opens
                                // the list screen with the whole list.
                                val intent = Intent(this@TestAppActivity,UserAppListActivity::class.java)
                                intent.putParcelableArrayListExtra("applist",it.list)
                                startActivity(intent)
                            }
                        }
                    }
                }
                }
        )

        // Every error emission shows the same generic toast, and the emitted value is not read.
        userAppListViewModel.error.observe(this, Observer {

            Toast.makeText(this@TestAppActivity,"error occured",Toast.LENGTH_SHORT).show()
        })

        userAppListViewModel.apiUserAppInstallResponse.observe(this, Observer<UserAppInstallResponse> {
            if (it!=null)
            {
                if (it.status == "success")
                {
                    // The app id is read from selectedAppId when the install succeeds, and a null
                    // value becomes "" for the download.
                    val appId = userAppListViewModel.selectedAppId.value
                    // Each value emitted by the returned manifest LiveData launches the splash
                    // screen once.
                    userAppListViewModel.downloadManifestJson(appId = appId?:"", context = this).observe(this@TestAppActivity, Observer<String?> { manifestData->
                        val sharedPrefManifest = applicationContext.getSharedPreferences("booking", Context.MODE_PRIVATE)
                        val selectedAppid = helper.getPref("appid","") as String
                        // When the saved "appid" differs from the app being opened, MY_PREFS_NAME,
                        // the default preferences and Global state are cleared, so no stored data
                        // from another app carries into SplashActivity.
                        if ( selectedAppid != appId) {
                            this@TestAppActivity.getSharedPreferences("MY_PREFS_NAME",Context.MODE_PRIVATE).edit().clear().apply()
                            PreferenceManager.getDefaultSharedPreferences(this).edit().clear().apply()
                            Global.clearAll()
                        }
                        val intent = Intent(this@TestAppActivity, SplashActivity::class.java)
                        intent.putExtra("isFromTestFlight",true)
                        intent.putExtra("appId",appId)
                        // A null manifest is passed on as "{}", an empty JSON object.
                        intent.putExtra("manifestData",manifestData?:"{}")
                        startActivity(intent)

                    })
                }
            }
        })

        // A value of true shows the progress dialog, while false or null hides it.
        userAppListViewModel.showProgressBool.observe(this, object : Observer<Boolean> {
            override fun onChanged(show: Boolean?) {
                if (show == true) {
                    runOnUiThread(object : Runnable {
                        override fun run() {
                            ProgressDialogUtils.getInstance().showProgress(
                                this@TestAppActivity,
                                false
                            )
                        }
                    })
                } else {
                    runOnUiThread(object : Runnable {
                        override fun run() {
                            ProgressDialogUtils.getInstance().hideProgress()
                        }
                    })
                }
            }
        })
    }
}
