package com.fennenia.frameworkV3.videoplayer;

public class WebVideoPlayerHelper {

    static String youtubeClassName = null;
    static {
        // Slash-separated, not a dotted Java class name.
        youtubeClassName = "com/fennenia/frameworkV3/videoplayer/YoutubeVideoPlayer";
    }

    public static String GetYoutubeClassName() {
        return youtubeClassName;
    }

}
