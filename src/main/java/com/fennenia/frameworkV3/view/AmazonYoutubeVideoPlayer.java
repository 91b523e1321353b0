/*
 * Plays one YouTube video inside an Amazon web view built from an asset HTML template, reporting
 * to native code through a stored handle. Create sets the handle and calls Init, which fills in
 * the video id and range, loads the page after a short delay and checks it four seconds later. If
 * by then the page has reported neither readiness nor an error, the view reloads it through
 * about:blank. Script answers through the hostApp bridge: readiness stores the duration, notifies
 * native code and starts playback, and the ended state is forwarded as well. Native calls run on
 * the UI thread under DDMActivity.nativeLock and stop once OnDestroy clears the handle.
 */
package com.fennenia.frameworkV3.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.JavascriptInterface;

import com.amazon.android.webkit.AmazonWebKitFactories;
import com.amazon.android.webkit.AmazonWebKitFactory;
import com.amazon.android.webkit.AmazonWebSettings;
import com.amazon.android.webkit.AmazonWebView;
import com.fennenia.frameworkV3.DDMActivity;
import com.fennenia.frameworkV3.DDMCommon;

public class AmazonYoutubeVideoPlayer extends AmazonWebView implements DDMViewInterface {

    static final int STATE_UNSTARTED = -1;
    static final int STATE_ENDED = 0;
    static final int STATE_PLAYING = 1;
    static final int STATE_PAUSED= 2;
    static final int STATE_BUFFERING = 3;
    static final int STATE_CUED = 5;

    private static String htmlTemplate = DDMCommon.LoadAsset("youtube_if.html");
    static String jsInterfaceName = "hostApp";

    /**
     * Set once by the static block before any view exists and used by each constructor to set up
     * its web view.
     */
    static AmazonWebKitFactory factory = null;
    String html;

    volatile String error;
    volatile float duration = 0;

    static {
        // Runs when the class is first used; initialization and cookie acceptance are skipped when
        // the factory reports the current process as a render process.
        factory = AmazonWebKitFactories.getDefaultFactory();
        if(!factory.isRenderProcess(DDMActivity.instance)) {
            factory.initialize(DDMActivity.instance.getApplicationContext());
            factory.getCookieManager().setAcceptCookie(true);
        }
    }

    public static AmazonYoutubeVideoPlayer Create(final long ptr, final String videoId, final float start, final float end){
        AmazonYoutubeVideoPlayer v = new AmazonYoutubeVideoPlayer(DDMActivity.instance);
        v.nativeHandle = ptr;
        v.Init(videoId, start, end);
        return v;
    }

    public float GetCurrentPlayingTime(){
        return 0;
    }

    public float GetDuration(){
        return duration;
    }

    public void Init(String videoId){
        Init(videoId, 0, 0);
    }

    public void Init(String videoId, float start, float end){
        if( html == null || html.length() <= 0 ) {
            // Example: videoId "abc", start 5.5, end 20 gives "abc?start=5.5&end=20.0" in place of
            // video_template.
            String page = videoId + "?start=" + start + "&end=" + end;
            html = htmlTemplate.replace("video_template", page);
            // Only the video placeholder is filled; the page loads 100 ms later on the UI thread,
            // then checkPlay gets four seconds to see a ready or error callback.
            postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        loadData(html, "text/html", "");
                        postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                checkPlay();
                            }
                        }, 4000);
                    }
                }, 100);
        }
    }


    public void OnDestroy(){
        // Stops the player only if it became ready, and before clearing the handle, because callJs
        // drops calls once the handle is 0.
        if( duration > 0 )
            callJs("player.stopVideo();player.clearVideo()");
        nativeHandle = 0;
        destroy();
    }

    public void Pause(){
        callJs("player.pauseVideo()");
    }

    public void Play(){
        // From API 17 script starts playback, allowed by the gesture setting in the constructor;
        // before that a tap is simulated at the view centre, e.g. (200,150) for a 400x300 view at
        // 0,0.
        if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 ) {
            callJs("player.playVideo()");
        }else{
            ViewHacker.SimulateTouch(this, getLeft()+getWidth()/2, getTop()+getHeight()/2, 1000);
        }
    }

    public void Stop(){
        callJs("player.stopVideo()");
    }

    // If the player has neither become ready nor reported an error, blank the page so it gets reloaded
    void checkPlay(){
        if( duration == 0 && error == null && nativeHandle != 0 ){
            Log.w("checkPlay", "checkPlay");
            // A finished about:blank makes AmazonYoutubeWebClient call reloadHtml, so the filled
            // page loads once more.
            loadUrl("about:blank");
        }
    }

    @JavascriptInterface
    public void onVideoError(String err) {
        error = err;
        Log.e("onVideoError", err);
    }

    @JavascriptInterface
    public void onVideoReadyForPlay(String ret) {
        // A non-numeric string makes parseFloat throw; a positive duration stops checkPlay from
        // reloading and lets OnDestroy stop the player.
        duration = Float.parseFloat(ret);
        // Bridge calls come off the UI thread, so the native notice and Play are posted; checking
        // the handle under nativeLock skips a view already destroyed.
        post(new Runnable() {
                @Override
                public void run() {
                    synchronized (DDMActivity.nativeLock) {
                        if( nativeHandle != 0 )
                            nativeOnReady(nativeHandle);
                    }
                    Play();
                }
            });

        Log.w("onVideoReadyForPlay", ret);
    }

    @JavascriptInterface
    public void onVideoStatusChanged(String ret) {
        Log.w("onVideoStatusChanged", ret);
        // Only STATE_ENDED, sent as "0", reaches native code; other states are only logged.
        if( Integer.parseInt(ret) == STATE_ENDED ){
            post(new Runnable() {
		@Override
                    public void run() {
                    synchronized (DDMActivity.nativeLock) {
                        if( nativeHandle != 0 )
                            nativeOnEnd(nativeHandle);
                    }
                }
            });
        }
    }

    String jsRetValue;

    void callJsWithReturn(String js) {
        Log.w("CallJsWithReturn", js);
        // Any exception in the expression yields '', and the result arrives later through
        // setJsRetValue; jsRetValue is emptied first so a stale value is not read.
        String toCall = "javascript:window."+jsInterfaceName+".setJsRetValue((function(){try{return "+js+";}catch(js_eval_err){return '';}})());";
        jsRetValue = "";
        loadUrl(toCall);
    }

    @JavascriptInterface
    public void setJsRetValue(String ret) {
        jsRetValue = ret;
        Log.d("setJsRetValue",jsRetValue);
    }

    void reloadHtml(){
        loadData(html, "text/html", "");
    }

    void callJs(String js){
        Log.w("CallJs",js);
        // Adds the javascript: scheme so loadUrl runs the text as script; nothing runs while the
        // handle is 0.
        if( !js.startsWith("javascript:") )
            js = "javascript:"+js;
        if( nativeHandle != 0 )
            loadUrl(js);
    }

    void blockTouchMove(){
        // Returning true for ACTION_MOVE alone swallows drags and passes taps to the page.
        setOnTouchListener(new OnTouchListener() {
		@Override
                public boolean onTouch(View v, MotionEvent event) {
                return event.getAction() == MotionEvent.ACTION_MOVE;
            }
        });
    }

    @SuppressLint("SetJavaScriptEnabled")
    public AmazonYoutubeVideoPlayer(Context context) {
        super(context);

        // Sets up this view through the shared factory before any client or setting is applied.
        factory.initializeWebView(this,
                                  0x00ffffff,
                                  false,
                                  null);

        setWebViewClient(new AmazonYoutubeWebClient());
        setWebChromeClient(new AmazonYoutubeWebChromeClient());
        // Exposes the @JavascriptInterface methods as window.hostApp, from API 17 on only.
        if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 )
            addJavascriptInterface(this,jsInterfaceName);

        AmazonWebSettings webSettings = this.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setPluginState(AmazonWebSettings.PluginState.ON);
        webSettings.setBuiltInZoomControls(false);
        webSettings.setAllowFileAccess(true);
        webSettings.setDisplayZoomControls(false);
        webSettings.setBuiltInZoomControls(false);

        // Lets player.playVideo() start media from script without a user gesture.
        if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 )
            webSettings.setMediaPlaybackRequiresUserGesture(false);
        this.setPadding(0,0,0,0);  
        this.setVerticalScrollBarEnabled(false);  
        this.setHorizontalScrollBarEnabled(false);  
        this.setBackgroundColor(Color.BLACK);
        this.setTag(new ViewTag());
    }

    long nativeHandle = 0;
    native void nativeOnReady(long ptr);
    native void nativeOnEnd(long ptr);
}
