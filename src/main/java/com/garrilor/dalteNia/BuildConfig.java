package com.garrilor.dalteNia;

public final class BuildConfig {
    public static final boolean DEBUG = false;
}
