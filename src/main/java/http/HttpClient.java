/*
 * Builds each call's URL from the current base address, then runs it on a shared daemon thread
 * pool with HttpURLConnection. Gson converts bodies in and out. Results reach the callback on the
 * main looper in a fixed order: onStart, then onSuccess or onFailed, then onFinish. A null body
 * means GET; post always supplies a body, so it always POSTs.
 */
package http;

import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import logging.Logger;

/**
 * Sends JSON calls to the OCR server on a background thread and answers on the main looper.
 */
public class HttpClient {
    private static final String TAG = "HttpClient";
    private static final Gson GSON = new Gson();
    /**
     * The cached pool starts a thread for each concurrent call and reuses idle ones; daemon
     * threads do not keep the process alive.
     */
    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool(runnable -> {
        Thread thread = new Thread(runnable, "ocr-http");
        thread.setDaemon(true);
        return thread;
    });

    /**
     * The base is read when a call starts, so setBaseUrl only affects later calls.
     */
    private volatile String baseUrl;
    private volatile boolean debug;

    public HttpClient(String baseUrl) {
        this.baseUrl = baseUrl;
    }

    public void setBaseUrl(String baseUrl) {
        this.baseUrl = baseUrl;
    }

    public void setDebug(boolean debug) {
        this.debug = debug;
    }

    public <T> void get(String path, long timeoutMs, Class<T> type, HttpRequest.HttpCallback<T> callback) {
        execute(path, timeoutMs, null, type, callback);
    }

    /** POSTs the body as JSON to {base}{cgi}; the cgi may hold a query. */
    public <T> void post(String cgi, long timeoutMs, Object body, Class<T> type, HttpRequest.HttpCallback<T> callback) {
        // The body is serialised on the caller's thread; Gson turns a null body into the text
        // null, so the call still POSTs.
        execute(cgi, timeoutMs, GSON.toJson(body), type, callback);
    }

    private <T> void execute(String path, long timeoutMs, String body, Class<T> type, HttpRequest.HttpCallback<T> callback) {
        final HttpRequest request = new HttpRequest(baseUrl + path);
        final Handler main = new Handler(Looper.getMainLooper());
        // onStart is posted before the work is handed off, so on the main looper it runs before
        // the later outcome post.
        main.post(callback::onStart);
        EXECUTOR.execute(() -> {
            Runnable answer = call(request, timeoutMs, body, type, callback);
            main.post(() -> {
                // The outcome and onFinish share one main-looper message, so onFinish always runs
                // right after onSuccess or onFailed.
                answer.run();
                callback.onFinish(request);
            });
        });
    }

    /** Runs the call on this thread and returns the callback to run on the main looper. */
    private <T> Runnable call(HttpRequest request, long timeoutMs, String body, Class<T> type, HttpRequest.HttpCallback<T> callback) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(request.getUrl()).openConnection();
            // The timeout applies to connecting and reading separately, so one call may take up to
            // about twice timeoutMs.
            connection.setConnectTimeout((int) timeoutMs);
            connection.setReadTimeout((int) timeoutMs);
            if (body != null) {
                connection.setRequestMethod("POST");
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(body.getBytes(StandardCharsets.UTF_8));
                }
            }
            int status = connection.getResponseCode();
            // Statuses of 400 and above carry their text on the error stream; read returns an
            // empty string when that stream is null.
            String text = read(status < 400 ? connection.getInputStream() : connection.getErrorStream());
            if (debug) {
                Logger.debug(TAG, request + " -> " + status + " " + text);
            }
            // Any status outside 200 to 299 is reported as an HTTP failure, with the response text
            // as errorBody.
            if (status / 100 != 2) {
                return () -> callback.onFailed(request, HttpRequest.ErrorType.HTTP, status, text, null);
            }
            // Parsing happens on the worker thread; only the ready callback reaches the main
            // looper.
            T response = GSON.fromJson(text, type);
            return () -> callback.onSuccess(request, response);
        } catch (JsonParseException e) {
            // A body that is not the expected JSON is reported with code 200, whatever the 2xx
            // status was.
            return () -> callback.onFailed(request, HttpRequest.ErrorType.PARSE, 200, e.getMessage(), null);
        } catch (IOException e) {
            Logger.warn(TAG, request + " failed: " + e);
            // Network failures carry code -1 and the exception itself.
            return () -> callback.onFailed(request, HttpRequest.ErrorType.NETWORK, -1, e.toString(), e);
        }
    }

    private static String read(InputStream in) throws IOException {
        if (in == null) {
            return "";
        }
        try (InputStream stream = in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            // The loop copies in 8 KB chunks until the stream reports its end.
            for (int n; (n = stream.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            // The whole body is decoded as UTF-8.
            return out.toString(StandardCharsets.UTF_8);
        }
    }
}
