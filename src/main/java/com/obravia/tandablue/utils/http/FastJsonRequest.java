/*
 * Volley request that POSTs form parameters and turns the JSON reply into a ResponseResult. The
 * constructor resolves a relative path against the server base address; parseNetworkResponse keeps
 * dataShape and rows as raw JSON text, and deliverResponse hands the result to the listener. Any
 * failure while parsing becomes a ParseError for the error listener.
 */
package com.obravia.tandablue.utils.http;

import android.content.Context;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.toolbox.HttpHeaderParser;
import com.smile.applibrary.screenadapter.AppContext;

import java.util.Map;

/**
 * 表单POST请求，响应用fastjson解析为ResponseResult（dataShape、rows保留为JSON文本）
 */
public class FastJsonRequest extends Request<ResponseResult> {

    private final Map<String, String> params;
    private final Map<String, String> headers;
    private final Response.Listener<ResponseResult> listener;

    /**
     * @param headers 可为null
     * @param retryPolicy 可为null，即用Volley默认值
     */
    public FastJsonRequest(String url, Map<String, String> params, Map<String, String> headers,
            RetryPolicy retryPolicy, Response.Listener<ResponseResult> listener, Response.ErrorListener errorListener) {
        super(Method.POST, onServer(url), errorListener);
        this.params = params;
        this.headers = headers;
        this.listener = listener;
        if (retryPolicy != null) {
            setRetryPolicy(retryPolicy);
        }
    }

    /**
     * 以"/"开头的接口路径（如Urls.checkUpdateApk）接在服务器地址后：Urls.Ip，启动页尚未读入时取设置My_url的url_id
     */
    private static String onServer(String url) {
        // Null or absolute URLs pass through unchanged.
        if (url == null || !url.startsWith("/")) {
            return url;
        }
        // The base comes from Urls.Ip, or from the stored url_id preference when Urls.Ip is empty;
        // with base B the path "/x" becomes B followed by "/x", and an empty preference leaves
        // just the path.
        return (TextUtils.isEmpty(Urls.Ip) ? AppContext.appContext.getSharedPreferences("My_url", Context.MODE_PRIVATE)
                .getString("url_id", "") : Urls.Ip) + url;
    }

    @Override
    protected Map<String, String> getParams() throws AuthFailureError {
        return params;
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        // Null headers fall back to Volley's default set.
        return headers != null ? headers : super.getHeaders();
    }

    @Override
    protected Response<ResponseResult> parseNetworkResponse(NetworkResponse response) {
        try {
            String json = new String(response.data, HttpHeaderParser.parseCharset(response.headers, "UTF-8"));
            JSONObject obj = JSON.parseObject(json);
            ResponseResult result = new ResponseResult();
            // Missing keys give null strings rather than failing.
            result.setDataShape(obj.getString("dataShape"));
            result.setRows(obj.getString("rows"));
            return Response.success(result, HttpHeaderParser.parseCacheHeaders(response));
        } catch (Exception e) {
            // Any failure here, including an unsupported charset, reaches the error listener as a
            // ParseError.
            return Response.error(new ParseError(e));
        }
    }

    @Override
    protected void deliverResponse(ResponseResult response) {
        if (listener != null) {
            listener.onResponse(response);
        }
    }
}
