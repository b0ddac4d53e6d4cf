/*
 * Volley request that POSTs one file as multipart/form-data and delivers the response body as a
 * UTF-8 string. getBody builds the whole body in memory: an opening boundary line with the part
 * headers, the raw file bytes, then the closing boundary. getBodyContentType reports the same
 * boundary so the server can split the part out.
 */
package com.eldalia.p2p.model;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Map;

/**
 * 文件上传请求：multipart/form-data POST，文件放在"file"部分，应答文本交给监听器
 */
public class UploadRequest extends Request<String> {

    /**
     * Fixed per instance from the creation time, so getBody and getBodyContentType always agree.
     */
    private final String boundary = "----UploadRequest" + System.currentTimeMillis();
    private final Response.Listener<String> listener;
    private final String fileName;
    private final File file;

    public UploadRequest(String url, Response.ErrorListener errorListener, Response.Listener<String> listener,
                         String fileName, File file, Map<String, String> params) {
        super(Method.POST, url, errorListener);
        this.listener = listener;
        this.fileName = fileName;
        this.file = file;
    }

    @Override
    public String getBodyContentType() {
        return "multipart/form-data; boundary=" + boundary;
    }

    @Override
    public byte[] getBody() {
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        try {
            write(body, "--" + boundary + "\r\nContent-Disposition: form-data; name=\"file\"; filename=\""
                    + fileName + "\"\r\nContent-Type: application/octet-stream\r\n\r\n");
            // The whole file is copied into memory, so heap use grows with file size.
            // Try-with-resources closes the stream even when a read fails.
            try (InputStream in = new FileInputStream(file)) {
                byte[] buffer = new byte[8192];
                int count;
                while ((count = in.read(buffer)) != -1) {
                    body.write(buffer, 0, count);
                }
            }
            // The leading CRLF ends the file part, and the trailing "--" marks this as the last
            // boundary.
            write(body, "\r\n--" + boundary + "--\r\n");
        } catch (IOException e) {
            // Volley hands this on to the error listener.
            throw new IllegalStateException("cannot read " + file, e);
        }
        return body.toByteArray();
    }

    private static void write(ByteArrayOutputStream body, String text) {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        body.write(bytes, 0, bytes.length);
    }

    @Override
    protected Response<String> parseNetworkResponse(NetworkResponse response) {
        // Decodes as UTF-8 whatever charset the response headers name. parseCacheHeaders supplies
        // the cache entry Volley stores.
        return Response.success(new String(response.data, StandardCharsets.UTF_8),
                HttpHeaderParser.parseCacheHeaders(response));
    }

    @Override
    protected void deliverResponse(String response) {
        listener.onResponse(response);
    }
}
