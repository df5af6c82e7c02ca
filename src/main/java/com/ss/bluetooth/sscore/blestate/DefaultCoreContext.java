package com.ss.bluetooth.sscore.blestate;

/**
 * 默认业务 context
 */
public class DefaultCoreContext extends BaseCoreContext {
}
