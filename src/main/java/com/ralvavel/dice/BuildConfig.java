package com.ralvavel.dice;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
