/*
 * Hosts the scan layout and forwards lifecycle events to a ScanHolder built on that layout: pause,
 * stop, resume and activity results are passed on, and the camera is released on destroy. Each
 * forward checks the holder for null, so a callback before onCreate finishes does nothing.
 */
package com.gensee.ui.join;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import com.gensee.eschool.R;
import com.gensee.ui.BaseActivity;

public class ScanActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Inflated with no parent because it becomes the whole content view; the same view is
        // given to ScanHolder.
        View layout = LayoutInflater.from(this).inflate(R.layout.scan_layout, null);
        setContentView(layout);
        scanHolder = new ScanHolder(layout);
    }

    private ScanHolder scanHolder;

    @Override
    protected void onPause() {
        if (scanHolder != null) {
            scanHolder.onPause();
        }
        super.onPause();
    }

    @Override
    protected void onStop() {
        if (scanHolder != null) {
            scanHolder.onStop();
        }
        super.onStop();
    }


    @Override
    protected void onResume() {
        if (scanHolder != null) {
            scanHolder.onResume();
        }
        super.onResume();
    }

    /**
     * 释放相机等资源
     */
    @Override
    protected void onDestroy() {
        // After the base teardown, any progress dialog is dismissed and then the camera is
        // released.
        super.onDestroy();
        dismissProgressDialog();
        if (scanHolder != null)
            scanHolder.releaseCamera();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results are handed to the holder first, then to the base class.
        if (scanHolder != null) {
            scanHolder.onActivityResult(requestCode, resultCode, data);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

}
