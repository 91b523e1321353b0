package com.fennenia.frameworkV3.view;

import android.net.Uri;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;

import com.fennenia.frameworkV3.DDMActivity;

public class WebViewHelper 
{	
	/**
	 * Creates a DDM-style WebView instance.
	 * @param nativeHandle A handle of the native representation of this control.
	 * @return The instantiated WebView.
	 */
	public static WebView Create(long nativeHandle)
	{
		return new DDMWebView(DDMActivity.instance, nativeHandle);
	}

	/**
	 * Routes PDF URLs through the Google Docs viewer; other URLs are returned unchanged.
	 */
	public static String EncodeUrl(String url)
	{	
		// The match ignores case and surrounding spaces. A URL with a query after ".pdf" does not
		// match. Uri.encode makes the whole URL travel as a single query value.
		if (url.trim().toLowerCase().endsWith(".pdf")) 
			url = "https://docs.google.com/viewer?embedded=true&url=" + Uri.encode(url);
		return url;
	}
	
	/**
	 * Calls JavaScript in the browser.  No result is returned from the script.
	 * @param webView The WebView. 
	 * @param jsCall The JavaScript to run.
	 * @return Always an empty string.
	 */
	public static String EvaluateJavaScript(WebView webView, String jsCall)
	{
		// Only views created by Create can be cast here; any other WebView throws
		// ClassCastException.
		DDMWebView ddmWebView = (DDMWebView)webView;
		ddmWebView.CallJs(jsCall);
		
		// Any result from CallJs is not passed back.
		return "";
	}

	/**
	 * Navigates to a URL indicated by urlString.
	 * @param webView The WebView.
	 * @param urlString The URL to navigate to.
	 */
	public static void Navigate(WebView webView, String urlString)
	{
		webView.loadUrl(EncodeUrl(urlString));
	}

	/**
	 * Sets the HTML contents of the WebView.
	 * @param webView The WebView.
	 * @param htmlText The contents to set.
	 */
	public static void SetHtml(WebView webView, String htmlText)
	{
		DDMWebView ddmWebView = (DDMWebView)webView;
		// Make sure we don't set empty string until we've loaded it at least once
		if (htmlText.length() > 0 || ddmWebView.loaded)
		{
			ddmWebView.loaded = true;
			// Without a base URL the text is taken as it is, so '#' and '%' stay in the page.
			webView.loadDataWithBaseURL(null, htmlText, "text/html", "utf-8", null);
		}
	}

	/**
	 * Enables or disables scrolling.  If enabled, the user can scroll through the browser.  If
	 * disabled, the user cannot scroll.
	 * @param webView The WebView.
	 * @param enabled True to enable scrolling.
	 */
	public static void SetScrollEnabled(WebView webView, boolean enabled)
	{
		webView.getSettings().setBuiltInZoomControls(enabled);
		// Zoom controls are switched together with scrolling.
		if (enabled)
			webView.setOnTouchListener(null);
		else
		{
			webView.setOnTouchListener(new View.OnTouchListener()
			{
				@Override
				public boolean onTouch(View view, MotionEvent event)
				{
					// Consuming move events stops the WebView from scrolling, while taps still
					// reach it.
					return (event.getAction() == MotionEvent.ACTION_MOVE);
				}
			});
		}
	}

	/**
	 * Sets the URL for the browser to display.  This URL is loaded into the browser
	 * asynchronously.
	 * @param webView The WebView.
	 * @param urlString The URL to load.
	 */
	public static void SetUrl(WebView webView, String urlString)
	{		
		DDMWebView ddmWebView = (DDMWebView)webView;
		// This marks the view as loaded, so a later empty SetHtml clears the page. Navigate does
		// not set this flag.
		ddmWebView.loaded = true;
		
		webView.loadUrl(EncodeUrl(urlString));
	}
}
