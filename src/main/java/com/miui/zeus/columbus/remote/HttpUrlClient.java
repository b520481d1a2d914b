/*
 * Sends an HttpRequest over HttpURLConnection and wraps a successful reply's body stream in an
 * HttpResponse. execute applies the inherited timeout, copies headers, writes a form-encoded body
 * for POST, connects, and returns the stream, unwrapped through GZIP when the content encoding
 * mentions gzip. Any status other than 200, and any exception, yield null instead of a throw, so
 * callers must check for null. The returned stream is left open for the caller to read and close.
 */
package com.miui.zeus.columbus.remote;

import android.text.TextUtils;

import com.miui.zeus.columbus.util.Logger;
import com.miui.zeus.columbus.util.StreamUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;
import java.util.Locale;
import java.util.zip.GZIPInputStream;

public class HttpUrlClient extends HttpClient {
    @Override
    public HttpResponse execute(HttpRequest request) {
        try {
            String uri = request.getUrl();
            URL url = new URL(uri);
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            // The same inherited timeout bounds both connecting and each read.
            conn.setConnectTimeout(timeout);
            conn.setReadTimeout(timeout);
            List<NameValuePair> headers = request.getHeaders();
            if (headers != null) {
                for (NameValuePair nv : headers) {
                    conn.setRequestProperty(nv.getName(), nv.getValue());
                }
            }
            // Any method that is not GET is sent as POST, though only the POST method gets a body
            // below.
            conn.setRequestMethod(request.getMethod() == HttpRequest.Method.GET ? "GET" : "POST");

            if (request.getMethod() == HttpRequest.Method.POST) {
                // The body must be written before connect and getResponseCode, which send the
                // request.
                writeBody(conn, request);
            }

            conn.connect();
            int statusCode = conn.getResponseCode();
            // Only exactly 200 counts as success; other 2xx codes such as 204 fall into the null
            // branch.
            if (statusCode == 200) {
                InputStream in = conn.getInputStream();
                if (!TextUtils.isEmpty(conn.getContentEncoding())) {
                    String contentEncoding = conn.getContentEncoding().toLowerCase(Locale.getDefault());
                    // Lowercasing makes the match case-insensitive; any encoding containing "gzip"
                    // is unwrapped.
                    if (!TextUtils.isEmpty(contentEncoding) && contentEncoding.indexOf("gzip") >= 0) {
                        in = new GZIPInputStream(conn.getInputStream());
                    }
                }
                // Content-Length as sent, or -1 when the header is absent; for gzip replies this
                // is the compressed size.
                int len = conn.getContentLength();
                return new HttpResponse(statusCode, len, in);
            } else {
                Logger.warn("URLClient", "status code is : " + statusCode);
                return null;
            }
        } catch (Exception e) {
            Logger.error("URLClient", "performRequest", e);
            return null;
        }
    }

    /**
     * Builds a form-encoded body from the params, skipping null pairs and pairs with an empty name
     * or value. Example: a=1, b="", c="x y" gives "a=1&c=x+y". With no params nothing is written,
     * though output stays enabled.
     */
    private void writeBody(HttpURLConnection connection, HttpRequest request) throws IOException {
        OutputStreamWriter writer = null;
        try {
            connection.setDoOutput(true);
            List<NameValuePair> body = request.getParams();
            if (body != null && body.size() > 0) {
                StringBuilder buffer = new StringBuilder();
                for (int i = 0; i < body.size(); ++i) {
                    NameValuePair nv = body.get(i);
                    if (nv != null && !TextUtils.isEmpty(nv.getName()) && !TextUtils.isEmpty(nv.getValue())) {
                        buffer.append(URLEncoder.encode(nv.getName(), "UTF8"));
                        buffer.append("=");
                        buffer.append(URLEncoder.encode(nv.getValue(), "UTF8"));
                        buffer.append("&");
                    }
                }
                if (buffer.length() > 0) {
                    // Drops the trailing '&' left by the loop; skipped when every pair was
                    // filtered out.
                    buffer = buffer.deleteCharAt(buffer.length() - 1);
                }
                writer = new OutputStreamWriter(connection.getOutputStream());
                writer.write(buffer.toString());
                writer.flush();
            }
        } finally {
            // Closing the writer also closes the connection's output stream, ending the body.
            StreamUtils.closeQuietly(writer);
        }
    }
}
