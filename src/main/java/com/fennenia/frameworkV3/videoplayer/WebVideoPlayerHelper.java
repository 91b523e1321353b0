/*
 * Supplies the slash-separated path of the YouTube player class through a static getter.
 */
package com.fennenia.frameworkV3.videoplayer;

public class WebVideoPlayerHelper {

    static String youtubeClassName = "com/fennenia/frameworkV3/videoplayer/YoutubeVideoPlayer";

    public static String GetYoutubeClassName() {
        return youtubeClassName;
    }

}
