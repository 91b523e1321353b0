/*
 * Leaves onShowCustomView empty, so requests to show a custom view, such as a fullscreen player,
 * are ignored.
 */
package com.fennenia.frameworkV3.view;

import android.view.View;

import com.amazon.android.webkit.AmazonWebChromeClient;

class AmazonYoutubeWebChromeClient extends AmazonWebChromeClient {

    @Override
    public void onShowCustomView(View view, CustomViewCallback callback) {
    }
}
