/*
 * Adapts platform WebView callbacks to a wrapped AmazonWebViewClient, so that client can serve a
 * platform WebView. Each override forwards to the wrapped client with the same arguments, except
 * that the stored AmazonWebView replaces the platform WebView. Platform auth and SSL handlers are
 * wrapped in anonymous Amazon handler types that delegate straight back, and an intercepted Amazon
 * response is rebuilt as a platform WebResourceResponse. The only state is the two final
 * references set by the constructor.
 */
package com.amazon.android.webkit.android;

import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Message;
import android.view.KeyEvent;
import android.webkit.HttpAuthHandler;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.amazon.android.webkit.AmazonHttpAuthHandler;
import com.amazon.android.webkit.AmazonSslErrorHandler;
import com.amazon.android.webkit.AmazonWebResourceResponse;
import com.amazon.android.webkit.AmazonWebView;
import com.amazon.android.webkit.AmazonWebViewClient;

/**
 * This class wraps a {@link com.amazon.android.webkit.AmazonWebViewClient} instance so it transparently
 * can be used with a platform webview.
 *
 */
public class AndroidWebViewClient extends WebViewClient {

    /**
     * Simple object holder of the wrapped client.
     */
    private final AmazonWebViewClient client;
    /**
     * The view handed to the wrapped client in every callback in place of the platform WebView the
     * platform passes in.
     */
    private final AmazonWebView webview;

    /**
     * Constructor of AndroidWebViewClient.
     *
     * @param webview - the web view that holds the webview client.
     * @param client - the wrapped webview client to become platform compliant when used with a platform webview.
     */
    public AndroidWebViewClient(AmazonWebView webview, AmazonWebViewClient client) {
        this.webview = webview;
        this.client = client;
    }

    /**
     * Every override's parameter named webview shadows this field, so the calls use this.webview
     * to pass the stored AmazonWebView, not the platform one.
     */
    @Override
    public void doUpdateVisitedHistory(WebView webview, String url, boolean reload) {
        client.doUpdateVisitedHistory(this.webview, url, reload);
    }

    @Override
    public void onFormResubmission(WebView webview, Message dontResend, Message resend) {
        client.onFormResubmission(this.webview, dontResend, resend);
    }

    @Override
    public void onLoadResource(WebView webview, String url) {
        client.onLoadResource(this.webview, url);
    }

    @Override
    public void onPageFinished(WebView webview, String url) {
        client.onPageFinished(this.webview, url);
    }

    @Override
    public void onPageStarted(WebView webview, String url, Bitmap favicon) {
        client.onPageStarted(this.webview, url, favicon);
    }

    @Override
    public void onReceivedError(WebView webview, int errorCode, String description, String failingUrl) {
        client.onReceivedError(this.webview, errorCode, description, failingUrl);
    }

    @Override
    public void onReceivedHttpAuthRequest(final WebView webview, final HttpAuthHandler httpAuthHandler,
                                          final String host, final String realm) {

        // The anonymous handler captures the final platform handler, so whatever the client calls
        // (cancel, proceed with credentials, or the stored-credentials query) acts directly on the
        // pending platform auth request.
        client.onReceivedHttpAuthRequest(this.webview, new AmazonHttpAuthHandler() {
            @Override
            public void cancel() {
                httpAuthHandler.cancel();
            }

            @Override
            public boolean useHttpAuthUsernamePassword() {
                return httpAuthHandler.useHttpAuthUsernamePassword();
            }

            @Override
            public void proceed(String username, String password) {
                httpAuthHandler.proceed(username,  password);
            }
        }, host, realm);
    }

    @Override
    public void onReceivedSslError(WebView webview, final SslErrorHandler handler, SslError error) {
        // The platform SslErrorHandler is exposed to the client through an AmazonSslErrorHandler
        // whose proceed and cancel delegate to it, while the platform SslError object is passed
        // through unchanged.
        client.onReceivedSslError(this.webview, new AmazonSslErrorHandler() {
            @Override
            public void proceed() {
                handler.proceed();
            }

            @Override
            public void cancel() {
                handler.cancel();
            }
        }, error);
    }

    @Override
    public void onScaleChanged(WebView webview, float oldScale, float newScale) {
        client.onScaleChanged(this.webview, oldScale, newScale);
    }

    /**
     * Deprecated in the platform client; the cancel and continue Message objects are forwarded
     * unchanged for the client to send.
     */
    @Override
    @Deprecated
    public void onTooManyRedirects(WebView webview, Message cancelMsg,
                                   Message continueMsg) {
        client.onTooManyRedirects(this.webview, cancelMsg, continueMsg);
    }

    @Override
    public void onUnhandledKeyEvent(WebView webview, KeyEvent event) {
        client.onUnhandledKeyEvent(this.webview, event);
    }

    @Override
    public WebResourceResponse shouldInterceptRequest(WebView webview, String url) {
        // When the client returns null, this method returns null so the platform loads the
        // resource itself. Otherwise only the MIME type, encoding and data stream are copied into
        // a new platform response.
        AmazonWebResourceResponse amazonWebResourceResponse = client.shouldInterceptRequest(this.webview, url);

        if (amazonWebResourceResponse == null) {
            return null;
        }

        return new WebResourceResponse(amazonWebResourceResponse.getMimeType(),
                amazonWebResourceResponse.getEncoding(), amazonWebResourceResponse.getData());
    }

    /**
     * The client's boolean is returned unchanged, so it alone decides whether the platform WebView
     * receives the key event.
     */
    @Override
    public boolean shouldOverrideKeyEvent(WebView webview, KeyEvent event) {
        return client.shouldOverrideKeyEvent(this.webview, event);
    }

    /**
     * The client's boolean is returned unchanged: true tells the platform the client handled the
     * URL, false lets the WebView load it.
     */
    @Override
    public boolean shouldOverrideUrlLoading(WebView webview, String url) {
        return client.shouldOverrideUrlLoading(this.webview, url);
    }
}
