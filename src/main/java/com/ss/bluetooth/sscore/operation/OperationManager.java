/*
 * Keeps one process-wide registry of scale operations: a list of registered operations and a map
 * of those registered under a uuid key. Each change to the list asks the presenter's current
 * BluetoothContext to re-register operations for its device.
 */
package com.ss.bluetooth.sscore.operation;

import com.ss.bluetooth.sscore.SdkPresenter;
import com.ss.bluetooth.sscore.blestate.BluetoothContext;
import com.ss.bluetooth.ssenum.OpType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public enum OperationManager {
    instance;

    /**
     * Kept in registration order; register removes an equal entry first, so register alone never
     * adds a duplicate.
     */
    public final List<ScaleOperation> ops = new ArrayList<>();
    public final Map<String, ScaleOperation> map = new HashMap<>();

    /**
     * 清空所有已注册的操作
     */
    public void destroy() {
        ops.clear();
        map.clear();
    }

    /**
     * 获取当前操作类型
     */
    public OpType getType() {
        // Falls back to none when there is no context or the context has no type.
        OpType type = OpType.none;
        BluetoothContext context = SdkPresenter.getInstance().getContext();
        if (context != null && context.getOpType() != null) {
            type = context.getOpType();
        }
        return type;
    }

    /**
     * 获取所有已注册的操作列表
     */
    public List<ScaleOperation> getOps() {
        // Returns the list itself, so callers see later changes and can modify it.
        return ops;
    }

    /**
     * 注册新的体脂称操作
     */
    public void register(ScaleOperation operation) {
        if (ops.contains(operation)) {
            ops.remove(operation);
        }
        ops.add(operation);
        updateContextOps();
    }

    /**
     * 卸载某个制定的操作
     */
    public void unRegister(String uuid) {
        // Rebuilds ops from the keyed map only, so operations added through register(operation)
        // alone are no longer in ops.
        ops.clear();
        // 移除缓存的操作
        map.remove(uuid);
        // 添加其他的操作
        for (ScaleOperation so : map.values()
        ) {
            register(so);
        }
    }

    /**
     * 注册某个制定的操作
     */
    public void register(String uuid, ScaleOperation operation) {
        // 覆盖，加入新的序列
        ScaleOperation old = map.put(uuid, operation);
        // Drops the replaced instance; the loop then moves every keyed operation to the end of ops
        // in HashMap order.
        if (old != null) {
            ops.remove(old);
        }

        for (ScaleOperation so : map.values()
        ) {
            register(so);
        }
    }

    /**
     * 更新上下文中的操作引用
     */
    private void updateContextOps() {
        BluetoothContext context = SdkPresenter.getInstance().getContext();
        context.registerOperation(context.getDevice());
    }
}
