/*
 * Height-meter operation whose one addition registers the measurement-result callback under the
 * CBType.heightData key through the inherited putCallback.
 */
package com.ss.bluetooth.sscore.operation;

import com.ss.bluetooth.callback.ICallback;
import com.ss.bluetooth.data.XsHeightTestInfo;
import com.ss.bluetooth.ssenum.CBType;

/**
 * 身高仪操作
 */
public class HeightOperation extends ScaleOperation<XsHeightTestInfo> {

    /**
     * 注册身高测量结果回调
     */
    public void setMeasureCallback(ICallback<XsHeightTestInfo> callback) {
        putCallback(CBType.heightData, callback);
    }
}
