/*
 * Holds one process-wide exclusive claim for a single non-blank owner id at a time, with all
 * access synchronized on the one shared instance. Callers acquire with their id, check with
 * isOwner or isActive, then release with the same id.
 */
package com.ss.bluetooth.sscore;

public final class BluetoothExclusiveSession {

    private static final BluetoothExclusiveSession SHARED = new BluetoothExclusiveSession();

    private String ownerId;

    public static BluetoothExclusiveSession shared() {
        return SHARED;
    }

    public synchronized boolean acquire(String ownerId) {
        if (ownerId == null || ownerId.trim().isEmpty()) {
            return false;
        }
        if (this.ownerId == null) {
            this.ownerId = ownerId;
            return true;
        }
        // A repeat acquire by the current holder succeeds; any other id fails until the holder
        // releases.
        return this.ownerId.equals(ownerId);
    }

    public synchronized boolean isOwner(String ownerId) {
        return this.ownerId != null && this.ownerId.equals(ownerId);
    }

    public synchronized boolean isActive() {
        return ownerId != null;
    }

    public synchronized void release(String ownerId) {
        if (isOwner(ownerId)) {
            this.ownerId = null;
        }
    }
}
