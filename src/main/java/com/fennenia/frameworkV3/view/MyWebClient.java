/*
 * Relays page loads to native code identified by nativeHandle. A finished page whose URL does not
 * start with javascript: is reported 100 ms later, and each navigation loads only if
 * nativeWebViewShouldLoad agrees. The URL mf-js-call:duration:NaN is handled here instead, either
 * by asking the page's first video for its duration again or by a simulated touch.
 */
package com.fennenia.frameworkV3.view;

import android.graphics.Bitmap;
import android.util.Log;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.fennenia.frameworkV3.DDMActivity;
import com.fennenia.frameworkV3.DDMCommon;

class MyWebClient extends WebViewClient
  {
    long nativeHandle;
    int clickCount = 0;

    public native boolean nativeWebViewShouldLoad(long nativeHandle, String url);

    public native void nativeWebViewLoaded(long nativeHandle);

    public MyWebClient(long handle) {
      nativeHandle = handle;
    }

    @Override
    public void onPageFinished(final WebView view, String url) {
      super.onPageFinished(view, url);
      Log.d("onPageFinished", url);
      if (!url.startsWith("javascript:"))
        view.postDelayed(new Runnable() {
          public void run() {
            synchronized (DDMActivity.nativeLock) {
              if (nativeHandle != 0)
                nativeWebViewLoaded(nativeHandle);
            }
          }
        }, 100);
    }

    @Override
    public void onPageStarted(final WebView view, String url, Bitmap favicon) {
      Log.d("onPageStarted", url);
      super.onPageStarted(view, url, favicon);
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
      Log.d("shouldOverrideUrlLoading", url);
      boolean ret = false;

      // The first such URL waits 2000 ms and re-requests the duration; later ones wait 100 ms and
      // touch near the bottom-left, at DDMCommon.dip2px of 40 in and 30 up. clickCount is read
      // when the runnable runs, and view must be a DDMWebView.
      if (nativeHandle != 0 && url.equalsIgnoreCase("mf-js-call:duration:NaN")) {
        ++clickCount;
        final DDMWebView webView = (DDMWebView) view;
        view.postDelayed(new Runnable() {
          public void run() {
            if (clickCount==1) {
              String js = "var dur = document.getElementsByTagName('VIDEO')[0].duration;";
              js += " mf_call_host('duration', dur);";
              webView.CallJs(js);
            } else {
              int x = DDMCommon.dip2px(webView.getContext(), 40);
              int y = DDMCommon.dip2px(webView.getContext(), 30);
              y = webView.getHeight() - y;
              ViewHacker.SimulateTouch(webView,x, y, 100);
            }
          }
        }, clickCount == 1 ? 2000 : 100);
      } else {
        synchronized (DDMActivity.nativeLock) {
          if (nativeHandle != 0 && nativeWebViewShouldLoad(nativeHandle, url))
            ret = true;
        }
      }

      // ret is true only when native code approves, so approved URLs load and every other URL is
      // blocked, including all URLs while nativeHandle is 0.
      return !ret;
    }
  }
