package com.ralsalia.nfl2;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
