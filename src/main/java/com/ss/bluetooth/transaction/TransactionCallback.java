package com.ss.bluetooth.transaction;

/**
 * Result sink; onComplete may repeat for intermediates, failures ignored by default.
 */
public interface TransactionCallback<T> {
    void onComplete(T result);

    default void onFailure(TransactionFailure failure) {
    }
}
