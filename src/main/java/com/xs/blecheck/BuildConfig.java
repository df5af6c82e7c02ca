package com.xs.blecheck;

public final class BuildConfig {
}
