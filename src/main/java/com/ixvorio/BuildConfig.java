package com.ixvorio;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
