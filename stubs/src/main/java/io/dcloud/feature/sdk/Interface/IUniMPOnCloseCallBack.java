// Stand-in for the uni-app runtime (DCloud uniMP SDK): told when a mini program has closed.
package io.dcloud.feature.sdk.Interface;

public interface IUniMPOnCloseCallBack {
    void onClose(String appid);
}
