/*
 * Robolectric tests for the framework's web pages: the engine-driven web view, the map page with
 * its click shield, and the embedded video player. Checks read Robolectric's ShadowWebView records
 * of what each view last loaded. The tests fire the WebViewClient callbacks by hand. Timed
 * behaviour, such as delayed load reports, retries and reloads, is reached by idling the main
 * looper for set times.
 */
package com.fennenia.frameworkV3.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;
import android.widget.AbsoluteLayout;
import android.webkit.WebViewClient;

import com.fennenia.frameworkV3.AppTestBase;
import com.fennenia.frameworkV3.videoplayer.WebVideoPlayerHelper;
import com.fennenia.frameworkV3.videoplayer.YoutubeVideoPlayer;

import org.junit.Test;
import org.robolectric.shadows.ShadowWebView;

import java.util.Arrays;

public class WebPagesTest extends AppTestBase {

	@Test
	public void webViewLoadsPagesAndAsksEngine() {
		WebView web = WebViewHelper.Create(51);
		ViewsTest.framed(web, 200, 200, 200, 200);
		ShadowWebView shadow = shadowOf(web);

		// No empty page before the view has loaded once
		WebViewHelper.SetHtml(web, "");
		assertNull(shadow.getLastLoadDataWithBaseURL());
		WebViewHelper.SetUrl(web, "https://example.com/box.pdf ");
		// A link to a PDF is wrapped in the document viewer URL with the link URL-encoded, and its
		// trailing space is kept as %20.
		assertEquals("https://docs.google.com/viewer?embedded=true&url=https%3A%2F%2Fexample.com%2Fbox.pdf%20", shadow.getLastLoadedUrl());
		WebViewHelper.SetHtml(web, "");
		// After the first load, an empty string is loaded as page data.
		assertEquals("", shadow.getLastLoadDataWithBaseURL().data);
		// '#' and '%' are page text, not URL escapes
		WebViewHelper.SetHtml(web, "<p style='color:#f00'>100%</p>");
		assertEquals("<p style='color:#f00'>100%</p>", shadow.getLastLoadDataWithBaseURL().data);
		// Pages go through loadDataWithBaseURL, and loadData is not used.
		assertNull(shadow.getLastLoadData());
		WebViewHelper.Navigate(web, "https://example.com/box.pdf?page=2");
		// Navigate loads the given URL as it is, even for a PDF, without the viewer wrapper.
		assertEquals("https://example.com/box.pdf?page=2", shadow.getLastLoadedUrl());

		WebViewClient client = shadow.getWebViewClient();
		// The view loads a page only when the engine says so; the stand-in says no
		assertTrue(client.shouldOverrideUrlLoading(web, "https://example.com/next"));
		// The engine is asked with the view id and the URL.
		assertEquals(Arrays.asList("51 https://example.com/next"), AppTestBase.engineCalls("nativeWebViewShouldLoad"));
		client.onPageFinished(web, "javascript:void(0)");
		client.onPageFinished(web, "https://example.com/next");
		idle(200);
		// The javascript: page end is ignored, and the real one is reported once, after a delay.
		assertEquals(Arrays.asList("51"), AppTestBase.engineCalls("nativeWebViewLoaded"));

		WebViewHelper.EvaluateJavaScript(web, "document.title");
		((DDMWebView) web).setJsRetValue("Box");
		// setJsRetValue stores the value that jsRetValue then holds.
		assertEquals("Box", ((DDMWebView) web).jsRetValue);
		// The document that the page hands over stays when its script ends without a result
		((DDMWebView) web).GetDocument();
		((DDMWebView) web).setJsRetValue("<html>Box</html>");
		shadow.getLastEvaluatedJavascriptCallback().onReceiveValue("null");
		assertEquals("<html>Box</html>", ((DDMWebView) web).jsRetValue);
		WebViewHelper.SetScrollEnabled(web, false);
		// Turning scrolling off also turns off the built-in zoom controls.
		assertFalse(web.getSettings().getBuiltInZoomControls());

		ViewHelper.Destroy(web);
		assertTrue(client.shouldOverrideUrlLoading(web, "https://example.com/after"));
		// After Destroy, the client still blocks the load but no longer asks the engine.
		assertEquals(1, AppTestBase.engineCalls("nativeWebViewShouldLoad").size());
	}

	@Test
	public void mapPageShrinksShieldToBottomBarOnceTidied() {
		MapWebView map = MapWebView.Create();
		ViewsTest.framed(map, 300, 400, 200, 300);
		map.SetUrl("https://maps.example/place");
		// SetUrl loads into the map's inner webView.
		assertEquals("https://maps.example/place", shadowOf(map.webView).getLastLoadedUrl());

		shadowOf(map.webView).getWebViewClient().onPageFinished(map.webView, "https://maps.example/place");
		// The page's viewer was not there yet: tidy again a second later
		shadowOf(map.webView).getLastEvaluatedJavascriptCallback().onReceiveValue("\"catch\"");
		idle(1100);
		// The retry loads a javascript: URL built in the view.
		assertTrue(shadowOf(map.webView).getLastLoadedUrl().startsWith("javascript:var errorMsg=''"));
		map.webView.setJsRetValue("");
		// An empty script result lets the shield change after a short idle.
		idle(100);
		AbsoluteLayout.LayoutParams shield = (AbsoluteLayout.LayoutParams) map.clickShield.getLayoutParams();
		assertEquals(MapWebView.barHeight, shield.height);
		// The shield shrinks to barHeight and moves to the bottom of the map frame, so it covers
		// only the bottom bar.
		assertEquals(map.getLayoutParams().height - MapWebView.barHeight, shield.y);
	}

	@Test
	public void youtubePlayerReportsReadyAndEnd() throws Exception {
		// GetYoutubeClassName gives a slash-separated name, and turning the slashes into dots
		// yields a name that Class.forName accepts.
		Class<?> player = Class.forName(WebVideoPlayerHelper.GetYoutubeClassName().replace('/', '.'));
		assertEquals(YoutubeVideoPlayer.class, player);

		YoutubeVideoPlayer video = YoutubeVideoPlayer.Create(91, "abc123", 5, 20);
		ViewsTest.framed(video, 320, 180, 200, 200);
		idle(200);
		String page = shadowOf(video).getLastLoadData().data;
		// The start and end seconds, 5 and 20, appear as floats in the embed URL.
		assertTrue(page.contains("embed/abc123?start=5.0&end=20.0"));
		float density = activity.getResources().getDisplayMetrics().density;
		// The player width in the page is the layout width in pixels divided by the display
		// density and truncated, and the height placeholder is replaced.
		assertTrue(page.contains("width=\"" + (int) (video.getLayoutParams().width / density) + "\""));
		assertFalse(page.contains("REPLACE_HEIGHT"));

		video.onVideoReadyForPlay("42.5");
		idle(10);
		assertEquals(42.5f, video.GetDuration(), 0);
		assertEquals(Arrays.asList("91"), AppTestBase.engineCalls("nativeOnReady"));
		// The ready call sets the duration, reports id 91 and starts playback by loading the play
		// script.
		assertEquals("javascript:player.playVideo()", shadowOf(video).getLastLoadedUrl());
		video.Pause();
		assertEquals("javascript:player.pauseVideo()", shadowOf(video).getLastLoadedUrl());
		video.Stop();
		assertEquals("javascript:player.stopVideo()", shadowOf(video).getLastLoadedUrl());

		video.onVideoStatusChanged("1");
		video.onVideoStatusChanged("0");
		idle(10);
		// Status "1" brings no end report, and status "0" brings one.
		assertEquals(Arrays.asList("91"), AppTestBase.engineCalls("nativeOnEnd"));

		video.Reset();
		assertEquals(0, video.GetDuration(), 0);
		video.OnDestroy();
		video.onVideoStatusChanged("0");
		idle(10);
		// After OnDestroy, a further end status is not reported.
		assertEquals(1, AppTestBase.engineCalls("nativeOnEnd").size());
	}

	@Test
	public void playerPageReloadsWhenNeverReady() {
		YoutubeVideoPlayer video = YoutubeVideoPlayer.Create(92, "abc123", 0, 0);
		ViewsTest.framed(video, 320, 180, 200, 200);
		idle(200);
		String page = shadowOf(video).getLastLoadData().data;
		idle(4100);
		// A player that has not reported ready after about four seconds loads a blank page.
		assertEquals("about:blank", shadowOf(video).getLastLoadedUrl());
		shadowOf(video).getWebViewClient().onPageFinished(video, "about:blank");
		// When the blank page finishes, the same player page is loaded again.
		assertEquals(page, shadowOf(video).getLastLoadData().data);
		assertTrue(shadowOf(video).getWebViewClient().shouldOverrideUrlLoading(video, "https://elsewhere.example"));
		// The client blocks navigation to other pages over both https and http.
		assertTrue(shadowOf(video).getWebViewClient().shouldOverrideUrlLoading(video, "http://elsewhere.example"));

		// A player that reported an error is left alone
		YoutubeVideoPlayer failed = YoutubeVideoPlayer.Create(93, "gone", 0, 0);
		ViewsTest.framed(failed, 320, 180, 200, 200);
		idle(200);
		failed.onVideoError("150");
		idle(4100);
		// After onVideoError, the ready timeout does not blank the page.
		assertFalse("about:blank".equals(shadowOf(failed).getLastLoadedUrl()));
	}
}
