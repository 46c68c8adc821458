// Stand-in for the Doodle Mobile game center SDK (not rebuilt): fetches an image by HTTP GET.
package com.doodlemobile.gamecenter.net;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class FetchManager {
    /** The bytes at url, or null on any failure. */
    public static byte[] getImageFromNet(String url) {
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(2000);
            conn.setReadTimeout(3000);
            try (InputStream in = conn.getInputStream()) {
                return conn.getResponseCode() == HttpURLConnection.HTTP_OK ? in.readAllBytes() : null;
            } finally {
                conn.disconnect();
            }
        } catch (IOException | RuntimeException e) {
            return null;
        }
    }
}
