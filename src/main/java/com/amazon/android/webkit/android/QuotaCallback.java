/*
 * Bridges Android's raw ValueCallback to an AmazonValueCallback for a per-origin quota query,
 * forwarding the Long it receives.
 */
package com.amazon.android.webkit.android;

import android.webkit.ValueCallback;

import com.amazon.android.webkit.AmazonValueCallback;

class QuotaCallback implements ValueCallback {
    final AndroidWebStorage webStorage;
    final AmazonValueCallback callback;

    QuotaCallback(AndroidWebStorage storage, AmazonValueCallback callback) {
        this.webStorage = storage;
        this.callback = callback;
    }

    public void onReceiveValue(Long quota) {
        this.callback.onReceiveValue(quota);
    }

    /**
     * The cast selects the Long overload, so any other value type throws ClassCastException.
     */
    public void onReceiveValue(Object storageQuota) {
        onReceiveValue((Long) storageQuota);
    }
}
