/*
 * Page events for the Amazon player view: http and https navigations are refused, and when the
 * about:blank page loaded by checkPlay finishes, the player HTML is loaded again.
 */
package com.fennenia.frameworkV3.view;

import android.graphics.Bitmap;
import android.util.Log;

import com.amazon.android.webkit.AmazonWebView;
import com.amazon.android.webkit.AmazonWebViewClient;

class AmazonYoutubeWebClient extends AmazonWebViewClient {

    @Override
    public boolean shouldOverrideUrlLoading(AmazonWebView view, String url) {
        Log.d("shouldOverrideUrlLoading",url);
        // Web links open nowhere, so no other site gets this view's hostApp bridge.
        return url.startsWith("https://") || url.startsWith("http://");
    }

    @Override
    public void onPageStarted(AmazonWebView view, String url, Bitmap favicon) {
        Log.d("onPageStarted",url);
        super.onPageStarted(view, url, favicon);
    }

    @Override
    public void onPageFinished(AmazonWebView view, String url) {
        Log.d("onPageFinished",url);
        super.onPageFinished(view, url);

        // The cast assumes this client is only set on an AmazonYoutubeVideoPlayer, as its
        // constructor does.
        if( url.equalsIgnoreCase("about:blank") ){
            ((AmazonYoutubeVideoPlayer)view).reloadHtml();
        }
    }
}
