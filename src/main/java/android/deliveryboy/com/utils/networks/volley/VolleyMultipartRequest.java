/*
 * Builds a Volley request whose body is multipart/form-data and hands the raw NetworkResponse to
 * the caller's listener. When Volley sends the request, it asks getBodyContentType for the header
 * and getBody for the bytes. getBody writes each text parameter from getParams, then each file
 * part from getByteData, and ends with the closing boundary. A subclass supplies file parts by
 * overriding getByteData. The response is passed on unparsed, with a cache entry built from its
 * headers.
 */
package android.deliveryboy.com.utils.networks.volley;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Map;

/**
 * A multipart/form-data request: text parts from getParams(), file parts from getByteData().
 * Text is written one byte per character (ISO-8859-1); callers that send other text pass it as
 * UTF-8 bytes read as ISO-8859-1.
 */
public class VolleyMultipartRequest extends Request<NetworkResponse> {

    /**
     * The same boundary text must appear in the content type and in every part delimiter, so it is
     * fixed once per request; the time suffix makes it differ between requests.
     */
    private final String boundary = "----VolleyMultipart" + System.currentTimeMillis();
    private final Response.Listener<NetworkResponse> listener;

    public VolleyMultipartRequest(int method, String url, Response.Listener<NetworkResponse> listener, Response.ErrorListener errorListener) {
        super(method, url, errorListener);
        this.listener = listener;
    }

    /**
     * File parts by form field name; none unless a subclass gives them.
     */
    protected Map<String, DataPart> getByteData() throws AuthFailureError {
        return null;
    }

    @Override
    public String getBodyContentType() {
        return "multipart/form-data; boundary=" + boundary;
    }

    @Override
    public byte[] getBody() throws AuthFailureError {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        try {
            Map<String, String> params = getParams();
            if (params != null) {
                for (Map.Entry<String, String> entry : params.entrySet()) {
                    // Each part opens with two dashes and the boundary, then its headers, then a
                    // blank line (two CRLFs) before its body.
                    out.writeBytes("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + entry.getKey() + "\"\r\n\r\n");
                    // A null value is sent as an empty field rather than as the text null.
                    out.writeBytes((entry.getValue() == null ? "" : entry.getValue()) + "\r\n");
                }
            }
            Map<String, DataPart> data = getByteData();
            if (data != null) {
                for (Map.Entry<String, DataPart> entry : data.entrySet()) {
                    DataPart part = entry.getValue();
                    // The file name and type go into the part headers exactly as given, and the
                    // content bytes follow unchanged.
                    out.writeBytes("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + entry.getKey()
                            + "\"; filename=\"" + part.fileName + "\"\r\nContent-Type: " + part.type + "\r\n\r\n");
                    out.write(part.content);
                    out.writeBytes("\r\n");
                }
            }
            // The closing delimiter is the boundary followed by two more dashes; it marks the end
            // of the multipart body.
            out.writeBytes("--" + boundary + "--\r\n");
        } catch (IOException e) {
            // Writing to an in-memory stream is wrapped in AuthFailureError because that is the
            // only checked exception getBody may throw.
            throw new AuthFailureError("multipart body could not be written", e);
        }
        return bytes.toByteArray();
    }

    @Override
    protected Response<NetworkResponse> parseNetworkResponse(NetworkResponse response) {
        // The response itself is the result; HttpHeaderParser derives the cache entry from its
        // headers.
        return Response.success(response, HttpHeaderParser.parseCacheHeaders(response));
    }

    @Override
    protected void deliverResponse(NetworkResponse response) {
        listener.onResponse(response);
    }

    /**
     * One file part.
     */
    public static class DataPart {
        private final String fileName;
        private final byte[] content;
        private final String type;

        public DataPart(String fileName, byte[] content, String type) {
            this.fileName = fileName;
            this.content = content;
            this.type = type;
        }
    }
}
