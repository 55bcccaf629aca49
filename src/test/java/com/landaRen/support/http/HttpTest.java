/*
 * Tests the HTTP helpers against a JDK HttpServer on a free local port: the annotated interface
 * with compose, the callback-based OkhttpHelper.get, and SimpleSubscriber's error handling.
 * Results arrive on other threads or through the main looper, so each test stores them in an
 * AtomicReference and polls with await while idling the looper. The server echoes an extra request
 * header in the answer, which shows that interceptors and header maps reach it.
 */
package com.landaRen.support.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.sun.net.httpserver.HttpServer;
import com.torvinor.lib.third.retrofit2.http.GET;
import com.torvinor.lib.third.retrofit2.http.Query;
import com.torvinor.lib.third.rx.Observable;
import com.torvinor.lib.third.rx.Subscriber;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
public class HttpTest {
    private HttpServer server;
    private String base;

    static class Entity {
        String name;
    }

    interface Api {
        @GET("answer")
        Observable<BaseResponse<Entity>> answer(@Query("name") String name);
    }

    /**
     * Answers /answer?name=N with data {name: N + the X-Tag header}, or retcode -102 for "full".
     */
    @Before
    public void startServer() throws Exception {
        // Port 0 lets the system choose a free port; base is built afterwards from the port
        // actually bound.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/answer", exchange -> {
            // Takes everything after "name=", so it expects the query to hold only that one
            // parameter.
            String name = exchange.getRequestURI().getQuery().substring("name=".length());
            String body = name.equals("full") ? "{\"retcode\":-102,\"message\":\"guests full\",\"data\":null}"
                    : "{\"retcode\":0,\"message\":\"OK\",\"data\":{\"name\":\"" + name + exchange.getRequestHeaders().getFirst("X-Tag") + "\"}}";
            byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, bytes.length);
            exchange.getResponseBody().write(bytes);
            exchange.close();
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    /**
     * Runs up to 500 rounds of idling the main looper and sleeping 10 ms (about 5 s), stopping as
     * soon as a result is set; on timeout it just returns and the caller sees null.
     */
    private static void await(AtomicReference<?> result) throws InterruptedException {
        for (int i = 0; i < 500 && result.get() == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    /**
     * Stores either the emitted value or the error in one reference, so the caller casts to the
     * entity or to APIException depending on the case tested.
     */
    private static <T> AtomicReference<Object> subscribe(Observable<T> observable) throws InterruptedException {
        AtomicReference<Object> result = new AtomicReference<>();
        observable.subscribe(new Subscriber<T>() {
            @Override
            public void onNext(T t) {
                // Checks that compose delivers onNext on the main looper's thread.
                assertSame(Looper.getMainLooper(), Looper.myLooper());
                result.set(t);
            }

            @Override
            public void onError(Throwable e) {
                result.set(e);
            }

            @Override
            public void onCompleted() {
            }
        });
        await(result);
        return result;
    }

    @Test
    public void composeUnwrapsDataOnTheMainThreadAndMapsRetcode() throws Exception {
        // The interceptor adds X-Tag "+tag" to each request and the server appends it to the name,
        // so "ok" comes back as "ok+tag".
        HttpUtils.addInterceptor(chain -> chain.proceed(chain.request().newBuilder().header("X-Tag", "+tag").build()));
        Api api = HttpUtils.create(Api.class, base);

        assertEquals("ok+tag", ((Entity) subscribe(HttpUtils.compose(api.answer("ok"))).get()).name);

        // Retcode -102 reaches onError as an APIException carrying the server's code and message,
        // and it counts as guest full.
        APIException e = (APIException) subscribe(HttpUtils.compose(api.answer("full"))).get();
        assertEquals(-102, e.getCode());
        assertEquals("guests full", e.getDescrible());
        assertEquals(true, e.isGuestFull());
    }

    @Test
    public void callbackGetsParsedDataOrRetcodeAndMessage() throws Exception {
        AtomicReference<Object> result = new AtomicReference<>();
        SimpleCallback<Entity> callback = new SimpleCallback<Entity>() {
            @Override
            public void onUiSuccess(Entity data) {
                result.set(data);
            }

            @Override
            public void onUiFailure(int code, String msg) {
                result.set(code + " " + msg);
            }
        };
        // Headers are passed as a map here, so "ok" returns as "ok!"; the -102 answer below goes
        // to onUiFailure as code and message.
        OkhttpHelper.get(base + "answer", Collections.singletonMap("name", "ok"), Collections.singletonMap("X-Tag", "!"), callback);
        await(result);
        assertEquals("ok!", ((Entity) result.get()).name);

        // Cleared so that await waits for the second answer instead of returning at once.
        result.set(null);
        OkhttpHelper.get(base + "answer", Collections.singletonMap("name", "full"), callback);
        await(result);
        assertEquals("-102 guests full", result.get());
    }

    @Test
    public void subscriberToastsTheServerMessageUnlessInterrupted() {
        AtomicReference<Throwable> handled = new AtomicReference<>();
        SimpleSubscriber<Object> subscriber = new SimpleSubscriber<Object>(RuntimeEnvironment.getApplication()) {
            @Override
            public void call(Object o) {
            }

            @Override
            public void handleOnError(Throwable e) {
                handled.set(e);
                // Passing true for a guest-full error stops the default handling, so no toast
                // follows; handleOnError therefore runs before the toast is shown.
                interruptOnError(((APIException) e).isGuestFull());
            }
        };
        subscriber.onError(new APIException(-100, "token invalid"));
        assertEquals("token invalid", ShadowToast.getTextOfLatestToast());
        assertEquals(-100, ((APIException) handled.get()).getCode());

        // Clears the first toast so the null check below only sees toasts from the second error.
        ShadowToast.reset();
        subscriber.onError(new APIException(APIException.GUEST_FULL, "guests full"));
        assertNull(ShadowToast.getLatestToast());
    }
}
