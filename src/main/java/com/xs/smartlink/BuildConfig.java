package com.xs.smartlink;

public final class BuildConfig {
}
