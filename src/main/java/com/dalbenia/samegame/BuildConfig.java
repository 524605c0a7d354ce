package com.dalbenia.samegame;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
