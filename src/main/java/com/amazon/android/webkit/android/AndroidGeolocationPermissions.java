/*
 * Adapts the AmazonGeolocationPermissions API onto the platform's
 * android.webkit.GeolocationPermissions by forwarding each call to the shared
 * GeolocationPermissions.getInstance(). No state is held here, so every grant, clear and query
 * reaches the same platform instance. The two query methods wrap the caller's AmazonValueCallback
 * in a platform ValueCallback, so results that the platform delivers asynchronously are relayed to
 * it unchanged.
 */
package com.amazon.android.webkit.android;

import android.webkit.GeolocationPermissions;
import android.webkit.ValueCallback;

import com.amazon.android.webkit.AmazonGeolocationPermissions;
import com.amazon.android.webkit.AmazonValueCallback;

import java.util.Set;

public class AndroidGeolocationPermissions extends AmazonGeolocationPermissions
{
    @Override
    public void allow(String origin) {
        GeolocationPermissions.getInstance().allow(origin);
    }

    @Override
    public void clear(String origin) {
        GeolocationPermissions.getInstance().clear(origin);
    }

    @Override
    public void clearAll() {
        GeolocationPermissions.getInstance().clearAll();
    }

    @Override
    public void getAllowed(
            String origin, final AmazonValueCallback callback) {
        // The answer arrives later through the platform callback, so callback is final to let the
        // anonymous adapter capture it and pass the Boolean straight on.
        GeolocationPermissions.getInstance().getAllowed(
                origin, new ValueCallback<Boolean>() {
                    public void onReceiveValue(Boolean allowed) {
                        callback.onReceiveValue(allowed);
                    }
                });
    }

    @Override
    public void getOrigins(final AmazonValueCallback callback) {
        // The raw Set of origins is passed to callback exactly as the platform delivers it, with
        // no copy or conversion.
        GeolocationPermissions.getInstance().getOrigins(
                new ValueCallback<Set>() {
                    public void onReceiveValue(Set origins) {
                        callback.onReceiveValue(origins);
                    }
                });
    }
}
