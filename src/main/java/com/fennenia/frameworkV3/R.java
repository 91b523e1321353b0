package com.fennenia.frameworkV3;

public final class R {
}
