package com.fennenia.frameworkV3;

/**
 * Drawable resource ids; code refers to drawables by these integer values.
 */
public final class R$drawable {
    public static final int ic_launcher=0x7f020062;
    public static final int waiting_indicator=0x7f020082;
}
