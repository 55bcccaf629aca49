package com.landaRen.support.http;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

/**
 * The answer of an OkhttpHelper request on the main thread: the envelope's data parsed into T
 * (the type argument of the subclass), or the retcode / HTTP status and a message.
 */
public abstract class SimpleCallback<T> {

    public abstract void onUiSuccess(T data);

    public abstract void onUiFailure(int code, String msg);

    Type dataType() {
        Type type = getClass().getGenericSuperclass();
        return type instanceof ParameterizedType ? ((ParameterizedType) type).getActualTypeArguments()[0] : Object.class;
    }
}
