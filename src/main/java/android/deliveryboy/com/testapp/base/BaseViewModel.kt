/*
 * Abstract ViewModel base giving subclasses an API service, built by RetrofitUtil on first access
 * to apiInterface.
 */
package android.deliveryboy.com.testapp.base

import android.deliveryboy.com.testapp.webservice.ApiInterface
import android.deliveryboy.com.testapp.webservice.RetrofitUtil
import androidx.lifecycle.ViewModel

abstract class BaseViewModel : ViewModel() {



    val apiInterface: ApiInterface by lazy {
        RetrofitUtil.createBaseApiService()
    }

}
