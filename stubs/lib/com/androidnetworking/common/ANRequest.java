/*
 * Stand-in for the networking library's request (see AndroidNetworking). A POST of a JSON body with
 * headers, sent on the given executor: a 2xx JSON answer goes to onResponse on that executor; any
 * other answer, or none, goes to onError on the main thread, with the body when there is one.
 */
package com.androidnetworking.common;

import android.os.Handler;
import android.os.Looper;

import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.AnalyticsListener;
import com.androidnetworking.interfaces.OkHttpResponseAndJSONObjectRequestListener;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.Executor;
import java.util.concurrent.atomic.AtomicInteger;

import okhttp3.Headers;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class ANRequest {
    private static final OkHttpClient client = new OkHttpClient();
    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
    /** Requests sent whose listener has not been called yet: tests wait for none before they look. */
    private static final AtomicInteger unanswered = new AtomicInteger();
    private final PostRequestBuilder builder;
    private AnalyticsListener analyticsListener;

    ANRequest(PostRequestBuilder builder) {
        this.builder = builder;
    }

    public void setAnalyticsListener(AnalyticsListener analyticsListener) {
        this.analyticsListener = analyticsListener;
    }

    public static int unanswered() {
        return unanswered.get();
    }

    public void getAsOkHttpResponseAndJSONObject(final OkHttpResponseAndJSONObjectRequestListener listener) {
        unanswered.incrementAndGet();
        // The request itself is sent on the builder's executor, which must be set; the library
        // sends requests on its own threads and uses a set executor only to deliver the response.
        builder.executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    send(listener);
                } finally {
                    unanswered.decrementAndGet();
                }
            }
        });
    }

    private void send(OkHttpResponseAndJSONObjectRequestListener listener) {
        String body = builder.body.toString();
        Request request = new Request.Builder().url(builder.url).headers(Headers.of(builder.headers))
                .post(RequestBody.create(JSON, body)).build();
        long start = System.currentTimeMillis();
        try (Response response = client.newCall(request).execute()) {
            String text = response.body().string();
            if (analyticsListener != null) {
                analyticsListener.onReceived(System.currentTimeMillis() - start, body.length(), text.length(), false);
            }
            if (!response.isSuccessful()) {
                deliverError(listener, new ANError(response.code(), text, null));
                return;
            }
            JSONObject json;
            try {
                json = new JSONObject(text);
            } catch (JSONException e) {
                deliverError(listener, new ANError(response.code(), null, e));
                return;
            }
            listener.onResponse(response, json);
        } catch (IOException e) {
            deliverError(listener, new ANError(0, null, e));
        }
    }

    private static void deliverError(final OkHttpResponseAndJSONObjectRequestListener listener, final ANError error) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onError(error);
            }
        });
    }

    public static class PostRequestBuilder {
        private final String url;
        private JSONObject body = new JSONObject();
        private Map<String, String> headers;
        private Executor executor;

        public PostRequestBuilder(String url) {
            this.url = url;
        }

        public PostRequestBuilder addJSONObjectBody(JSONObject body) {
            this.body = body;
            return this;
        }

        public PostRequestBuilder addHeaders(Map<String, String> headers) {
            // The map replaces any headers set before, where the library adds it to them.
            this.headers = headers;
            return this;
        }

        public PostRequestBuilder setTag(Object tag) {
            // The tag is ignored, so nothing can cancel by it as in the library.
            return this;
        }

        public PostRequestBuilder setPriority(Priority priority) {
            // The priority is ignored.
            return this;
        }

        public PostRequestBuilder setExecutor(Executor executor) {
            this.executor = executor;
            return this;
        }

        public ANRequest build() {
            return new ANRequest(this);
        }
    }
}
