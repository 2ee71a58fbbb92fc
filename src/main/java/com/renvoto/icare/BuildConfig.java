package com.renvoto.icare;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
