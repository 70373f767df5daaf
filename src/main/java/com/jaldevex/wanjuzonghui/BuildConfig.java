package com.jaldevex.wanjuzonghui;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
