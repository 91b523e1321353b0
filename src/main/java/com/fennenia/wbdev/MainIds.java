/*
 * Holds a single int constant, 2131558400, copied into callers at compile time.
 */
package com.fennenia.wbdev;

public final class MainIds {

    public static final int main = 2131558400;
}
