/*
 * Blocking JSON POST helpers: both public methods go through post, which sends an optional UTF-8
 * body with appKey as a header and returns the response body decoded as UTF-8. A non-2xx status or
 * any exception, a timeout included, gives an empty string, so callers cannot tell a failure from
 * an empty reply. The connection is disconnected in finally whenever it was opened.
 */
package com.obravia.tandablue.utils.http;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 同步POST请求（须在子线程调用）。appKey放在请求头，失败时返回""而不是null
 */
public class HttpConnUtils {

    /**
     * Used for both connect and read timeouts: 15000 ms, that is 15 seconds.
     */
    private static final int TIMEOUT = 15000;

    /**
     * 提交JSON请求体，返回响应体
     */
    public static String sendPost(String url, String json, String appKey) {
        return post(url, json, appKey);
    }

    /**
     * 无请求体的POST，返回响应体
     */
    public static String sendnewPost(String url, String appKey) {
        return post(url, null, appKey);
    }

    private static String post(String url, String body, String appKey) {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setRequestMethod("POST");
            conn.setConnectTimeout(TIMEOUT);
            conn.setReadTimeout(TIMEOUT);
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/json;charset=UTF-8");
            conn.setRequestProperty("Accept", "application/json");
            // A null appKey is sent as an empty header value.
            conn.setRequestProperty("appKey", appKey == null ? "" : appKey);
            // The output stream is opened even without a body, so such requests go out with an
            // empty body.
            OutputStream out = conn.getOutputStream();
            if (body != null) {
                out.write(body.getBytes("UTF-8"));
            }
            out.close();
            // Integer division groups statuses by hundreds: 200 to 299 give 2 and continue, while
            // 404 gives 4 and returns "".
            if (conn.getResponseCode() / 100 != 2) {
                return "";
            }
            InputStream in = conn.getInputStream();
            ByteArrayOutputStream buf = new ByteArrayOutputStream();
            byte[] b = new byte[4096];
            for (int n; (n = in.read(b)) != -1; ) {
                buf.write(b, 0, n);
            }
            in.close();
            return buf.toString("UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }
}
