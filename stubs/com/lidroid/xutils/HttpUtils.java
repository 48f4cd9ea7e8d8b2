/* Replacement for xUtils 2's HttpUtils (not served by any registry): sends requests with
   java.net.HttpURLConnection. Body parameters go form-url-encoded, or as multipart/form-data when
   a file is among them; query-string parameters are appended to the address. An I/O error is
   retried up to the configured count. Downloads run on a pool thread and report on the main thread. */
package com.lidroid.xutils;

import android.os.Handler;
import android.os.Looper;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpCache;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.ResponseStream;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public class HttpUtils {
    public static final HttpCache sHttpCache = new HttpCache();
    private static final int CONNECT_TIMEOUT = 15000;

    private int retryCount = 3;
    private int threadPoolSize = 3;
    private int soTimeout = 15000;
    private ExecutorService pool;

    public HttpUtils configRequestRetryCount(int count) {
        retryCount = count;
        return this;
    }

    public HttpUtils configRequestThreadPoolSize(int size) {
        threadPoolSize = size;
        return this;
    }

    public HttpUtils configSoTimeout(int timeout) {
        soTimeout = timeout;
        return this;
    }

    /**
     * The whole response body is read into memory before this returns; xUtils 2's ResponseStream
     * instead wraps the open response stream, which the caller reads and closes.
     */
    public ResponseStream sendSync(HttpMethod method, String url, RequestParams params) throws HttpException {
        IOException last = null;
        for (int attempt = 0; attempt <= retryCount; attempt++) {
            try {
                HttpURLConnection conn = open(method, url, params);
                try {
                    ByteArrayOutputStream body = new ByteArrayOutputStream();
                    copy(conn.getInputStream(), body, null, 0);
                    return new ResponseStream(body.toByteArray(), params == null ? "UTF-8" : params.getCharset());
                } finally {
                    conn.disconnect();
                }
            } catch (IOException e) {
                last = e;
            }
        }
        throw new HttpException(last);
    }

    /**
     * This returns nothing, so a started download cannot be cancelled; xUtils 2's download returns
     * an HttpHandler whose cancel stops it.
     */
    public void download(final String url, final String target, final RequestCallBack<File> callBack) {
        executor().execute(new Runnable() {
            @Override
            public void run() {
                onMain(new Runnable() {
                    @Override
                    public void run() {
                        callBack.onStart();
                    }
                });
                HttpException error = null;
                for (int attempt = 0; attempt <= retryCount; attempt++) {
                    try {
                        HttpURLConnection conn = open(HttpMethod.GET, url, null);
                        OutputStream out = new FileOutputStream(target);
                        try {
                            copy(conn.getInputStream(), out, callBack, conn.getContentLength());
                        } finally {
                            out.close();
                            conn.disconnect();
                        }
                        onMain(new Runnable() {
                            @Override
                            public void run() {
                                callBack.onSuccess(new ResponseInfo<File>(new File(target)));
                            }
                        });
                        return;
                    } catch (IOException e) {
                        error = new HttpException(e);
                    } catch (HttpException e) {
                        error = e;
                        break;
                    }
                }
                final HttpException failure = error;
                onMain(new Runnable() {
                    @Override
                    public void run() {
                        callBack.onFailure(failure, failure.getMessage());
                    }
                });
            }
        });
    }

    private static void onMain(Runnable task) {
        new Handler(Looper.getMainLooper()).post(task);
    }

    private synchronized ExecutorService executor() {
        if (pool == null) {
            pool = Executors.newFixedThreadPool(threadPoolSize, new ThreadFactory() {
                @Override
                public Thread newThread(Runnable r) {
                    Thread thread = new Thread(r, "HttpUtils");
                    thread.setDaemon(true);
                    return thread;
                }
            });
        }
        return pool;
    }

    /** Connects and sends the request; an error status (300 and up) throws HttpException. */
    private HttpURLConnection open(HttpMethod method, String url, RequestParams params)
            throws IOException, HttpException {
        String charset = params == null ? "UTF-8" : params.getCharset();
        StringBuilder address = new StringBuilder(url);
        if (params != null && !params.getQueryStringParams().isEmpty()) {
            address.append(url.contains("?") ? '&' : '?');
            appendEncoded(address, params.getQueryStringParams(), charset);
        }
        HttpURLConnection conn = (HttpURLConnection) new URL(address.toString()).openConnection();
        conn.setConnectTimeout(CONNECT_TIMEOUT);
        conn.setReadTimeout(soTimeout);
        conn.setRequestMethod(method.name());
        if (method == HttpMethod.POST && params != null) {
            writeBody(conn, params);
        }
        int status = conn.getResponseCode();
        if (status >= 300) {
            conn.disconnect();
            throw new HttpException(status + " " + conn.getResponseMessage());
        }
        return conn;
    }

    private static void writeBody(HttpURLConnection conn, RequestParams params) throws IOException {
        String charset = params.getCharset();
        boolean hasFile = false;
        for (Map.Entry<String, Object> param : params.getBodyParams()) {
            hasFile |= param.getValue() instanceof File;
        }
        conn.setDoOutput(true);
        if (!hasFile) {
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=" + charset);
            StringBuilder body = new StringBuilder();
            appendEncoded(body, params.getBodyParams(), charset);
            OutputStream out = conn.getOutputStream();
            out.write(body.toString().getBytes(charset));
            out.close();
            return;
        }
        String boundary = "----xutils" + System.currentTimeMillis();
        conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
        OutputStream out = conn.getOutputStream();
        for (Map.Entry<String, Object> param : params.getBodyParams()) {
            StringBuilder head = new StringBuilder("--").append(boundary).append("\r\n")
                    .append("Content-Disposition: form-data; name=\"").append(param.getKey()).append('"');
            if (param.getValue() instanceof File) {
                File file = (File) param.getValue();
                head.append("; filename=\"").append(file.getName()).append("\"\r\n")
                        .append("Content-Type: application/octet-stream\r\n\r\n");
                out.write(head.toString().getBytes(charset));
                copy(new FileInputStream(file), out, null, 0);
            } else {
                head.append("\r\nContent-Type: text/plain; charset=").append(charset).append("\r\n\r\n")
                        .append(param.getValue() == null ? "" : param.getValue());
                out.write(head.toString().getBytes(charset));
            }
            out.write("\r\n".getBytes(charset));
        }
        out.write(("--" + boundary + "--\r\n").getBytes(charset));
        out.close();
    }

    private static void appendEncoded(StringBuilder to, Iterable<? extends Map.Entry<String, ?>> params,
                                      String charset) throws IOException {
        boolean first = true;
        for (Map.Entry<String, ?> param : params) {
            if (!first) {
                to.append('&');
            }
            first = false;
            Object value = param.getValue();
            to.append(URLEncoder.encode(param.getKey(), charset)).append('=')
                    .append(URLEncoder.encode(value == null ? "" : value.toString(), charset));
        }
    }

    /** Copies in to out and closes in; with a callback, reports progress on the main thread. */
    private static void copy(InputStream in, OutputStream out, final RequestCallBack<?> callBack, final long total)
            throws IOException {
        try {
            byte[] buffer = new byte[8192];
            long current = 0;
            int count;
            while ((count = in.read(buffer)) != -1) {
                out.write(buffer, 0, count);
                current += count;
                if (callBack != null) {
                    final long loaded = current;
                    onMain(new Runnable() {
                        @Override
                        public void run() {
                            callBack.onLoading(total, loaded, false);
                        }
                    });
                }
            }
        } finally {
            in.close();
        }
    }
}
