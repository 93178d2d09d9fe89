package com.obsaria.photoframe;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
