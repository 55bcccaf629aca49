/*
 * Sends JSON requests over a shared OkHttp client and hands the parsed answer to a SimpleCallback
 * on the main thread. A GET or POST request is built from the url, parameters and headers, then
 * run either enqueued or on the calling thread. In both cases it ends in deliver, which reads the
 * BaseResponse envelope and parses its data into the callback's type. The interceptor list and the
 * cached client are shared state, guarded by the class lock. Adding an interceptor drops the
 * cached client, so the next call through client() builds a new one with the whole list.
 */
package com.landaRen.support.http;

import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.reflect.TypeToken;
import com.landaRen.support.utils.LogUtils;
import com.torvinor.lib.third.okhttp3.Call;
import com.torvinor.lib.third.okhttp3.Callback;
import com.torvinor.lib.third.okhttp3.HttpUrl;
import com.torvinor.lib.third.okhttp3.Interceptor;
import com.torvinor.lib.third.okhttp3.MediaType;
import com.torvinor.lib.third.okhttp3.OkHttpClient;
import com.torvinor.lib.third.okhttp3.Request;
import com.torvinor.lib.third.okhttp3.RequestBody;
import com.torvinor.lib.third.okhttp3.Response;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * JSON requests on a shared OkHttp client, answered through SimpleCallback. Parameters go into
 * the query of a GET and into the JSON body of a POST; null values are left out.
 */
public class OkhttpHelper {
    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
    /**
     * Only changed and read under the class lock, by the synchronized methods that add to it or
     * build from it.
     */
    private static final List<Interceptor> INTERCEPTORS = new ArrayList<>();
    private static final Gson GSON = new Gson();
    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    private static OkHttpClient client;

    public static synchronized void addOkHttpClientsInterceptor(Interceptor interceptor) {
        INTERCEPTORS.add(interceptor);
        // Clients already handed out keep their old interceptor chain; only the next client() call
        // picks up the new one.
        client = null;
    }

    private static synchronized OkHttpClient client() {
        if (client == null) {
            // The default client uses 10 seconds for each of the connect, read and write timeouts.
            client = build(INTERCEPTORS, 10);
        }
        return client;
    }

    /**
     * A client with the added interceptors and its own timeout, in seconds.
     */
    public static synchronized OkHttpClient resetSpecialOkHttpClientTimeout(int seconds) {
        // Nothing is cached here, so each call builds a new client, and interceptors added later
        // never reach it.
        return build(INTERCEPTORS, seconds);
    }

    static OkHttpClient build(List<Interceptor> interceptors, int seconds) {
        OkHttpClient.Builder builder = new OkHttpClient.Builder().connectTimeout(seconds, TimeUnit.SECONDS)
                .readTimeout(seconds, TimeUnit.SECONDS).writeTimeout(seconds, TimeUnit.SECONDS);
        for (Interceptor interceptor : interceptors) {
            // Interceptors run in the order they were added.
            builder.addInterceptor(interceptor);
        }
        return builder.build();
    }

    public static <T> void get(String url, Map<String, ?> params, SimpleCallback<T> callback) {
        get(url, params, null, callback);
    }

    public static <T> void get(String url, Map<String, ?> params, Map<String, String> headers, SimpleCallback<T> callback) {
        get(client(), url, params, headers, callback, false);
    }

    /**
     * With sync the request runs on the calling thread; the callback still runs on the main
     * thread.
     */
    public static <T> void get(OkHttpClient client, String url, Map<String, ?> params, Map<String, String> headers, SimpleCallback<T> callback, boolean sync) {
        // HttpUrl.get throws IllegalArgumentException on a malformed url before anything is sent,
        // so the callback is not called.
        HttpUrl.Builder builder = HttpUrl.get(url).newBuilder();
        if (params != null) {
            for (Map.Entry<String, ?> entry : params.entrySet()) {
                if (entry.getValue() != null) {
                    // Values become text through String.valueOf, so {"page": 2, "q": null} gives
                    // ?page=2.
                    builder.addQueryParameter(entry.getKey(), String.valueOf(entry.getValue()));
                }
            }
        }
        send(client, request(headers).url(builder.build()).build(), callback, sync);
    }

    public static <T> void post(String url, Map<String, ?> params, SimpleCallback<T> callback) {
        post(url, params, null, callback, false);
    }

    public static <T> void post(String url, Map<String, ?> params, Map<String, String> headers, SimpleCallback<T> callback, boolean sync) {
        post(client(), url, params, headers, callback, sync);
    }

    public static <T> void post(OkHttpClient client, String url, Map<String, ?> params, Map<String, String> headers, SimpleCallback<T> callback, boolean sync) {
        // A null params map is sent as the JSON literal null.
        send(client, request(headers).url(url).post(RequestBody.create(JSON, GSON.toJson(params))).build(), callback, sync);
    }

    public static String postSync(String url, Map<String, ?> params, Map<String, String> headers) {
        return postSync(url, GSON.toJson(params), headers);
    }

    /**
     * Posts the JSON text on the calling thread and returns the answer's text, "" when there is
     * none.
     */
    public static String postSync(String url, String body, Map<String, String> headers) {
        Request request = request(headers).url(url).post(RequestBody.create(JSON, body)).build();
        // try-with-resources closes the response, and so its body, once the text has been read.
        try (Response response = client().newCall(request).execute()) {
            // The text is returned whatever the HTTP status, so a 500 answer still yields its
            // body.
            return response.body().string();
        } catch (IOException e) {
            LogUtils.w("post " + url + " failed", e);
            return "";
        }
    }

    private static Request.Builder request(Map<String, String> headers) {
        Request.Builder builder = new Request.Builder();
        if (headers != null) {
            for (Map.Entry<String, String> entry : headers.entrySet()) {
                if (entry.getValue() != null) {
                    // header() replaces any earlier value under the same name.
                    builder.header(entry.getKey(), entry.getValue());
                }
            }
        }
        return builder;
    }

    private static <T> void send(OkHttpClient client, Request request, SimpleCallback<T> callback, boolean sync) {
        // Both the enqueued and the synchronous path end in this one callback, so their answers
        // are handled the same way.
        Callback answer = new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // -1 marks a failure to get any answer, which keeps it apart from HTTP statuses
                // and retcodes.
                fail(callback, -1, HttpUtils.notice(e));
            }

            @Override
            public void onResponse(Call call, Response response) {
                deliver(response, callback);
            }
        };
        Call call = client.newCall(request);
        if (!sync) {
            // With enqueue, deliver and its JSON parsing run on OkHttp's dispatcher threads, not
            // on the main thread.
            call.enqueue(answer);
            return;
        }
        try {
            // execute blocks the caller until the answer arrives; the parsing then also happens on
            // the caller's thread.
            answer.onResponse(call, call.execute());
        } catch (IOException e) {
            answer.onFailure(call, e);
        }
    }

    private static <T> void deliver(Response response, SimpleCallback<T> callback) {
        // Closing here releases the response on every exit, including the failure returns.
        try (Response closing = response) {
            if (!response.isSuccessful()) {
                // For a status such as 404 the body is not parsed; the callback gets 404 and the
                // notice text.
                fail(callback, response.code(), HttpUtils.notice(response.code(), response.message()));
                return;
            }
            // data is kept as a raw JsonElement so that its target type can come from the callback
            // below.
            BaseResponse<JsonElement> envelope = GSON.fromJson(response.body().string(), new TypeToken<BaseResponse<JsonElement>>() {
            }.getType());
            // A nonzero retcode, for example 1002, reaches onUiFailure as 1002 with the server's
            // message.
            if (envelope.retcode != 0) {
                fail(callback, envelope.retcode, envelope.message);
                return;
            }
            // A callback subclass with no concrete type argument gives Object, for which Gson
            // builds its generic maps, lists and Double numbers.
            T data = GSON.fromJson(envelope.data, callback.dataType());
            // Parsing is finished before posting, so only the callback itself runs on the main
            // thread, and any exception it throws is not caught here.
            MAIN.post(() -> callback.onUiSuccess(data));
        } catch (Exception e) {
            // A body that is not an envelope, or is missing, ends here with -1 and the exception's
            // message, which may be null.
            fail(callback, -1, e.getMessage());
        }
    }

    private static void fail(SimpleCallback<?> callback, int code, String msg) {
        // Failures are also posted to the main thread, for synchronous calls as well.
        MAIN.post(() -> callback.onUiFailure(code, msg));
    }
}
