/*
 * Plays one YouTube video in a web view built from an asset HTML template and reports progress to
 * native code through a stored handle. Create sets the handle and calls Init, which fills the
 * template and loads it shortly after. Four seconds later, Init runs checkPlay, which reloads the
 * page if the player has neither become ready nor failed. Page script answers through the hostApp
 * bridge, and readiness and the ended state reach native code on the UI thread under
 * DDMActivity.nativeLock. OnDestroy clears the handle, which stops both script calls and native
 * notices.
 */
package com.fennenia.frameworkV3.videoplayer;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.fennenia.frameworkV3.DDMActivity;
import com.fennenia.frameworkV3.DDMCommon;
import com.fennenia.frameworkV3.view.DDMViewInterface;
import com.fennenia.frameworkV3.view.ViewHacker;
import com.fennenia.frameworkV3.view.ViewTag;

public class YoutubeVideoPlayer extends WebView implements DDMViewInterface {

    static final int STATE_UNSTARTED = -1;
    static final int STATE_ENDED = 0;
    static final int STATE_PLAYING = 1;
    static final int STATE_PAUSED= 2;
    static final int STATE_BUFFERING = 3;
    static final int STATE_CUED = 5;

    /**
     * Loaded once for the class; replace returns new strings, so each Init fills a copy and the
     * shared template keeps its placeholders.
     */
    private static String htmlTemplate = DDMCommon.LoadAsset("youtube_if.html");
    static String jsInterfaceName = "hostApp";
    /**
     * Filled page; once it is non-empty, further Init calls do nothing, and reloadHtml loads it
     * again.
     */
    String html;

    /**
     * Set by bridge callbacks on another thread and read by checkPlay on the UI thread; a non-null
     * error or a positive duration stops checkPlay from reloading.
     */
    volatile String error;
    volatile float duration = 0;

    public static YoutubeVideoPlayer Create(final long ptr, final String videoId, final float start, final float end){
        YoutubeVideoPlayer v = new YoutubeVideoPlayer(DDMActivity.instance);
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
            // Example: videoId "abc", start 10, end 0 gives "abc?start=10.0&end=0.0", since floats
            // print with a decimal part.
            String page = videoId + "?start=" + start + "&end=" + end;
            html = htmlTemplate.replace("video_template", page);
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    ViewGroup.LayoutParams vl = getLayoutParams();
                    // Sizes enter the page in density-independent pixels: a height of 600 px at
                    // density 2.0 becomes 300.
                    final float scale = getContext().getResources().getDisplayMetrics().density;
                    html = html.replace("REPLACE_HEIGHT", "" + (int)(vl.height/scale));
                    html = html.replace("REPLACE_WIDTH", "" + (int)(vl.width/scale));
                    loadData(html, "text/html", "");
                    // Gives the player four seconds to call onVideoReadyForPlay or onVideoError
                    // before checkPlay acts.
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
        // The stop must come before the handle is cleared, since callJs does nothing once it is 0;
        // clearing it also mutes native notices still queued.
        if( duration > 0 )
            callJs("player.stopVideo();player.clearVideo()");
        nativeHandle = 0;
        destroy();
    }

    public void Pause(){
        callJs("player.pauseVideo()");
    }

    public void Play(){
        // From API 17 script starts the player, as the constructor drops the user-gesture rule
        // there; older versions instead get a simulated tap at the view centre, e.g. (200,150) for
        // a 400x300 view at 0,0.
        if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 ) {
            callJs("player.playVideo()");
        }else{
            ViewHacker.SimulateTouch(this, getLeft()+getWidth()/2, getTop()+getHeight()/2, 1000);
        }
    }

    public void Reset(){
        // Acts only on a player that became ready; zeroing duration makes GetDuration report 0 and
        // OnDestroy skip its stop.
        if( duration > 0 ) {
            callJs("player.stopVideo();player.clearVideo()");
            duration = 0;
        }
    }

    public void Stop(){
        callJs("player.stopVideo()");
    }

    // If the player has neither become ready nor reported an error, blank the page so it gets reloaded
    void checkPlay(){
        if( duration == 0 && error == null && nativeHandle != 0 ){
            Log.w("checkPlay", "checkPlay");
            // When about:blank finishes loading, YoutubeWebClient calls reloadHtml to load the
            // filled page again.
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
        duration = Float.parseFloat(ret);
        // Bridge calls arrive off the UI thread, so the native notice and Play are posted; the
        // handle check under nativeLock skips a view destroyed in the meantime.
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
        // Only STATE_ENDED, the string "0", is forwarded; other states are just logged, and a
        // non-numeric string makes parseInt throw.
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
        // The function wrapper turns any exception into '' and sends the value back through
        // setJsRetValue, which sets jsRetValue later; it is cleared first so an old result is not
        // mistaken for the new one.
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
        // The javascript: prefix makes loadUrl run the text in the page; calls before a handle is
        // set or after OnDestroy are dropped.
        if( !js.startsWith("javascript:") )
            js = "javascript:"+js;
        if( nativeHandle != 0 )
            loadUrl(js);
    }
    
    void blockTouchMove(){
        // Consumes only ACTION_MOVE, so drags never reach the page while taps still do.
        setOnTouchListener(new OnTouchListener() {    
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return event.getAction() == MotionEvent.ACTION_MOVE;
            }
        });
    }

    @SuppressLint("SetJavaScriptEnabled")
    public YoutubeVideoPlayer(Context context) {
        super(context);
        setWebViewClient(new YoutubeWebClient());
        setWebChromeClient(new WebChromeClient());
        // Exposes this object's @JavascriptInterface methods as window.hostApp. Below API 17 a
        // page could reach every public method through it, so there it is not exposed.
        if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 )
            addJavascriptInterface(this,jsInterfaceName);
        
        WebSettings webSettings = this.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setPluginState(WebSettings.PluginState.ON);
        webSettings.setBuiltInZoomControls(false);
        webSettings.setAllowFileAccess(true);
        webSettings.setDisplayZoomControls(false);
        webSettings.setBuiltInZoomControls(false);
        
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
