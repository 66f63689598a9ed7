/*
 * Base for response handlers: onResp records the HTTP status and passes the body to the subclass's
 * parseResultData only on a 200, and subclasses can call parseData to turn JSON into the entity
 * returned by getResultData.
 */
package com.gensee.net;

import com.gensee.entity.BaseEntity;
import com.gensee.utils.GenseeLog;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

/**
 * 返回基础类
 */
public abstract class RespBase {
    private static final String TAG = "RespBase";
    private int httpResultCode;

    protected BaseEntity respEntity;

    // 供子类实现数据解析实现
    public abstract void parseResultData(String resultValue);

    public void onResp(HttpResult httpResult) {
        httpResultCode = httpResult.getResultCode();

        // On any other code the body is ignored and respEntity keeps its earlier value.
        if (httpResultCode == HttpProxy.IHttpResp.CONNECT_OK) {
            parseResultData(httpResult.getResultValue());
        }
    }

    public Object getResultData() {
        return respEntity;
    }

    public int getHttpResultCode() {
        return httpResultCode;
    }

    public void setHttpResultCode(int httpResultCode) {
        this.httpResultCode = httpResultCode;
    }

    public boolean isHttpResultOk() {
        return httpResultCode == HttpProxy.IHttpResp.CONNECT_OK;
    }

    @Override
    public String toString() {
        return "RespBase [httpResultCode=" + httpResultCode + "]";
    }

    /**
     * className must name a BaseEntity subtype; a Gson error or failed cast is only printed,
     * leaving respEntity unchanged.
     */
    protected void parseData(String resultValue, Class<?> className) {
        GenseeLog.i(TAG, "parseData resultValue = " + resultValue + " className = " + className.getSimpleName());
        try {
            Gson gson = new GsonBuilder().create();
            respEntity = (BaseEntity) gson.fromJson(resultValue, className);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
