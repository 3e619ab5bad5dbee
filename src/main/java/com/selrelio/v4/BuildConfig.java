package com.selrelio.v4;

public final class BuildConfig {
    public static final boolean DEBUG = true;
}
