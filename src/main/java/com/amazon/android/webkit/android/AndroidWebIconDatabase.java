/*
 * Exposes the platform's WebIconDatabase through the AmazonWebIconDatabase API, with each method
 * delegating directly to WebIconDatabase.getInstance(). Nothing is stored in this class, so
 * opening, closing, retaining, releasing and removing icons all act on the single shared platform
 * database.
 */
package com.amazon.android.webkit.android;

import android.graphics.Bitmap;
import android.webkit.WebIconDatabase;

import com.amazon.android.webkit.AmazonIconListener;
import com.amazon.android.webkit.AmazonWebIconDatabase;

public class AndroidWebIconDatabase extends AmazonWebIconDatabase
{
    @Override
     public void close() {
         WebIconDatabase.getInstance().close();
     }

    @Override
     public void open(String path) {
         WebIconDatabase.getInstance().open(path);
     }

    @Override
     public void releaseIconForPageUrl(String url) {
         WebIconDatabase.getInstance().releaseIconForPageUrl(url);
     }

    @Override
     public void removeAllIcons() {
         WebIconDatabase.getInstance().removeAllIcons();
     }

    @Override
     public void requestIconForPageUrl(String url, final AmazonIconListener listener) {
         // Icons arrive asynchronously through the platform IconListener. The anonymous adapter
         // captures the final listener and forwards pageUrl and the Bitmap to it unchanged.
         WebIconDatabase.getInstance().requestIconForPageUrl(
                 url, new WebIconDatabase.IconListener() {
                     public void onReceivedIcon(String pageUrl, Bitmap icon) {
                         listener.onReceivedIcon(pageUrl, icon);
                     }
                 });
     }

    @Override
     public void retainIconForPageUrl(String url) {
         WebIconDatabase.getInstance().retainIconForPageUrl(url);
     }
}
