package com.eltevo.mh;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
