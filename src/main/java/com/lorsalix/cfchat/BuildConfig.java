package com.lorsalix.cfchat;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
