/*
 * Blocking HTTP calls that return the response body as text. postForm URL-encodes a map into a
 * form body and posts it, and get sends a plain request. Both open their connection through open,
 * which sets 10-second connect and read timeouts, and then go through read. read treats any status
 * other than 200 as an IOException and collects the body.
 */
package com.elmemex.base.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;

public class HttpUtils {

    /**
     * Posts the params form-encoded and returns the body of the answer; blocks, so call it off the
     * main thread. Any answer but 200 is an IOException.
     */
    public static String postForm(String url, Map<String, String> params) throws IOException {
        // Pairs are joined as key=value with '&' between them, in the map's iteration order. A
        // null value becomes the text "null" through String.valueOf. For example, {a=1, b=x y}
        // gives a=1&b=x+y, since URLEncoder writes a space as '+'.
        StringBuilder form = new StringBuilder();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            if (form.length() > 0) form.append('&');
            form.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
                    .append(URLEncoder.encode(String.valueOf(entry.getValue()), "UTF-8"));
        }
        HttpURLConnection connection = open(url);
        connection.setRequestMethod("POST");
        // getOutputStream refuses to write a request body unless doOutput is set first.
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        // try-with-resources closes the body stream before read asks for the response code.
        try (OutputStream out = connection.getOutputStream()) {
            out.write(form.toString().getBytes(StandardCharsets.UTF_8));
        }
        return read(url, connection);
    }

    /** Gets the url and returns the body of the answer; blocks, as postForm does. */
    public static String get(String url) throws IOException {
        return read(url, open(url));
    }

    private static HttpURLConnection open(String url) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setConnectTimeout(10000);
        connection.setReadTimeout(10000);
        return connection;
    }

    private static String read(String url, HttpURLConnection connection) throws IOException {
        // getResponseCode sends the request if it has not been sent yet, so a failed connection
        // also surfaces here as an IOException.
        if (connection.getResponseCode() != 200) {
            throw new IOException(url + " answered " + connection.getResponseCode());
        }
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        try (InputStream in = connection.getInputStream()) {
            byte[] buffer = new byte[4096];
            // Copies chunks of up to 4096 bytes until read signals the end of the stream.
            for (int n; (n = in.read(buffer)) > 0; ) body.write(buffer, 0, n);
        }
        // The body is always decoded as UTF-8, whatever charset the response declares.
        return body.toString("UTF-8");
    }
}
