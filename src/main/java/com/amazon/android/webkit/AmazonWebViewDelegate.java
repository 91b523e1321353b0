/*
 * Abstract base that an owning web view hands its work to, so that a concrete subclass can supply
 * the engine that does loading, navigation, scrolling, find, zoom, state saving and accessibility.
 * The base itself keeps only the owning view, an optional pending loading URL and one optional
 * listener per kind of event. The subclass reports overscroll, scroll, touch and URL-load events
 * back through the public onWebView callbacks and onUrlLoadRequested. These forward each event to
 * the registered listener, or do nothing when none is set. The owning view is fixed at
 * construction, while every listener can be replaced or cleared with null at any time.
 */
package com.amazon.android.webkit;

import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.Picture;
import android.graphics.Rect;
import android.net.http.SslCertificate;
import android.os.Bundle;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;

import java.util.Map;

/**
 * Delegate that backs an {@link AmazonWebView} with a specific WebView implementation.
 */
public abstract class AmazonWebViewDelegate {
  /**
   * Owning view, fixed once built; it is the view argument passed to both the touch override and
   * the URL-load listener, so listeners see the outer view rather than any engine-specific one.
   */
  private final AmazonWebView view;
  /**
   * Read only by onWebViewTouchEvent; it is separate from the abstract setOnTouchListener, whose
   * listener the subclass keeps itself.
   */
  private View.OnTouchListener onTouchListenerOverride = null;
  private AmazonOverScrollByListener overScrollByListener = null;
  private AmazonOnScrollChangedListener onScrollChangedListener = null;
  /**
   * Left without an initializer, but as a field it still starts as null, like the listeners above
   * it.
   */
  private AmazonOnScrollingListener onScrollingListener;
  private AmazonWebView.OnUrlLoadRequestedListener onUrlLoadRequestedListener = null;
  /**
   * Null means no pending load, which makes getLoadingUrl fall back to the engine's current URL.
   */
  private String loadingUrl = null;

  /**
   * Stores the view without checking it, so a null view would reach listeners as a null argument.
   */
  protected AmazonWebViewDelegate(AmazonWebView view) {
    this.view = view;
  }

  /**
   * Lets subclasses reach the owning view, which they cannot read from the private field.
   */
  protected AmazonWebView getWebView() {
    return this.view;
  }

  /**
   * The base ignores layout parameters; a subclass whose engine needs them must override this.
   */
  protected void setLayoutParams(ViewGroup.LayoutParams p) {
    // Nothing to do.
  }

  /**
   * Every abstract member must be implemented by the engine subclass, because the base gives it no
   * default behaviour.
   */
  protected abstract void setOverScrollMode(int mode);

  /**
   * Each of these setters replaces the previous listener of its kind, so only one per kind is
   * kept; passing null turns that notification off.
   */
  protected void setOnOverscrollByListener(AmazonOverScrollByListener listener) {
    overScrollByListener = listener;
  }

  protected void setOnScrollChangedListener(AmazonOnScrollChangedListener listener) {
    onScrollChangedListener = listener;
  }

  protected void setOnScrollingListener(AmazonOnScrollingListener listener) {
    onScrollingListener = listener;
  }

  protected void setOnTouchOverride(View.OnTouchListener listener) {
    onTouchListenerOverride = listener;
  }

  protected void setOnUrlLoadRequested(AmazonWebView.OnUrlLoadRequestedListener listener) {
    onUrlLoadRequestedListener = listener;
  }

  protected abstract void computeScroll();

  protected abstract void clearCache(boolean disk);

  protected abstract void setNetworkAvailable(boolean networkUp);

  protected abstract AmazonWebBackForwardList copyBackForwardList();

  protected abstract void addJavascriptInterface(Object object, String name);

  protected abstract void removeJavascriptInterface(String name);

  protected abstract void setWebViewClient(AmazonWebViewClient client);

  protected abstract void setSelectPopupHandler(AmazonSelectPopupHandler handler);

  protected abstract void setWebChromeClient(AmazonWebChromeClient client);

  protected abstract void setHorizontalScrollbarOverlay(boolean overlay);

  protected abstract void setVerticalScrollbarOverlay(boolean overlay);

  protected abstract void setMapTrackballToArrowKeys(boolean setMap);

  protected abstract void setBackgroundColor(int color);

  /**
   * Saves the state of this WebView into the given bundle.
   */
  protected abstract void saveState(Bundle outState);

  // Falls back to the current url when no load is pending.
  protected String getLoadingUrl() {
    return (loadingUrl != null ? loadingUrl : getUrl());
  }

  /**
   * Nothing in the base clears this value, so after setLoadingUrl("a") getLoadingUrl keeps
   * returning "a" even once getUrl reports another page, until null is passed again.
   */
  protected void setLoadingUrl(String url) {
    loadingUrl = url;
  }

  /**
   * Restores the state of this WebView from the given bundle.
   */
  protected abstract AmazonWebBackForwardList restoreState(Bundle inState);

  protected abstract void loadUrl(String url, Map additionalHttpHeaders);

  protected abstract void loadUrl(String url);

  protected abstract void postUrl(String url, byte[] postData);

  protected abstract void loadData(String data, String mimeType, String encoding);

  protected abstract void loadDataWithBaseURL(String baseUrl, String data,
      String mimeType, String encoding, String historyUrl);

  /**
   * Saves the current view as a web archive.
   *
   * @param filename the filename where the archive should be placed
   */
  protected abstract void saveWebArchive(String filename);

  protected abstract void saveWebArchive(String basename, boolean autoname,
      AmazonValueCallback<String> callback);

  protected abstract void loadWebArchive(String filename);

  protected abstract void stopLoading();

  protected abstract void reload();

  protected abstract boolean canGoBack();

  protected abstract void goBack();

  protected abstract boolean canGoForward();

  protected abstract void goForward();

  protected abstract boolean canGoBackOrForward(int steps);

  protected abstract void goBackOrForward(int steps);

  protected abstract boolean isPrivateBrowsingEnabled();

  protected abstract boolean pageUp(boolean top);

  protected abstract boolean pageDown(boolean bottom);

  protected abstract void clearView();

  protected abstract Picture capturePicture();

  /**
   * Unlike the Picture-returning overload, the two listener-based capture overloads hand back
   * their result through the AmazonPictureReadyListener instead of a return value; this one also
   * takes a source region given by x, y, width and height.
   */
  public abstract void capturePicture(int x, int y, int width, int height, int renderDpi, AmazonPictureReadyListener listener);

  protected abstract void capturePicture(int scaledWidth, int scaledHeight, int renderDpi, AmazonPictureReadyListener listener);

  protected abstract float getScale();

  protected abstract void setInitialScale(int scaleInPercent);

  protected abstract boolean requestFocus(int direction, Rect previouslyFocusedRect);

  protected abstract void pauseTimers();

  protected abstract void resumeTimers();

  protected abstract void onPause();

  protected abstract void onResume();

  protected abstract boolean overlayHorizontalScrollbar();

  protected abstract boolean overlayVerticalScrollbar();

  protected abstract int getVerticalScrollOffset();

  protected abstract boolean canScrollHorizontally(int direction);

  protected abstract boolean canScrollVertically(int direction);

  protected abstract int getScrollBarStyle();

  protected abstract void setScrollBarStyle(int style);

  /**
   * The base throws UnsupportedOperationException, so calling scrollBy on a subclass that does not
   * override it fails at run time instead of doing nothing.
   */
  protected void scrollBy(int x, int y) {
    throw new UnsupportedOperationException();
  }

  protected abstract void flingScroll(int vx, int vy);

  /**
   * Passes the owning view and the requested URL to the listener; with no listener the request is
   * dropped, and because nothing is returned the listener cannot report a result back through this
   * path.
   */
  protected void onUrlLoadRequested(String url) {
    if (onUrlLoadRequestedListener != null)
      onUrlLoadRequestedListener.urlLoadRequested(view, url);
  }

  /**
   * All nine arguments go to the listener unchanged, with no clamping against the ranges or
   * maximum overscroll values.
   */
  public void onWebViewOverScrollBy(
      int deltaX, int deltaY, int scrollX, int scrollY, int scrollRangeX, int scrollRangeY, int maxOverScrollX,
      int maxOverScrollY, boolean isTouchEvent) {

    if (overScrollByListener != null) {
      overScrollByListener.onOverScrollBy(deltaX, deltaY, scrollX, scrollY, scrollRangeX,
          scrollRangeY, maxOverScrollX, maxOverScrollY, isTouchEvent);
    }
  }

  /**
   * Invokes the user's {@link AmazonOnScrollChangedListener}, if one is set.
   *
   * @param l
   *          Current horizontal scroll origin.
   * @param t
   *          Current vertical scroll origin.
   */
  public void onWebViewScrollChanged(int l, int t) {
    // The null check lets the subclass report scroll changes before any listener is registered.
    if (onScrollChangedListener != null) {
      onScrollChangedListener.onScrollChanged(l, t);
    }
  }

  /**
   * Invokes the user's {@link AmazonOnScrollingListener}, if one is set.
   *
   * @param l
   *          Current horizontal scroll origin.
   * @param t
   *          Current vertical scroll origin.
   * @param oldl
   *          Previous horizontal scroll origin.
   * @param oldt
   *          Previous vertical scroll origin.
   */
  public void onWebViewScrolling(int l, int t, int oldl, int oldt) {
    // Both the current and the previous origins are passed on, so the listener can work out the
    // step itself: t of 300 with oldt of 250 means a move of 50 down.
    if (onScrollingListener != null) {
      onScrollingListener.onScrolling(l, t, oldl, oldt);
    }
  }

  // Without a touch override the event is not consumed here.
  public boolean onWebViewTouchEvent(MotionEvent motionEvent) {
    // When an override is set, its return value decides whether the event counts as consumed; for
    // example, an override returning true makes this return true.
    return onTouchListenerOverride != null ? onTouchListenerOverride.onTouch(view, motionEvent) : false;
  }

  protected abstract void requestFocusNodeHref(Message hrefMessage);

  protected abstract AmazonWebView.HitTestResult getHitTestResult();

  protected abstract String getTouchIconUrl();

  protected abstract int getProgress();

  protected abstract int getSolidColor();

  /**
   * Distinct from setOnTouchOverride: this listener is given to the subclass, while the override
   * is kept in the base and consulted only by onWebViewTouchEvent.
   */
  protected abstract void setOnTouchListener(View.OnTouchListener l);

  protected abstract void setDownloadListener(AmazonDownloadListener l);

  protected abstract void setDownloadDelegate(AmazonDownloadDelegate delegate);

  /**
   * Receives the client that the subclass may notify about back/forward list changes; the base
   * keeps no copy of it.
   */
  protected abstract void setWebBackForwardListClient(AmazonWebBackForwardListClient client);

  /**
   * Request the anchor or image element URL at the last tapped point.
   *
   * @param msg
   *          This message will be passed the anchor or image URL.
   */
  protected abstract void requestImageRef(Message msg);

  protected abstract String getUrl();

  protected abstract AmazonWebSettings getSettings();

  /**
   * Get the original url for the current page. This is not always the same as
   * the url passed to WebViewClient.onPageStarted because although the load
   * for that url has begun, the current page may not have changed.
   *
   * @return The url that was originally specified for this page.
   */
  protected abstract String getOriginalUrl();

  protected abstract String getTitle();

  protected abstract Bitmap getFavicon();

  /**
   * Default for engines that cannot report the page's type; it always returns the generic binary
   * MIME type, so subclasses that know the real type should override it.
   */
  protected String getMimeType() {
    // TODO is this a valid default?
    return "application/octet-stream";
  }

  protected abstract boolean performLongClick();

  protected abstract void setFindListener(AmazonFindListener l);

  protected abstract boolean isHorizontalScrollBarEnabled();

  protected abstract void setHorizontalScrollBarEnabled(boolean enabled);

  protected abstract boolean isVerticalScrollBarEnabled();

  protected abstract void setVerticalScrollBarEnabled(boolean enabled);

  protected abstract void exitFullscreen();

  protected abstract void clearHistory();

  protected abstract void destroy();

  protected abstract boolean canZoomIn();

  protected abstract boolean canZoomOut();

  protected abstract boolean zoomIn();

  public abstract boolean zoomOut();

  protected abstract void clearMatches();

  protected abstract void findAllAsync(String find);

  protected abstract int findAll(String find);

  protected abstract boolean showFindDialog(String text, boolean showIme);

  protected abstract void findNext(boolean forward);

  protected abstract int getContentHeight();

  protected abstract void documentHasImages(Message message);

  protected abstract void onWindowFocusChanged(boolean focus);

  protected abstract void freeMemory();

  protected abstract void debugDump();

  protected abstract void dumpV8Counters();

  protected abstract void dumpRenderTree(boolean b);

  protected abstract void dumpDomTree(boolean b);

  protected abstract void dumpDisplayTree();

  protected abstract void notifyFindDialogDismissed();

  protected abstract void clearFormData();

  protected abstract void setFindIsUp(boolean isUp);

  protected abstract void clearSslPreferences();

  protected abstract SslCertificate getCertificate();

  protected abstract void setCertificate(SslCertificate certificate);

  protected abstract boolean shouldDelayChildPressedState();

  /**
   * Like scrollBy, the base throws UnsupportedOperationException, so only subclasses that override
   * it can print.
   */
  protected boolean print() {
    throw new UnsupportedOperationException();
  }

  protected abstract void savePassword(String host, String username, String password);

  protected abstract void setHttpAuthUsernamePassword(String host, String realm,
      String username, String password);

  protected abstract String[] getHttpAuthUsernamePassword(String host, String realm);

  protected abstract void invokeZoomPicker();

  protected abstract void setOnKeyListener(View.OnKeyListener onKeyListener);

  /**
   * The engine's own touch handling, declared apart from onWebViewTouchEvent, which only consults
   * the touch override stored in the base.
   */
  protected abstract boolean onTouchEvent(MotionEvent event);

  protected abstract boolean setLayerType(int layerType, Paint paint);

  protected abstract void onInitializeAccessibilityNodeInfo(AccessibilityNodeInfo info);

  protected abstract void onInitializeAccessibilityEvent(AccessibilityEvent event);

  protected abstract void setContentDescription(CharSequence contentDescription);

  protected abstract InputConnection onCreateInputConnection(EditorInfo outAttrs);

  protected abstract boolean performAccessibilityAction(int action, Bundle arguments);

  protected abstract void setNetworkType(String networkClass, String subtype);

}
