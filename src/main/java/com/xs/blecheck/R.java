package com.xs.blecheck;

public final class R {
}
