package android.deliveryboy.com.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.util.HashMap;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONObject;

/**
 * HTTP calls made through OkHttp: the manifest request (JSON body) and the Directions GET.
 */
public class OkHttpRequestClient {

    private static final OkHttpClient client = new OkHttpClient.Builder()
            .connectTimeout(30, TimeUnit.SECONDS)
            .readTimeout(60, TimeUnit.SECONDS)
            .build();

    /**
     * Posts params as one JSON object. The callback runs on the main thread: success gets the
     * body of a 2xx reply as it came, failure the body of any other reply, or the exception's
     * text when the server cannot be reached.
     */
    public static void apiHitAsJsonRequest(Context context, String url, HashMap<String, String> params, final ApiCallback<String> callback) {
        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), new JSONObject(params).toString());
        client.newCall(new Request.Builder().url(url).post(body).build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                answer(callback, false, e.toString());
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String text = response.body() == null ? "" : response.body().string();
                answer(callback, response.isSuccessful(), text);
                response.close();
            }
        });
    }

    /**
     * Synchronous GET; call it off the main thread. Gives the body, or "" when the call fails.
     */
    public static String readMapUrlAPI(String url) {
        try (Response response = client.newCall(new Request.Builder().url(url).build()).execute()) {
            return response.isSuccessful() && response.body() != null ? response.body().string() : "";
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    private static void answer(final ApiCallback<String> callback, final boolean ok, final String text) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (ok) callback.success(text);
            else callback.failure(text);
        });
    }
}
