// Stand-in for the uni-app runtime (DCloud uniMP SDK): told when initialisation has finished.
package io.dcloud.feature.sdk.Interface;

public interface IDCUniMPPreInitCallback {
    void onInitFinished(boolean isSuccess);
}
