package com.draravel.shortcuts;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
