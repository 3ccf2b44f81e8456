/*
 * Drives the user app list screen: it fetches the list and requests installs through apiInterface
 * with RxJava, and fetches an app manifest through a Volley-based HTTP client. Each Rx call runs
 * on the io scheduler and hands its result to the main thread. It then ends in a success handler
 * or in onError, which publish to the matching LiveData and switch the progress flag off. One-shot
 * results go through SingleLiveEvent so a screen sees each response once, and pending Rx calls are
 * held in a CompositeDisposable that onCleared empties.
 */
package android.deliveryboy.com.testapp.ui.userAppList

import android.content.Context
import android.deliveryboy.com.networks.volley.http.HttpResponseListener
import android.deliveryboy.com.networks.volley.http.HttpRestImpl
import android.deliveryboy.com.testapp.base.BaseViewModel
import android.deliveryboy.com.testapp.model.UserApp
import android.deliveryboy.com.testapp.model.UserAppInstallResponse
import android.deliveryboy.com.testapp.model.UserAppListResponse
import android.deliveryboy.com.testapp.utils.SingleLiveEvent

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

import com.android.volley.VolleyError

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

import java.io.BufferedWriter
import java.io.File
import java.io.FileWriter
import java.io.IOException

import org.json.JSONObject

class UserAppListViewModel : BaseViewModel() {

    // mutable live data objects
    var apiGetUserAppListResponse = SingleLiveEvent<UserAppListResponse>()
    var apiUserAppInstallResponse = SingleLiveEvent<UserAppInstallResponse>()
    var apiUserLogoutResponse = SingleLiveEvent<Boolean>()
    var appList = MutableLiveData<ArrayList<UserApp>>()
    var error = SingleLiveEvent<Throwable>()
    /**
     * Plain MutableLiveData, so a newly attached observer gets the current progress state straight
     * away.
     */
    var showProgressBool = MutableLiveData<Boolean>()

    // objects to pass to api
    var email = MutableLiveData<String>()
    /**
     * Set by apiUserAppInstall to the id whose install was requested last.
     */
    var selectedAppId = MutableLiveData<String>()

    // The calls still running are disposed of when the view model is cleared.
    private val disposables = CompositeDisposable()

    /**
     * clear() disposes each tracked call but, unlike dispose(), leaves the container usable.
     */
    override fun onCleared() {
        disposables.clear()
    }

    fun apiGetUserAppList(email: String) {
        // postValue lets this flag be set from any thread; the success and error handlers switch
        // it back off.
        showProgressBool.postValue(true)
        disposables.add(
            apiInterface.getuserAppList(email)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io()).subscribe(
                    { response: UserAppListResponse -> onGetUserAppSuccess(response) },
                    { throwable: Throwable -> onError(throwable) }
                )
        )
    }

    /**
     * Returns a fresh LiveData at once, filled later with the raw response text when it has an
     * appData key, or with null on a parse failure, a missing key or a request error; each call
     * builds its own client and listener.
     */
    fun downloadManifestJson(
        url: String = "https://api.sample-host.example/webservices/v2/Manifast.php",
        appId: String,
        context: Context
    ): LiveData<String?> {
        val manifest = MutableLiveData<String?>()
        val param = JSONObject()
        try {
            param.put("method", "getApp")
            param.put("appId", appId)
            param.put("prevVersion", "0")
        } catch (e: Exception) {
            e.printStackTrace()
        }

        val httpClient = HttpRestImpl(context, object : HttpResponseListener {
            override fun <T> onSuccess(response: T, tag: String?) {
                try {
                    // A success tagged with any other id is dropped, and the LiveData stays unset.
                    if (tag == appId) {
                        val json = JSONObject(response.toString())
                        if (json.has("appData")) {
                            manifest.postValue(response.toString())
                        } else {
                            manifest.postValue(null)
                        }
                    }
                } catch (ex: Exception) {
                    manifest.postValue(null)
                }
            }

            override fun <T> onError(volleyError: VolleyError?, message: String?, tag: String?) {
                manifest.postValue(null)
            }

            override fun showProgress(isProgress: Boolean, tag: String?) {
                showProgressBool.postValue(isProgress)
            }
        })

        // appId goes in as the third argument, matching the tag check in onSuccess.
        httpClient.makeJsonHttpPostRequest(url, param, appId, false)
        return manifest
    }

    private fun writeManifestJSON(data: String, appId: String, context: Context) {
        val path = context.filesDir.absolutePath + "/files/$appId/"
        val file = File(path)
        try {
            if (!file.exists()) {
                file.createNewFile()
            }
            val fOut = FileWriter(file.absoluteFile)
            val myOutWriter = BufferedWriter(fOut)
            myOutWriter.write(data)
            myOutWriter.close()
        } catch (e: IOException) {
            e.printStackTrace()
        }
    }


    fun apiUserAppInstall(appId: String) {
        // This uses setValue, so it must be called on the main thread.
        selectedAppId.value = appId
        disposables.add(
            apiInterface.userInstallApp(appId)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io()).subscribe(
                    { response: UserAppInstallResponse -> onUserAppInstallSuccess(response) },
                    { throwable: Throwable -> onError(throwable) }
                )
        )
    }

    private fun onGetUserAppSuccess(userAppListResponse: UserAppListResponse) {
        // Setting .value works here because observeOn runs this callback on the main thread.
        apiGetUserAppListResponse.value = userAppListResponse
        showProgressBool.postValue(false)
    }

    private fun onUserAppInstallSuccess(response: UserAppInstallResponse) {
        apiUserAppInstallResponse.value = response
        showProgressBool.postValue(false)
    }

    /**
     * Both Rx calls share this handler, and each error reaches the observer once through the
     * SingleLiveEvent.
     */
    private fun onError(throwable: Throwable?) {
        error.value = throwable
        showProgressBool.postValue(false)
    }
}
