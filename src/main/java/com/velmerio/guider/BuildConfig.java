package com.velmerio.guider;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
