/*
 * Holds one process-wide record of who is logging: nickname, webcast, user, site, service type and
 * domain. It also holds where diagnostics go, as a diagnose URL and a web URL. The two setProperty
 * overloads fill separate groups of fields, so either can be called alone or both in any order.
 * Until one is called, strings read null and ids read 0.
 */
package com.gensee.utils.upload;

import android.content.Context;

/**
 * Who is logging and where the log goes: filled at room login, read by the log upload.
 */
public class LogProperty {

    private static LogProperty ins;

    private String nickName;
    private String webcastId;
    private long userId;
    private long siteId;
    private String serviceType;
    private String domain;
    private String diagnoseUrl;
    private String webUrl;

    /**
     * Created lazily on first request. The method is synchronized so concurrent first calls share
     * one instance.
     */
    public static synchronized LogProperty getIns() {
        if (null == ins) {
            ins = new LogProperty();
        }
        return ins;
    }

    /**
     * Overwrites only the identity fields and returns this, so calls can be chained.
     */
    public LogProperty setProperty(Context context, String nickName, String webcastId, long userId,
                                   long siteId, String serviceType, String domain) {
        this.nickName = nickName;
        this.webcastId = webcastId;
        this.userId = userId;
        this.siteId = siteId;
        this.serviceType = serviceType;
        this.domain = domain;
        return this;
    }

    /**
     * Overwrites only the two URL fields and leaves the identity fields as they are.
     */
    public LogProperty setProperty(Context context, String diagnoseUrl, String webUrl) {
        this.diagnoseUrl = diagnoseUrl;
        this.webUrl = webUrl;
        return this;
    }

    public String getNickName() {
        return nickName;
    }

    public String getWebcastId() {
        return webcastId;
    }

    public long getUserId() {
        return userId;
    }

    public long getSiteId() {
        return siteId;
    }

    public String getServiceType() {
        return serviceType;
    }

    public String getDomain() {
        return domain;
    }

    public String getDiagnoseUrl() {
        return diagnoseUrl;
    }

    public String getWebUrl() {
        return webUrl;
    }
}
