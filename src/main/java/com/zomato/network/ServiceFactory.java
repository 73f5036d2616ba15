package com.zomato.network;

import b.aa;
import b.ac;
import b.ad;
import b.u;
import b.v;
import b.x;
import b.y;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.zomato.logging.DebugLog;
import com.zomato.commons.network.params.ApiParams;

import d.m;

import java.io.IOException;

import javax.net.ssl.SSLHandshakeException;

public class ServiceFactory {
    private static String baseUrl = ApiClient.getDeviceId();
    private static m apiRetrofit = null;
    private static m plainRetrofit = null;
    private static Gson gson = new GsonBuilder()
            .excludeFieldsWithoutExposeAnnotation()
            .setLenient()
            .create();
    private final static b.b.a_2 loggingInterceptor = new b.b.a_2()
            .a(b.b.a_2.a_3.BODY);

    private static final u sslInterceptor = new u() {

        @Override
        public ac a(u.a_2 chain) throws IOException {
            aa headerRequest = chain.a();

            aa sourceHeaderRequest = ApiClient.addDefaultHeaders(headerRequest.e())
                    .a(headerRequest.b(), headerRequest.d())
                    .a();

            final ac[] sourceResponse = new ac[1];

            try {
                sourceResponse[0] = chain.proceed(sourceHeaderRequest);
            } catch (SSLHandshakeException e) {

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
                sourceResponse[0] = new ac.a_2()
                        .a(new aa.a_2().a("https://www.service.example").a())
                        .a(y.HTTP_1_0)
                        .a(0)
                        .a("local object")
                        .a(ad.a(v.a("text/plain"), "test"))
                        .a();
            }

            return sourceResponse[0];
        }
    };

    private static final u plainInterceptor = new u() {

        @Override
        public ac a(u.a_2 chain) throws IOException {
            aa headerRequest = chain.a();
            aa sourceHeaderRequest = ApiClient.addDefaultHeaders(headerRequest.e())
                    .a(headerRequest.b(), headerRequest.d())
                    .a();

            return chain.proceed(sourceHeaderRequest);
        }
    };

    private static x.a_2 sslClientBuilder = null;
    private static x.a_2 plainClientBuilder = null;

    static {
        sslClientBuilder = ApiClient.createSslClientBuilder().a(sslInterceptor);
        plainClientBuilder = ApiClient.createPlainClientBuilder().a(plainInterceptor);
    }

    public static <S> S createService(Class<S> serviceClass) {
        if (ApiClient.sslEnabled) {
            return createSslService(serviceClass);
        }

        return createPlainService(serviceClass);
    }

    public static <S> S createSslService(Class<S> serviceClass) {
        synchronized (ServiceFactory.class) {
            if (apiRetrofit == null) {
                apiRetrofit = new m.a_2()
                        .a(baseUrl)
                        .a(d.a.a.a_2.a(gson))
                        .a(DebugLog.debugEnabled ?
                                sslClientBuilder.a(loggingInterceptor).a() :
                                sslClientBuilder.a())
                        .a();
            }
            return apiRetrofit.a(serviceClass);
        }
    }

    public static <S> S createPlainService(Class<S> serviceClass) {
        synchronized (ServiceFactory.class) {
            if (plainRetrofit == null) {
                plainRetrofit = new m.a_2()
                        .a(baseUrl)
                        .a(new NullOnEmptyConverterFactory())
                        .a(d.a.a.a_2.a(gson))
                        .a(DebugLog.debugEnabled ?
                                plainClientBuilder.a(loggingInterceptor).a() :
                                plainClientBuilder.a())
                        .a();
            }
            return plainRetrofit.a(serviceClass);
        }
    }
}
