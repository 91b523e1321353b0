/*
 * Adapts the AmazonWebStorage API onto Android's WebStorage singleton, which each method looks up
 * afresh with getInstance(). Deletions and quota setting pass straight through. The three queries
 * are asynchronous, so each wraps the caller's AmazonValueCallback in an adapter that forwards the
 * result once WebStorage delivers it.
 */
package com.amazon.android.webkit.android;

import android.webkit.WebStorage;

import com.amazon.android.webkit.AmazonValueCallback;
import com.amazon.android.webkit.AmazonWebStorage;

public class AndroidWebStorage extends AmazonWebStorage {
    public void deleteAllData() {
        WebStorage.getInstance().deleteAllData();
    }

    public void deleteOrigin(String origin) {
        WebStorage.getInstance().deleteOrigin(origin);
    }

    /**
     * Returns at once; the origins map reaches the caller later, through OriginsCallback.
     */
    public void getOrigins(AmazonValueCallback callback) {
        OriginsCallback originsCallback = new OriginsCallback(this, callback);
        WebStorage.getInstance().getOrigins(originsCallback);
    }

    public void getQuotaForOrigin(String origin, AmazonValueCallback callback) {
        QuotaCallback quotaCallback = new QuotaCallback(this, callback);
        WebStorage.getInstance().getQuotaForOrigin(origin, quotaCallback);
    }

    public void getUsageForOrigin(String origin, AmazonValueCallback callback) {
        UsageCallback usageCallback = new UsageCallback(this, callback);
        WebStorage.getInstance().getUsageForOrigin(origin, usageCallback);
    }

    public void setQuotaForOrigin(String origin, long quota) {
        WebStorage.getInstance().setQuotaForOrigin(origin, quota);
    }
}
