/*
 * Holds the room login that diagnose reports use, together with a context.
 */
package com.gensee.report;

import android.content.Context;

import com.gensee.entity.LoginResEntity;

/**
 * The room login that the diagnose reports belong to.
 */
public class ReportInfo {

    private Context context;
    private LoginResEntity loginEntity;

    public ReportInfo(Context context) {
        // Keeps the application context rather than the caller's own, so holding it does not keep
        // a screen alive; a null context stays null.
        this.context = null == context ? null : context.getApplicationContext();
    }

    public void setLoginEntityInfo(LoginResEntity entity) {
        this.loginEntity = entity;
    }

    public LoginResEntity getLoginEntity() {
        return loginEntity;
    }
}
