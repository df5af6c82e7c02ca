// Stand-in for the uni-app runtime (DCloud uniMP SDK): the host's answer to an event from a mini program.
package io.dcloud.feature.unimp;

public interface DCUniMPJSCallback {
    void invoke(Object data);
}
