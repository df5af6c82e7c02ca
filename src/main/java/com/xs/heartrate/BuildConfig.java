package com.xs.heartrate;

public final class BuildConfig {
}
