/*
 * Handles page events for the YouTube player web view: web navigations are refused, and a finished
 * about:blank page triggers a reload of the player HTML.
 */
package com.fennenia.frameworkV3.videoplayer;

import android.graphics.Bitmap;
import android.util.Log;
import android.webkit.WebView;
import android.webkit.WebViewClient;

class YoutubeWebClient extends WebViewClient {

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        Log.d("shouldOverrideUrlLoading",url);
        // Returning true keeps web navigations out of this view; other schemes load in place.
        return url.startsWith("https://") || url.startsWith("http://");
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        Log.d("onPageStarted",url);
        super.onPageStarted(view, url, favicon);
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        Log.d("onPageFinished",url);
        super.onPageFinished(view, url);
        
        // about:blank is what checkPlay loads when the player has not answered, so finishing it
        // reloads the filled template; the cast assumes this client is only set on a
        // YoutubeVideoPlayer.
        if( url.equalsIgnoreCase("about:blank") ){
            ((YoutubeVideoPlayer)view).reloadHtml();
        }
    }
}
