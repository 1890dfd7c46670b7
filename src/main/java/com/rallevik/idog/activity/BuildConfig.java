package com.rallevik.idog.activity;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
