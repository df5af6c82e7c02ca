package com.xs.step;

public final class BuildConfig {
}
