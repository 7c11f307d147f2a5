package com.elvario.ljws.baidu;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
