/*
 * Bridges Android's raw ValueCallback to an AmazonValueCallback for a per-origin usage query,
 * forwarding the Long it receives.
 */
package com.amazon.android.webkit.android;

import android.webkit.ValueCallback;

import com.amazon.android.webkit.AmazonValueCallback;

class UsageCallback implements ValueCallback {
    final AndroidWebStorage webStorage;
    final AmazonValueCallback callback;

    UsageCallback(AndroidWebStorage storage, AmazonValueCallback callback) {
        this.webStorage = storage;
        this.callback = callback;
    }

    public void onReceiveValue(Long usage) {
        this.callback.onReceiveValue(usage);
    }

    /**
     * The cast selects the Long overload, so any other value type throws ClassCastException.
     */
    public void onReceiveValue(Object storageUsage) {
        onReceiveValue((Long) storageUsage);
    }
}
