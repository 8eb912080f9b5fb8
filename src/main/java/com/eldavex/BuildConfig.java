package com.eldavex;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
