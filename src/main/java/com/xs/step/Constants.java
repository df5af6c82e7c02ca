package com.xs.step;

/**
 * Declares an empty interface with no constants or methods.
 */
public interface Constants {
}
