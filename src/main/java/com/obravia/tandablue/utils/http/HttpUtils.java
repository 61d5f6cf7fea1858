/*
 * Keeps one lazily created instance that owns a single Volley RequestQueue, built from
 * AppContext.appContext on first use. It offers one method per request style: form POST with
 * cookie headers, bare POST, JSON GET with query parameters, and JSON POST with a form-encoded
 * body. Two more methods delegate to FastJsonRequest and MultipartRequest. Each method only builds
 * a request and adds it to the queue; results reach the caller's listeners through Volley, which
 * by default delivers them on the main thread.
 */
package com.obravia.tandablue.utils.http;

import android.net.Uri;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.smile.applibrary.screenadapter.AppContext;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class HttpUtils {
    private RequestQueue requestQueue = null;

    private static HttpUtils htpcHttpUtils = null;

    private HttpUtils() {
        requestQueue = Volley.newRequestQueue(AppContext.appContext);
    }

    /**
     * Creates the instance on the first call; later calls return the same object and therefore the
     * same queue.
     */
    public static HttpUtils getInstance() {
        if (htpcHttpUtils == null) {
            htpcHttpUtils = new HttpUtils();
        }
        return htpcHttpUtils;
    }

    /**
     * 自定义StringRequest，动态提交参数，cookies作为请求头提交
     *
     * @param response
     * @param error
     */
    public void stringRequest(String url, final HashMap<String, String> paramsMap, final HashMap<String, String> cookiesMap, Response.Listener<String> response, Response.ErrorListener error) {
        StringRequest jr = new StringRequest(Request.Method.POST, url, response, error) {
            @Override
            protected Map<String, String> getParams() {
                // Volley form-encodes this map as the POST body; a null or empty map sends no
                // body.
                return paramsMap;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap map;
                if (cookiesMap != null) {
                    // The caller's cookie map is returned as-is and used as the full header set.
                    map = cookiesMap;
                } else {
                    map = new HashMap<String, String>();
                }

                return map;
            }

            @Override
            protected Response<String> parseNetworkResponse(NetworkResponse response) {
                Response<String> volleyResponse;
                try {
                    String str = response.headers.get("Set-Cookie");
                    // Decodes the body as UTF-8 whatever the Content-Type says, instead of using
                    // StringRequest's default charset handling.
                    String parsed = new String(response.data, "UTF-8");

                    // Cache metadata is still taken from the response headers, so Volley's cache
                    // rules apply.
                    volleyResponse = Response.success(parsed, HttpHeaderParser.parseCacheHeaders(response));
                } catch (UnsupportedEncodingException e) {
                    // Routes the failure to the error listener as a ParseError.
                    volleyResponse = Response.error(new ParseError(e));
                }
                return volleyResponse;
            }

            @Override
            public RetryPolicy getRetryPolicy() {
                // Sets a twenty-second timeout, zero retries and a backoff multiplier of 1, so a
                // slow server fails after one attempt.
                RetryPolicy retryPolicy = new DefaultRetryPolicy(20 * 1000, 0, 1.0f);
                return retryPolicy;
            }

        };
        requestQueue.add(jr);
    }

    /**
     * 直接拼接好路径使用
     *
     * @param url
     * @param response
     * @param error
     */
    public void stringRequestByUrl(String url, Response.Listener<String> response, Response.ErrorListener error) {
        // No params or headers are overridden, so the url must already carry everything, and
        // Volley's default retry policy applies.
        StringRequest jr = new StringRequest(Request.Method.POST, url, response, error) {
            @Override
            protected Response<String> parseNetworkResponse(NetworkResponse response) {
                Response<String> volleyResponse;
                try {
                    String parsed = new String(response.data, "UTF-8");

                    volleyResponse = Response.success(parsed, HttpHeaderParser.parseCacheHeaders(response));
                } catch (UnsupportedEncodingException e) {
                    volleyResponse = Response.error(new ParseError(e));
                }
                return volleyResponse;
            }

        };
        requestQueue.add(jr);
    }

    /**
     * 普通的Get请求
     *
     * @param url
     * @param paramsMap
     * @param response
     * @param error
     */
    public void jsonRequestWithGet(String url, final HashMap<String, String> paramsMap, Response.Listener<JSONObject> response, Response.ErrorListener error) {
        // Parameters are appended to any query already in the url and percent-encoded by Uri, so a
        // value with a space becomes %20; a null map leaves the url unchanged.
        Uri.Builder getBuilder = Uri.parse(url).buildUpon();
        if (paramsMap != null) {
            for (Map.Entry<String, String> entry : paramsMap.entrySet()) {
                getBuilder.appendQueryParameter(entry.getKey(), entry.getValue());
            }
        }
        // A null JSON body is passed, so the request goes out with no body.
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET, getBuilder.build().toString(), null, response, error) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                return paramsMap;
            }
        };
        requestQueue.add(request);
    }

    /**
     * 普通Post请求
     *
     * @param url
     * @param paramsMap
     * @param response
     * @param error
     */
    public void jsonRequestWithPost(String url, final HashMap<String, String> paramsMap, Response.Listener<JSONObject> response, Response.ErrorListener error) {
        // The body is built before the request exists and is captured by the overrides below;
        // paramsMap must be non-null because appendParameter iterates it.
        final String mRequestBody = appendParameter(url, paramsMap);
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, url, null, response, error) {
            @Override
            public String getBodyContentType() {
                // getParamsEncoding is Volley's parameter encoding, UTF-8 by default, which
                // matches the bytes produced in getBody.
                return "application/x-www-form-urlencoded; charset=" + getParamsEncoding();
            }

            @Override
            public byte[] getBody() {
                try {
                    // A null body happens when paramsMap is empty and url has no query, since
                    // getEncodedQuery then returns null.
                    return mRequestBody == null ? null : mRequestBody.getBytes("UTF-8");
                } catch (UnsupportedEncodingException uee) {
                    VolleyLog.wtf("Unsupported Encoding while trying to get the bytes of %s using %s",
                            mRequestBody, "UTF-8");
                    return null;
                }
            }
        };
        requestQueue.add(jsonObjectRequest);

    }

    /**
     * 拼接请求参数
     *
     * @param url
     * @param params
     * @return
     */
    private String appendParameter(String url, Map<String, String> params) {
        // Builds on the url's own query, so the result is its existing parameters followed by
        // params: a url ending in ?a=1 with params b = x y gives a=1&b=x%20y.
        Uri uri = Uri.parse(url);
        Uri.Builder builder = uri.buildUpon();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            builder.appendQueryParameter(entry.getKey(), entry.getValue());
        }
        return builder.build().getEncodedQuery();
    }

    public void fastJsonResquest(String url, final HashMap<String, String> paramsMap, Response.Listener<ResponseResult> response, Response.ErrorListener error) {
        // Both null arguments go to FastJsonRequest unchanged; the listener receives a
        // ResponseResult, the type HttpListener's success listener accepts.
        FastJsonRequest fRequest = new FastJsonRequest(url, paramsMap, null, null, response, error);
        requestQueue.add(fRequest);
    }

    /**
     * 上传文件的Multipart请求
     *
     * @param url
     * @param files
     * @param params
     * @param response
     * @param error
     */
    public void submitPhotoMultipartRequest(String url, List<File> files, HashMap<String, String> params, Response.Listener<String> response, Response.ErrorListener error) {
        // All files are passed under the part name files, together with the text params.
        MultipartRequest mMultipartRequest = new MultipartRequest(url, "files", files, params, response, error);
        requestQueue.add(mMultipartRequest);
    }

}
