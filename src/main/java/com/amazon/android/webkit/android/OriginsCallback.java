/*
 * Bridges Android's raw ValueCallback to an AmazonValueCallback for the origins query, passing the
 * delivered Map on unchanged.
 */
package com.amazon.android.webkit.android;

import android.webkit.ValueCallback;

import com.amazon.android.webkit.AmazonValueCallback;

import java.util.Map;

class OriginsCallback implements ValueCallback {
    final AndroidWebStorage webStorage;
    final AmazonValueCallback callback;

    OriginsCallback(AndroidWebStorage storage, AmazonValueCallback callback) {
        this.webStorage = storage;
        this.callback = callback;
    }

    /**
     * The cast routes the value to the Map overload, so a non-Map value throws ClassCastException
     * and null is forwarded as is.
     */
    public void onReceiveValue(Object storageOrigins) {
        onReceiveValue((Map) storageOrigins);
    }

    public void onReceiveValue(Map map) {
        this.callback.onReceiveValue(map);
    }
}
