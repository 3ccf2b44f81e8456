/*
 * Declares Retrofit endpoints that return RxJava Observables. The two form-encoded calls post to
 * the same server script and are told apart by a "method" field with a default value, so callers
 * usually pass only the first argument. The third posts a ready-made string body and gets the raw
 * response back as a String.
 */
package android.deliveryboy.com.testapp.webservice

import android.deliveryboy.com.testapp.model.UserAppInstallResponse
import android.deliveryboy.com.testapp.model.UserAppListResponse

import io.reactivex.Observable

import retrofit2.http.Body
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.Headers
import retrofit2.http.POST

interface ApiInterface
{

    // The "method" default selects the server action, so overriding it makes this call run a
    // different operation on the same script.
    @FormUrlEncoded
    @POST("webservices/AppOwner.php")
    fun getuserAppList(@Field("email") email: String,
                @Field("method") method: String = "userAppList",
                @Field("listCount") listCount: String="0",
                @Field("appType") appType: String = "deliveryboy"
    ) : Observable<UserAppListResponse>

    @FormUrlEncoded
    @POST("webservices/AppOwner.php")
    fun userInstallApp(@Field("appId") appId: String,
                       @Field("method") method: String = "userAppInstall",
                       @Field("deviceType") deviceType: String = "android",
                       @Field("lang") lang: String = "en"
    ) : Observable<UserAppInstallResponse>

    // The body must already be serialized JSON, because only the header declares the content type.
    @POST("webservices/Manifast.php")
    @Headers("Content-Type:application/json")
    fun downloadManifestData(
            @Body body: String
    ) : Observable<String>

}
