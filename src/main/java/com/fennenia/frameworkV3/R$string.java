package com.fennenia.frameworkV3;

public final class R$string {
    /**
     * String resource id for the application name shown to users.
     */
    public static final int app_name=0x7f060038;
}
