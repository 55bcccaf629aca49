package com.landaRen.support.http;

import com.torvinor.lib.third.okhttp3.Interceptor;
import com.torvinor.lib.third.okhttp3.OkHttpClient;
import com.torvinor.lib.third.retrofit2.HttpException;
import com.torvinor.lib.third.retrofit2.Retrofit;
import com.torvinor.lib.third.retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import com.torvinor.lib.third.retrofit2.converter.gson.GsonConverterFactory;
import com.torvinor.lib.third.rx.Observable;
import com.torvinor.lib.third.rx.android.schedulers.AndroidSchedulers;
import com.torvinor.lib.third.rx.schedulers.Schedulers;

import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;

/**
 * Retrofit services on one OkHttp client that carries the added interceptors.
 */
public class HttpUtils {
    private static final List<Interceptor> INTERCEPTORS = new ArrayList<>();
    private static OkHttpClient client;
    private static String unknownHost;
    private static String timeOut;
    static String requesting;
    private static String busy429;
    private static String busy4xx;
    private static String busy5xx;

    public static synchronized void addInterceptor(Interceptor interceptor) {
        INTERCEPTORS.add(interceptor);
        client = null;
    }

    private static synchronized OkHttpClient client() {
        if (client == null) {
            client = OkhttpHelper.build(INTERCEPTORS, 10);
        }
        return client;
    }

    /**
     * baseUrl ends with "/".
     */
    public static <T> T create(Class<T> service, String baseUrl) {
        return new Retrofit.Builder().baseUrl(baseUrl).client(client())
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .build().create(service);
    }

    /**
     * Runs the request on an IO thread and delivers the envelope's data on the main thread; a
     * non-zero retcode arrives as an APIException.
     */
    public static <T> Observable<T> compose(Observable<BaseResponse<T>> observable) {
        return observable.map(response -> {
            if (response.retcode != 0) {
                throw new APIException(response.retcode, response.message);
            }
            return response.data;
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * The words shown for an unknown host, a timeout, and while a request runs.
     */
    public static void setNoticeWords(String unknownHost, String timeOut, String requesting) {
        HttpUtils.unknownHost = unknownHost;
        HttpUtils.timeOut = timeOut;
        HttpUtils.requesting = requesting;
    }

    /**
     * The words shown for HTTP status 429, other 4xx and 5xx.
     */
    public static void setTimeOutNotice(String busy429, String busy4xx, String busy5xx) {
        HttpUtils.busy429 = busy429;
        HttpUtils.busy4xx = busy4xx;
        HttpUtils.busy5xx = busy5xx;
    }

    /**
     * The words for a failed request, or the error's own message when none are set for it.
     */
    static String notice(Throwable e) {
        String words = null;
        if (e instanceof APIException) {
            words = ((APIException) e).getDescrible();
        } else if (e instanceof HttpException) {
            words = notice(((HttpException) e).code(), null);
        } else if (e instanceof UnknownHostException || e instanceof ConnectException) {
            words = unknownHost;
        } else if (e instanceof SocketTimeoutException) {
            words = timeOut;
        }
        return words != null ? words : e.getMessage();
    }

    static String notice(int httpCode, String fallback) {
        String words = httpCode == 429 ? busy429 : httpCode >= 500 ? busy5xx : httpCode >= 400 ? busy4xx : null;
        return words != null ? words : fallback;
    }
}
