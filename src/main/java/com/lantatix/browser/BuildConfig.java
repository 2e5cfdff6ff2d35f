package com.lantatix.browser;

public final class BuildConfig {
    public final static boolean DEBUG = Boolean.parseBoolean("true");
}
