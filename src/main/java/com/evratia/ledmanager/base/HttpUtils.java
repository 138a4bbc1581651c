/*
 * Blocking HTTP helpers. download sends a GET with a 5-second connect timeout and, only for status
 * 200, reads the whole body through readAll. Any other status or any exception yields null, and
 * the connection is disconnected whenever one was opened.
 */
package com.evratia.ledmanager.base;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class HttpUtils {

    /**
     * Copies 1024-byte chunks until read returns -1 and closes the input stream itself. An empty
     * stream yields an empty array.
     */
    public static byte[] readAll(InputStream inputStream) throws IOException {
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();

        byte[] buffer = new byte[1024];
        int len;

        while ((len = inputStream.read(buffer)) != -1) {
            byteArrayOutputStream.write(buffer, 0, len);
        }

        byteArrayOutputStream.close();
        inputStream.close();

        return byteArrayOutputStream.toByteArray();
    }

    public static byte[] download(String path) {
        HttpURLConnection httpURLConnection = null;
        try {
            URL url = new URL(path);
            httpURLConnection = (HttpURLConnection) url.openConnection();

            httpURLConnection.setConnectTimeout(5000);
            httpURLConnection.setRequestMethod("GET");

            // For 4xx or 5xx statuses getInputStream throws, so those responses end in the empty
            // catch and the null return.
            InputStream inputStream = httpURLConnection.getInputStream();
            if (httpURLConnection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                return readAll(inputStream);
            }
        } catch (Exception e) {
        } finally {
            if (httpURLConnection != null) {
                httpURLConnection.disconnect();
            }
        }

        return null;
    }
}
