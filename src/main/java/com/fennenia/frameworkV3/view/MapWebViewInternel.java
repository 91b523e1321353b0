/*
 * Loads pages with JavaScript enabled. After each page whose URL does not start with javascript:
 * finishes, runs a script that hides the navbar and clears one nested element under 'viewer'. If
 * that element is missing, the script's result schedules a retry a second later, up to MAX_RETRIES
 * attempts. Otherwise it tells the owning MapWebView to finish. The first result comes back
 * through evaluateJavascript on API 19 and later. Retries, and older versions, return it through
 * setJsRetValue, exposed as a JavaScript interface from API 17 or reached by a prompt caught in
 * onJsPrompt below 17. jsRetValue and retryCount hold the state these paths share.
 */
package com.fennenia.frameworkV3.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.webkit.JsPromptResult;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.view.View;

@SuppressLint("SetJavaScriptEnabled")
class MapWebViewInternel extends WebView {

	MapWebView owner;
	String jsRetValue;
	int retryCount = 0;
	final static int MAX_RETRIES = 10;

	public MapWebViewInternel(Context context, final MapWebView owner) {
		super(context);
		this.owner = owner;
		setWebViewClient(new WebViewClient() {

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				Log.d("onPageFinished", url);
				if (!url.startsWith("javascript:"))
					OnLoaded();
			}
		});
		setWebChromeClient(new WebChromeClient() {

			@Override
			public void onShowCustomView(View view, CustomViewCallback callback) {
			}

			@Override
			public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result) {
				// Below API 17 a prompt whose message is the interface name carries a return value
				// in defaultValue; confirming it and returning true keeps any dialog from showing.
				if (Build.VERSION.SDK_INT < 17 && jsInterfaceName.equals(message)) {
					result.confirm();
					setJsRetValue(defaultValue);
					return true;
				}
				return super.onJsPrompt(view, url, message, defaultValue, result);
			}
		});
		getSettings().setJavaScriptEnabled(true);
		getSettings().setBuiltInZoomControls(true);
		getSettings().setAllowFileAccess(true);
		getSettings().setPluginState(WebSettings.PluginState.ON);
		if (Build.VERSION.SDK_INT >= 17)
			addJavascriptInterface(this, jsInterfaceName);

		setTag(new ViewTag());
	}

	static String jsInterfaceName = "MapWebViewInternel";

	/**
	 * Builds a statement that hands the expression's value back to Java: a call on the
	 * window.MapWebViewInternel interface from API 17, otherwise a prompt whose message is that
	 * same name and whose default value is the expression.
	 */
	private static String retValueCall(String expression) {
		if (Build.VERSION.SDK_INT >= 17)
			return "window." + jsInterfaceName + ".setJsRetValue(" + expression + ");";
		return "prompt('" + jsInterfaceName + "', " + expression + ");";
	}

	public void CallJs(String javascript)
	{
		Log.w("CallJs", javascript);
		if(Build.VERSION.SDK_INT >= 19) {
			evaluateJavascript(javascript, new ValueCallback<String>() {
				public void onReceiveValue(String value){
					jsRetValue=value;
				}
			});
		}
		else{
			javascript = javascript.startsWith("javascript:") ? javascript : "javascript:" + javascript;
			loadUrl(javascript);
		}
	}

	@SuppressWarnings("deprecation")
	public void GetDocument() {
		String javascript = retValueCall("'<html>'+document.getElementsByTagName('html')[0].innerHTML+'</html>'");
		CallJs(javascript);
	}

	public void OnLoaded() {

		String javascript =
			"var navbar = document.getElementById('navbar'); if(navbar) navbar.style.display='none'; var mainPage = document.getElementById('main-page'); if(mainPage) mainPage.style.top='0';" +
			" " +
			"var errorMsg=''; try {document.getElementById('viewer').children[0].children[0].children[1].innerHTML=''} catch(e){errorMsg='catch'}";
		if(Build.VERSION.SDK_INT >= 19) {
			// evaluateJavascript yields the value of the last expression JSON-encoded, so a
			// failure arrives as catch wrapped in quotes, which still matches the contains check
			// in retryOrFinish.
			evaluateJavascript(javascript + " errorMsg", new ValueCallback<String>() {
				public void onReceiveValue(String value) {
					Log.d("CallJsReturn", value);
					jsRetValue = value;
					retryOrFinish();
				}
			});
		} else {
			loadUrl("javascript:" + javascript + " " + retValueCall("errorMsg"));
		}
	}

	/**
	 * Each call counts one attempt. While the element is missing and fewer than 10 attempts have
	 * run, the clearing script reruns a second later, and its result comes back through
	 * setJsRetValue into this method again. For example, the tenth attempt brings retryCount to
	 * 10, and OnFinishLoad is called even if the element never appeared.
	 */
	void retryOrFinish()
	{
		++retryCount;
		if(jsRetValue.contains("catch") && retryCount < MAX_RETRIES) {
			postDelayed(new Runnable() {
				public void run() {
					String javascript = "javascript:var errorMsg=''; try {document.getElementById('viewer').children[0].children[0].children[1].innerHTML=''} catch(e){errorMsg='catch'} " + retValueCall("errorMsg");
					loadUrl(javascript);
				}
			}, 1000);
		} else {
			owner.OnFinishLoad();
		}
	}

	@JavascriptInterface
	public void setJsRetValue(String value) {
		jsRetValue = value;
		Log.d("setJsRetValue", jsRetValue);
		retryOrFinish();
	}

}
