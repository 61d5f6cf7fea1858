/*
 * Volley request that uploads files and text fields as one multipart/form-data POST. The whole
 * entity is built once in the constructor with MultipartEntityBuilder; getBodyContentType reports
 * its content type, boundary included, and getBody serializes it into memory, so every file is
 * read fully into a byte array at send time. The reply is decoded as text and passed to the
 * listener.
 */
package com.obravia.tandablue.utils.http;

import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.Request;
import com.android.volley.toolbox.HttpHeaderParser;

import org.apache.http.HttpEntity;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.mime.MultipartEntityBuilder;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.Charset;
import java.util.List;
import java.util.Map;

/**
 * multipart/form-data上传：每个文件作为partName的一部分，params作为文本部分，响应为字符串
 */
public class MultipartRequest extends Request<String> {

    private final HttpEntity entity;
    private final Response.Listener<String> listener;

    public MultipartRequest(String url, String partName, List<File> files, Map<String, String> params,
            Response.Listener<String> listener, Response.ErrorListener errorListener) {
        super(Method.POST, url, errorListener);
        this.listener = listener;
        MultipartEntityBuilder builder = MultipartEntityBuilder.create();
        if (files != null) {
            for (File file : files) {
                // Every file shares the same part name, so the server receives them as repeated
                // fields of that name.
                builder.addBinaryBody(partName, file);
            }
        }
        if (params != null) {
            // Text parts are declared UTF-8 so non-ASCII values keep their characters.
            ContentType text = ContentType.create("text/plain", Charset.forName("UTF-8"));
            for (Map.Entry<String, String> entry : params.entrySet()) {
                builder.addTextBody(entry.getKey(), entry.getValue(), text);
            }
        }
        entity = builder.build();
    }

    @Override
    public String getBodyContentType() {
        // The value carries the boundary that separates parts in the body, matching the entity
        // getBody writes.
        return entity.getContentType().getValue();
    }

    @Override
    public byte[] getBody() {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        try {
            entity.writeTo(bos);
        } catch (IOException e) {
            // A file that cannot be read surfaces as an unchecked exception.
            throw new IllegalStateException(e);
        }
        return bos.toByteArray();
    }

    @Override
    protected Response<String> parseNetworkResponse(NetworkResponse response) {
        String body;
        try {
            body = new String(response.data, HttpHeaderParser.parseCharset(response.headers, "UTF-8"));
        } catch (Exception e) {
            // If the charset named in the headers is not supported, the platform default charset
            // is used instead.
            body = new String(response.data);
        }
        return Response.success(body, HttpHeaderParser.parseCacheHeaders(response));
    }

    @Override
    protected void deliverResponse(String response) {
        if (listener != null) {
            listener.onResponse(response);
        }
    }
}
