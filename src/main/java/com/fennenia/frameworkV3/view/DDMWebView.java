/*
 * A WebView with JavaScript enabled that clears its cache and history at creation and hands page
 * events to MyWebClient together with the native handle. CallJs runs a script with
 * evaluateJavascript on API 19 and above, storing non-null results in jsRetValue, or loads it as a
 * javascript: URL on older versions. GetDocument uses CallJs to make the page send its HTML back
 * through the exposed setJsRetValue method, which is registered only on API 17 and above.
 */
package com.fennenia.frameworkV3.view;

import android.content.Context;
import android.os.Build;
import android.util.Log;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;

class DDMWebView extends WebView implements DDMViewInterface
{
	long nativeHandle = 0;
	boolean loaded = false;
	MyWebClient webClient;
	static String interfaceName = "DDMWebView";
	
    public DDMWebView(Context context, long nativeHandle) {
        super(context);
    	       
    	this.nativeHandle = nativeHandle;
    	
        webClient = new MyWebClient(nativeHandle);
        
        setWebViewClient(webClient);
        
        // Custom-view requests from pages, such as fullscreen video, are ignored, so no custom
        // view is shown.
        setWebChromeClient(new WebChromeClient() {
        	@Override
        	public void onShowCustomView(View view, CustomViewCallback callback)
        	{
        	}
        });
                
        clearCache(true);
        clearHistory();
         
        getSettings().setJavaScriptEnabled(true);
        getSettings().setBuiltInZoomControls(true);
        getSettings().setAllowFileAccess(true);
    
        getSettings().setPluginState(WebSettings.PluginState.ON);
        
        getSettings().setAppCacheEnabled(true);
        getSettings().setDomStorageEnabled(true);
        // 200 MB expressed in bytes.
        getSettings().setAppCacheMaxSize(1024*1024*200);//200MB

        if (Build.VERSION.SDK_INT >= 17)
        {
            // allows media to play in html5 videos without user interaction
            
        	getSettings().setMediaPlaybackRequiresUserGesture(false);
        }

        // Below 17 a page could reach every public method through the interface.
        if (Build.VERSION.SDK_INT >= 17)
    		addJavascriptInterface(this, interfaceName);
    	
    	setTag(new ViewTag());
    }

	@Override
	public void OnDestroy()
	{
		nativeHandle = 0;
		// The client keeps its own copy of the handle, so both copies are zeroed before the view
		// is destroyed.
		webClient.nativeHandle = 0;
		setWebViewClient(null);
		destroy();
	}

	@JavascriptInterface
	public void setJsRetValue (String v)
	{
		jsRetValue = v;
		Log.d("setJsRetValue", jsRetValue);
	}
	
	/**
	 * setJsRetValue is called on the WebView's JavaScript thread, so the field is volatile for
	 * readers on other threads.
	 */
	volatile String jsRetValue;
	
	public void GetDocument()
	{
		// Asynchronous: the HTML arrives in jsRetValue later, not when this returns.
		CallJs("window." + interfaceName + ".setJsRetValue('<html>'+document.getElementsByTagName('html')[0].innerHTML+'</html>');");
	}
	
	public void CallJs(final String js)
	{	  
		Log.w("CallJs", js);
  
		if (Build.VERSION.SDK_INT >= 19)
	    {
			evaluateJavascript(js, new ValueCallback<String>()
		    {
		        @Override
		        public void onReceiveValue(final String value)
		        {
		        	Log.d("CallJsReturn", js + " : " + value);
		        	// A script without a result, such as a setJsRetValue call, keeps the value it set.
		        	if (!"null".equals(value))
		        		jsRetValue = value;
		        }
		    
		    });
	    }
		else
		{
	    	// The prefix is added only when the script lacks it; on these versions the script runs
	    	// only while a native handle is set.
	    	final String javascriptUrl = js.startsWith("javascript:") ? js : "javascript:" + js;
	    	
	        if (nativeHandle != 0)
	        {
	        	loadUrl(javascriptUrl);
	        }
		}
	}
}
