// Stand-in for AQuery (com.androidquery): finds a view by id in an activity or a root view, makes
// the view calls the app chains on it, and ajax() fetches a URL over HttpURLConnection off the
// main thread, answering on the main thread.
package com.androidquery;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;

import java.lang.reflect.InvocationTargetException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class AQuery {
    private static final ExecutorService NETWORK = Executors.newCachedThreadPool();

    private final Activity activity;
    private final View root;
    private View view;

    public AQuery(Activity activity) {
        this(activity, null);
    }

    public AQuery(Activity activity, View root) {
        this.activity = activity;
        this.root = root;
    }

    /** Makes the view with this id the one the following calls act on; a missing view makes them no-ops. */
    public AQuery id(int id) {
        if (root != null) {
            view = root.findViewById(id);
        } else {
            view = activity == null ? null : activity.findViewById(id);
        }
        return this;
    }

    public View getView() {
        return view;
    }

    public Button getButton() {
        return (Button) view;
    }

    public EditText getEditText() {
        return (EditText) view;
    }

    public TextView getTextView() {
        return (TextView) view;
    }

    public ImageView getImageView() {
        return (ImageView) view;
    }

    public CharSequence getText() {
        return view instanceof TextView ? ((TextView) view).getText() : null;
    }

    public Object getTag() {
        return view == null ? null : view.getTag();
    }

    public AQuery text(CharSequence text) {
        if (view instanceof TextView) {
            ((TextView) view).setText(text);
        }
        return this;
    }

    public AQuery tag(Object tag) {
        if (view != null) {
            view.setTag(tag);
        }
        return this;
    }

    public AQuery visibility(int visibility) {
        if (view != null) {
            view.setVisibility(visibility);
        }
        return this;
    }

    public AQuery enabled(boolean enabled) {
        if (view != null) {
            view.setEnabled(enabled);
        }
        return this;
    }

    public AQuery clicked(View.OnClickListener listener) {
        if (view != null) {
            view.setOnClickListener(listener);
        }
        return this;
    }

    /** A click calls the handler's public no-argument method of that name. */
    public AQuery clicked(Object handler, String method) {
        return clicked(v -> {
            try {
                handler.getClass().getMethod(method).invoke(handler);
            } catch (InvocationTargetException e) {
                throw new RuntimeException(e.getCause());
            } catch (ReflectiveOperationException e) {
                throw new RuntimeException(e);
            }
        });
    }

    /**
     * Fetches the URL as a Bitmap or a String; the callback gets null and the failure in its
     * status when the request fails. Nothing is cached, so expire is not used.
     */
    public <T> AQuery ajax(String url, Class<T> type, long expire, AjaxCallback<T> callback) {
        Handler main = new Handler(Looper.getMainLooper());
        NETWORK.execute(() -> {
            T result = null;
            int code = -1;
            String message;
            try {
                HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                try {
                    code = connection.getResponseCode();
                    message = connection.getResponseMessage();
                    if (code < 300) {
                        byte[] body = connection.getInputStream().readAllBytes();
                        result = type == Bitmap.class
                                ? type.cast(BitmapFactory.decodeByteArray(body, 0, body.length))
                                : type.cast(new String(body, StandardCharsets.UTF_8));
                    }
                } finally {
                    connection.disconnect();
                }
            } catch (Exception e) {
                message = e.toString();
            }
            T answer = result;
            AjaxStatus status = new AjaxStatus(code, message);
            main.post(() -> callback.callback(url, answer, status));
        });
        return this;
    }
}
