package com.ss.bluetooth.sscore.operation.kitchen;

import com.ss.bluetooth.data.XsKitchenTestInfo;

/**
 * 广播厨房秤操作
 */
public class KitchenBrocastOperation extends KitchenOperation<XsKitchenTestInfo> {
}
