/*
 * Sends GET and multipart POST requests without blocking and delivers each result to its listener
 * on the main thread. Each request gets an int code from a wrapping counter. The code keys the
 * call and the listener in two SparseArrays and is returned so the caller can match replies.
 * OkHttp callbacks post success (id 1) or error (id 2) through MessageDispatcher, and onMessage
 * calls the listener and then drops both entries for that code.
 */
package app.net;

import android.util.SparseArray;

import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.MultipartBody.Part;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import okio.ByteString;

public class HttpClient implements MessageDispatcher.Callback {
    public volatile static HttpClient instance;

    public static HttpClient getInstance() {
        if (instance == null) {
            synchronized (HttpClient.class) {
                if (instance == null) {
                    instance = new HttpClient();
                }
            }
        }
        return instance;
    }

    public OkHttpClient client;
    /**
     * Request codes run from 0 to Integer.MAX_VALUE - 1 and then wrap to 0.
     */
    public int requestCounter;
    public SparseArray<Call> calls;
    public SparseArray<ResponseListener> callbacks;

    public interface ResponseListener {
        void onResponse(int requestCode, String responseBody);
        void onError(int requestCode, String message);
    }

    public HttpClient() {
        requestCounter = 0;
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        builder.connectTimeout(10000L, TimeUnit.SECONDS);
        builder.readTimeout(10000L, TimeUnit.SECONDS);
        client = builder.build();
        calls = new SparseArray<>();
        callbacks = new SparseArray<>();
    }

    /**
     * The listener is registered before the call is enqueued, so it is in place before any reply
     * can be posted.
     */
    public int get(String url, ResponseListener callback) {
        if (requestCounter == Integer.MAX_VALUE) {
            requestCounter = 0;
        }
        int requestCode = requestCounter;
        requestCounter++;

        Request.Builder requestBuilder = new Request.Builder();
        requestBuilder.url(url);
        requestBuilder.method("GET", null);
        Request request = requestBuilder.build();
        Call call = client.newCall(request);
        calls.put(requestCode, call);
        callbacks.put(requestCode, callback);
        call.enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                notifyError(requestCode, e.getMessage());
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // Responses for canceled calls are skipped, so neither listener nor
                // bookkeeping is touched.
                if (!call.isCanceled()) {
                    // A missing body is delivered as an empty string rather than null.
                    String body = response.body() == null ? "" : response.body().string();
                    notifySuccess(requestCode, body);
                }
            }
        });
        return requestCode;
    }

    public int getWithParams(String url, Map<String, String> params, ResponseListener callback) {
        if (params == null || params.isEmpty()) {
            return get(url, callback);
        }
        StringBuilder sb = new StringBuilder();

        for (String k : params.keySet()) {
            sb.append("&").append(k).append("=").append(params.get(k));
        }
        // deleteCharAt(0) removes the & that the loop put before the first pair.
        url = url + "?" + sb.deleteCharAt(0).toString();
        return get(url, callback);
    }

    /**
     * A form is a multipart body with no file parts, so params must hold at least one non-null
     * value or postMultipart throws.
     */
    public int postForm(String url, TreeMap<String, String> params, ResponseListener callback) {
        return postMultipart(url, params, null, callback);
    }

    public int postMultipart(String url, TreeMap<String, String> params, TreeMap<String, ArrayList<File>> filesMap, ResponseListener callback) {
        if (requestCounter == Integer.MAX_VALUE) {
            requestCounter = 0;
        }
        // A null url is reported straight to the listener on the calling thread, using the current
        // counter as its code without consuming it.
        if (url == null) {
            callback.onError(requestCounter, "url == null");
            return requestCounter;
        }
        ByteString boundary = ByteString.encodeUtf8(UUID.randomUUID().toString());
        ArrayList<Part> parts = new ArrayList<>();
        // the form type must be a multipart type
        if (!"multipart".equals(MultipartBody.FORM.type())) {
            throw new IllegalArgumentException("multipart != " + MultipartBody.FORM);
        }

        if (params != null) {
            for (String k : params.keySet()) {
                String v = params.get(k);
                // Null values are skipped rather than sent as empty fields.
                if (v == null) {
                    continue;
                } else {
                    parts.add(Part.createFormData(k, v));
                }
            }
        }

        if (filesMap != null) {
            for (String k : filesMap.keySet()) {
                ArrayList<File> files = filesMap.get(k);
                if (files == null) {
                    continue;
                }
                for (File file : files) {
                    String fileName = file.getName();
                    MediaType type = MediaType.parse("*/*");
                    parts.add(Part.createFormData(k, fileName, RequestBody.create(type, file)));
                }
            }
        }
        if (parts.isEmpty()) {
            throw new IllegalStateException("Multipart body must have at least one part.");
        }
        MultipartBody.Builder bodyBuilder = new MultipartBody.Builder(boundary.utf8()).setType(MultipartBody.FORM);
        for (Part part : parts) {
            bodyBuilder.addPart(part);
        }
        MultipartBody body = bodyBuilder.build();

        // The code is taken only after the body is built, so the exceptions thrown above leave the
        // counter unchanged.
        int requestCode = requestCounter;
        requestCounter++;

        Request.Builder requestBuilder = new Request.Builder();
        requestBuilder.url(url);
        requestBuilder.method("POST", body);
        Request request = requestBuilder.build();
        Call call = client.newCall(request);
        calls.put(requestCode, call);
        callbacks.put(requestCode, callback);
        // RequestCallback does the same job as the callback in get, but it also reports a failed
        // body read as an error.
        call.enqueue(new RequestCallback(this, requestCode));
        return requestCode;
    }


    public final void notifySuccess(int requestCode, String result) {
        MessageDispatcher.postToMain(this, 1, requestCode, 0, result);
    }

    public final void notifyError(int requestCode, String result) {
        MessageDispatcher.postToMain(this, 2, requestCode, 0, result);
    }

    /**
     * Ids 1 and 2 deliver the body or error text for code arg1 and then clear both entries; any
     * other id returns before clearing. A reply whose listener is already gone is dropped.
     */
    @Override
    public void onMessage(int msgId, int arg1, int arg2, Object obj) {
        switch (msgId) {
            case 1: {
                ResponseListener callback = callbacks.get(arg1);
                if (callback != null) {
                    callback.onResponse(arg1, (String) obj);
                }
                break;
            }
            case 2: {
                ResponseListener callback = callbacks.get(arg1);
                if (callback != null) {
                    callback.onError(arg1, (String) obj);
                }
                break;
            }
            default: {
                return;
            }
        }
        calls.remove(arg1);
        callbacks.remove(arg1);
    }
}
