package com.qualevel.facesignlibrary.http;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.google.gson.JsonParser;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

/**
 * Reads the backend's envelope {code, msg, data}: code 200 hands data to onSuccess as T (the type
 * argument of the subclass: String, fastjson JSONObject, gson JsonObject, a bean or a list of
 * beans); any other code, or a failed call, goes to onError.
 */
public abstract class BaseObserver<T> implements Observer<String> {
    private static final int SUCCESS = 200;

    public abstract void onSuccess(T t);

    public abstract void onError(ApiException e);

    @Override
    public void onSubscribe(Disposable d) {
    }

    @Override
    public void onNext(String body) {
        T data;
        try {
            JSONObject envelope = JSON.parseObject(body);
            int code = envelope.getIntValue("code");
            if (code != SUCCESS) {
                onError(new ApiException(code, envelope.getString("msg")));
                return;
            }
            data = convert(envelope.get("data"));
        } catch (RuntimeException e) {
            onError(new ApiException(-1, "数据解析失败"));
            return;
        }
        onSuccess(data);
    }

    @SuppressWarnings("unchecked")
    private T convert(Object data) {
        Type type = ((ParameterizedType) getClass().getGenericSuperclass()).getActualTypeArguments()[0];
        String text = data == null ? null : data instanceof String ? (String) data : JSON.toJSONString(data);
        if (type == String.class) return (T) (text == null ? "" : text);
        if (type == com.google.gson.JsonObject.class)
            return (T) (text == null ? new com.google.gson.JsonObject() : JsonParser.parseString(text).getAsJsonObject());
        if (type == JSONObject.class) return (T) (text == null ? new JSONObject() : JSON.parseObject(text));
        return JSON.parseObject(text, type);
    }

    @Override
    public void onError(Throwable e) {
        onError(new ApiException(-1, "网络异常，请稍后重试"));
    }

    @Override
    public void onComplete() {
    }
}
