package com.xs.jpush;

public final class BuildConfig {
}
