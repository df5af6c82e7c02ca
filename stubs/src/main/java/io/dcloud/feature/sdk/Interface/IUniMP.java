// Stand-in for the uni-app runtime (DCloud uniMP SDK): an opened mini program.
package io.dcloud.feature.sdk.Interface;

public interface IUniMP {
    boolean isRunning();

    boolean closeUniMP();

    /** Sends an event from the host to the mini program. */
    boolean sendUniMPEvent(String event, Object data);
}
