/*
 * Base class for device operations that hold callbacks in three maps: by SendCmd for the result of
 * a single command, by CBType for result types, and by name. Constructing any subclass registers
 * the instance with OperationManager, and each lookup returns null when nothing was put for that
 * key.
 */
package com.ss.bluetooth.sscore.operation;

import com.ss.bluetooth.callback.ICallback;
import com.ss.bluetooth.sscore.SdkPresenter;
import com.ss.bluetooth.sscore.blestate.BleConnectionContext;
import com.ss.bluetooth.sscore.blestate.BluetoothContext;
import com.ss.bluetooth.ssenum.CBType;
import com.ss.bluetooth.ssenum.cmd.SendCmd;

import java.util.HashMap;
import java.util.Map;

public abstract class ScaleOperation<T> implements IOperation {

    public Map<SendCmd, ICallback> cmds = new HashMap<>();
    public Map<CBType, ICallback> calls = new HashMap<>();
    public Map<String, ICallback> nameCalls = new HashMap<>();

    public ScaleOperation() {
        register();
    }

    /**
     * Called from the constructor, so every instance is added to OperationManager's list when it
     * is created.
     */
    public void register() {
        // 注册操作
        OperationManager.instance.register(this);
    }

    /**
     * 获取指令回调
     */
    public ICallback getCommandTypeCallback(SendCmd cmd) {
        // The send queue uses this lookup to report a timeout or an immediate success for that
        // command.
        return cmds.get(cmd);
    }

    /**
     * 获取指定类型的回调
     */
    public ICallback getPersistenceTypeCallback(CBType cb) {
        return calls.get(cb);
    }

    /**
     * 获取指定名称的回调
     */
    public ICallback getCallbackByName(String name) {
        return nameCalls.get(name);
    }

    /**
     * 添加指令回调
     */
    public void putCmd(SendCmd cmd, ICallback callback) {
        // A later put for the same command replaces the earlier callback.
        cmds.put(cmd, callback);
    }

    /**
     * 添加类型回调
     */
    public void putCallback(CBType type, ICallback callback) {
        calls.put(type, callback);
    }


    /**
     * 添加名称回调
     */
    public void putCallByName(String name, ICallback callback) {
        nameCalls.put(name, callback);
    }

    /**
     * 检查当前连接类型 - 默认实现
     */
    public boolean checkBle() {
        BluetoothContext context = SdkPresenter.getInstance().getContext();
        // True whenever the current context is not a BleConnectionContext, including when it is
        // null.
        return !(context instanceof BleConnectionContext);
    }

    /**
     * 注册体重测量结果回调
     */
    public void setWeightCallback(ICallback<T> callback) {
        putCallback(CBType.weight, callback);
    }
}
