package android.deliveryboy.com.utils;

import android.content.Context;
import android.net.Uri;

public class PathUtils {

    /**
     * A file path for uri: its own path for a file Uri, else the resolved document or media
     * path, else a readable copy in the cache folder; null when none can be had.
     */
    public static String getPath(Context context, Uri uri) {
        if (uri == null) return null;
        if ("file".equalsIgnoreCase(uri.getScheme())) return uri.getPath();
        String path = Global.getPathnew(uri, context);
        return path != null ? path : Global.getPathFile(context, uri);
    }
}
