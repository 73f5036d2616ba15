/*
 * Creates Retrofit service proxies over two cached Retrofit instances, one on a client shaped like
 * ApiClient's SSL client and one like its plain client, choosing between them by
 * ApiClient.sslEnabled. Both client builders are made once, in the static block, so
 * ApiClient.initialize must already have run when this class loads. Each builder gets an
 * interceptor that adds ApiClient's default headers, and the SSL one also handles handshake
 * failures. A Retrofit is rebuilt when the base URL changes.
 */
package com.zomato.network;

import android.os.Handler;
import android.os.Looper;

import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okhttp3.logging.HttpLoggingInterceptor;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.zomato.logging.DebugLog;
import com.zomato.commons.network.params.ApiParams;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

import java.io.IOException;
import java.util.concurrent.Executor;

import javax.net.ssl.SSLHandshakeException;

public class ServiceFactory {
    /** Callbacks reach the main thread, as Retrofit's Android platform hands them on there. */
    private static final Executor MAIN_THREAD = new Executor() {
        private final Handler handler = new Handler(Looper.getMainLooper());

        @Override
        public void execute(Runnable command) {
            handler.post(command);
        }
    };
    private static Retrofit apiRetrofit = null;
    private static Retrofit plainRetrofit = null;
    private static Gson gson = new GsonBuilder()
            .excludeFieldsWithoutExposeAnnotation()
            .setLenient()
            .create();
    /**
     * Added only when DebugLog.debugEnabled is set.
     */
    private final static HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor()
            .setLevel(HttpLoggingInterceptor.Level.BODY);

    private static final Interceptor sslInterceptor = new Interceptor() {

        @Override
        public Response intercept(Interceptor.Chain chain) throws IOException {
            Request headerRequest = chain.request();

            // The request is rebuilt with ApiClient's default headers, and its method and body are
            // set again explicitly.
            Request sourceHeaderRequest = ApiClient.addDefaultHeaders(headerRequest.newBuilder())
                    .method(headerRequest.method(), headerRequest.body())
                    .build();

            final Response[] sourceResponse = new Response[1];

            try {
                sourceResponse[0] = chain.proceed(sourceHeaderRequest);
            } catch (SSLHandshakeException e) {

                // After a handshake failure, a retry on the same chain happens only when
                // ApiParams.shouldUseSsl and canRetrySsl both allow it. Otherwise the request is
                // resent through ApiClient's plain client, outside this chain.
                if (ApiParams.shouldUseSsl()) {
                    if (ApiParams.canRetrySsl()) {
                        sourceResponse[0] = chain.proceed(sourceHeaderRequest);
                    }
                } else {
                    sourceResponse[0] = ApiClient.executeWithoutFallback(sourceHeaderRequest);
                }
            }

            // Placeholder response when the failed handshake was not retried
            if (sourceResponse[0] == null) {
                // Code 0 is outside 200 to 299, so callers get an unsuccessful response instead of
                // an exception.
                sourceResponse[0] = new Response.Builder()
                        .request(new Request.Builder().url("https://www.service.example").build())
                        .protocol(Protocol.HTTP_1_0)
                        .code(0)
                        .message("local object")
                        .body(ResponseBody.create(MediaType.parse("text/plain"), "test"))
                        .build();
            }

            return sourceResponse[0];
        }
    };

    private static final Interceptor plainInterceptor = new Interceptor() {

        @Override
        public Response intercept(Interceptor.Chain chain) throws IOException {
            Request headerRequest = chain.request();
            // Same header step as the SSL interceptor, with no handshake handling.
            Request sourceHeaderRequest = ApiClient.addDefaultHeaders(headerRequest.newBuilder())
                    .method(headerRequest.method(), headerRequest.body())
                    .build();

            return chain.proceed(sourceHeaderRequest);
        }
    };

    private static OkHttpClient.Builder sslClientBuilder = null;
    private static OkHttpClient.Builder plainClientBuilder = null;

    static {
        // Each builder gets its header interceptor once, and every later Retrofit rebuild below
        // reuses the same builder object.
        sslClientBuilder = ApiClient.createSslClientBuilder().addInterceptor(sslInterceptor);
        plainClientBuilder = ApiClient.createPlainClientBuilder().addInterceptor(plainInterceptor);
    }

    /**
     * Reads the flag on each call, so services created after a fallback switch use the plain
     * Retrofit, while proxies created earlier keep theirs.
     */
    public static <S> S createService(Class<S> serviceClass) {
        if (ApiClient.sslEnabled) {
            return createSslService(serviceClass);
        }

        return createPlainService(serviceClass);
    }

    public static <S> S createSslService(Class<S> serviceClass) {
        // Checking and building under the class lock keeps concurrent callers from racing on the
        // cached instance.
        synchronized (ServiceFactory.class) {
            // Rebuilt on first use, or when the configured base URL text differs from the cached
            // one.
            if (apiRetrofit == null || !apiRetrofit.baseUrl().toString().equals(ApiClient.getBaseUrl())) {
                apiRetrofit = new Retrofit.Builder()
                        .baseUrl(ApiClient.getBaseUrl())
                        .callbackExecutor(MAIN_THREAD)
                        .addConverterFactory(GsonConverterFactory.create(gson))
                        .client(DebugLog.debugEnabled ?
                                sslClientBuilder.addInterceptor(loggingInterceptor).build() :
                                sslClientBuilder.build())
                        .build();
            }
            return apiRetrofit.create(serviceClass);
        }
    }

    public static <S> S createPlainService(Class<S> serviceClass) {
        synchronized (ServiceFactory.class) {
            if (plainRetrofit == null || !plainRetrofit.baseUrl().toString().equals(ApiClient.getBaseUrl())) {
                plainRetrofit = new Retrofit.Builder()
                        .baseUrl(ApiClient.getBaseUrl())
                        .callbackExecutor(MAIN_THREAD)
                        .addConverterFactory(new NullOnEmptyConverterFactory())
                        .addConverterFactory(GsonConverterFactory.create(gson))
                        .client(DebugLog.debugEnabled ?
                                plainClientBuilder.addInterceptor(loggingInterceptor).build() :
                                plainClientBuilder.build())
                        .build();
            }
            return plainRetrofit.create(serviceClass);
        }
    }
}
