package com.zomato.network;

import b.ad;

import d.e_2;
import d.m;

import java.io.IOException;
import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

public class NullOnEmptyConverterFactory extends e_2.a_2 {
    @Override
    public e_2<ad, ?> a(Type type, Annotation[] annotations, m retrofit) {
        final e_2<ad,?> delegate = retrofit.a(this, type, annotations);
        return new e_2<ad, Object>() {
            @Override
            public Object a(ad body) throws IOException {
                if (body.b() == 0) return null;
                return delegate.a(body);
            }
        };
    }
}
