package com.ss.bluetooth.sscore.operation.baby;

import com.ss.bluetooth.data.XsBabyTestInfo;
import com.ss.bluetooth.data.XsBaseData;
import com.ss.bluetooth.sscore.operation.ScaleOperation;

/**
 * 广播婴儿秤操作
 */
public class BabyBrocastOperation extends ScaleOperation<XsBaseData<XsBabyTestInfo>> {
}
