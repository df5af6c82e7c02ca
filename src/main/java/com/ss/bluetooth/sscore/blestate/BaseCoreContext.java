/*
 * Holds the mutable state shared by the Bluetooth state contexts: the current device, user info,
 * connection flags and a pending action to run before disconnect. It also chooses which
 * ScaleOperation objects suit a device. registerOperation sorts the device by product type and
 * connection type into an OpType. It then copies every matching operation from the
 * OperationManager registry into operationList. Contexts such as BleConnectionContext keep a
 * reference to this object and read fields like device and isEnableOverTime.
 */
package com.ss.bluetooth.sscore.blestate;

import android.util.Log;

import com.ss.bluetooth.data.XsUserInfo;
import com.ss.bluetooth.sscore.operation.HeightOperation;
import com.ss.bluetooth.sscore.operation.OperationManager;
import com.ss.bluetooth.sscore.operation.ScaleOperation;
import com.ss.bluetooth.sscore.operation.TapOperation;
import com.ss.bluetooth.sscore.operation.baby.BabyBLEOperation;
import com.ss.bluetooth.sscore.operation.body.BodyFatBLEOperation;
import com.ss.bluetooth.sscore.operation.body.BodyFatBrocastOperation;
import com.ss.bluetooth.sscore.operation.body.BodyFatProBLEOperation;
import com.ss.bluetooth.sscore.operation.kitchen.KitchenBLEOperation;
import com.ss.bluetooth.sscore.operation.kitchen.KitchenBrocastOperation;
import com.ss.bluetooth.sscore.parse.DefaultParse;
import com.ss.bluetooth.ssenum.DeviceConType;
import com.ss.bluetooth.ssenum.OpType;
import com.ss.bluetooth.ssenum.ProductType;
import com.xshq.sdk.model.DeviceInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 与业务相关的 context
 */
public abstract class BaseCoreContext {
    public String           TAG              = "State";
    /**
     * Writing this public field directly skips DefaultParse; setDevice updates both.
     */
    public DeviceInfo       device;
    public XsUserInfo       info;
    public String           random;
    public boolean          isAutoReconnect  = false;
    public boolean          isAuto           = true;
    public boolean          isRepeatAuto     = false;
    public String           wareInfo;
    /**
     * 连接是否超时 初始化为true
     */
    public boolean          isEnableOverTime = true;
    public boolean          bleEnable        = true;
    /**
     * Pairs a mac with a connect or disconnect option.
     */
    public BleOption        bleOption;
    /**
     * 正在连接的设备
     */
    public String           connectingXsId   = null;
    /**
     * Run by doBeforeDisconnect and never cleared there, so it runs again on each later disconnect
     * until it is replaced.
     */
    public Runnable         bodyFatResult;
    /**
     * 设备注册的所有 操作
     */
    public List<ScaleOperation> operationList = new ArrayList<>();
    /**
     * 解析方式 主要根据这个 使用不同的 蓝牙操作，即不同的operation
     */
    public OpType           opType           = OpType.none;

    public void doBeforeDisconnect() {
        // Nothing runs when no action has been set.
        if (bodyFatResult != null) {
            bodyFatResult.run();
        }
    }

    @Override
    public String toString() {
        return "BaseCoreContext{" + "TAG='" + TAG + '\'' + ", device=" + device + ", info=" + info + ", isAutoReconnect="
                + isAutoReconnect + ", operationList=" + operationList + ", opType=" + opType + '}';
    }

    private OpType sortDevice(DeviceInfo deviceInfo) {
        // Any product and connection pair not listed stays OpType.none, for example KITCHEN or
        // BABY over wifi. A null connection type reaching a nested switch throws
        // NullPointerException, because Java dereferences the enum it switches on.
        OpType type    = OpType.none;
        ProductType t       = ProductType.sort(deviceInfo.getProductType());
        DeviceConType conType = deviceInfo.getConType();

        switch (t) {
            case KITCHEN:
                switch (conType) {
                    case ble:
                        type = OpType.op_kitchen_ble;
                        break;
                    case bleBroadcast:
                        type = OpType.op_kitchen_brocast;
                        break;
                }
                break;
            case BABY:
                switch (conType) {
                    case ble:
                    case bleBroadcast:
                        type = OpType.op_baby_ble;
                        break;
                }
                break;
            case BODYFAT:
            case BODYWEIGHT:
            case SPBODYFAT:
            case DOUBLEFAT:
            case BODYBLEWEIGHT:
                switch (conType) {
                    case bleBroadcast:
                        type = OpType.op_body_brocast;
                        break;
                    // Body-type devices on wifi use the same four-electrode BLE operation type as
                    // plain ble.
                    case wifi:
                    case ble:
                        type = OpType.op_body_ble_four;
                        break;
                }
                break;
            // BODYFATPRO, TAPE, HEIGHT and HTMEASURE are sorted by product alone; their connection
            // type is never checked.
            case BODYFATPRO:
                type = OpType.op_body_ble_eight;
                break;
            case TAPE:
                type = OpType.op_tap;
                break;
            case HEIGHT:
            case HTMEASURE:
                type = OpType.op_height;
                break;
            default:
                break;
        }
        return type;
    }

    public DeviceInfo getDevice() {
        return device;
    }

    public XsUserInfo getInfo() {
        return info;
    }

    public OpType getOpType() {
        return opType;
    }

    public List<ScaleOperation> getOperationList() {
        return operationList;
    }

    public String getRandom() {
        return random;
    }

    public void registerOperation(DeviceInfo deviceInfo) {
        // A null device leaves both opType and operationList unchanged.
        if (deviceInfo == null) {
            return;
        }
        // opType is overwritten on each call, but operationList only grows, so operations picked
        // for an earlier device stay in it.
        opType = sortDevice(deviceInfo);
        // Example: a KITCHEN device over bleBroadcast gives op_kitchen_brocast, so every
        // registered KitchenBrocastOperation is added.
        switch (opType) {
            // sortDevice never yields op_body_brocast_weight or op_baby_brocast,
            // so those cases are reached only if opType is produced elsewhere.
            case op_body_brocast:
            case op_body_brocast_weight:
                setOperation(BodyFatBrocastOperation.class);
                break;
            case op_body_ble_four:
                setOperation(BodyFatBLEOperation.class);
                break;
            case op_body_ble_eight:
                setOperation(BodyFatProBLEOperation.class);
                break;
            case op_kitchen_brocast:
                setOperation(KitchenBrocastOperation.class);
                break;
            case op_kitchen_ble:
                setOperation(KitchenBLEOperation.class);
                break;
            case op_baby_ble:
            case op_baby_brocast:
                setOperation(BabyBLEOperation.class);
                break;
            case op_height:
                setOperation(HeightOperation.class);
                break;
            case op_tap:
                setOperation(TapOperation.class);
                break;
            default:
                break;
        }
    }

    /**
     * Matches with isInstance, so subclasses of the type are picked too. The contains check stops
     * an operation from being added twice, for example when registerOperation runs again for the
     * same device.
     */
    private <T> void setOperation(Class<T> type) {
        Log.i(TAG, "setOperation: " + OperationManager.instance
                .getOps().size());
        Log.d(TAG, "查找类型: " + type.getSimpleName());
        
        for (ScaleOperation op : OperationManager.instance
                .getOps()) {
            Log.d(TAG, "检查操作: " + op.getClass().getSimpleName() + ", 是否匹配: " + type.isInstance(op));
            if (type.isInstance(op) && !operationList.contains(op)) {
                operationList.add(op);
                Log.d(TAG, "添加操作到列表: " + op.getClass().getSimpleName() + ", 当前列表大小: " + operationList.size());
            }
        }
        
        Log.d(TAG, "最终操作列表大小: " + operationList.size());
        for (ScaleOperation op : operationList) {
            Log.d(TAG, "操作列表中的操作: " + op.getClass().getSimpleName());
        }
    }

    public void setBleOption(BleOption option) {
        this.bleOption = option;
    }

    public BleOption getBleOption() {
        return bleOption;
    }

    public void setBodyFatResult(Runnable bodyFatResult) {
        this.bodyFatResult = bodyFatResult;
    }

    public void setDevice(DeviceInfo device) {
        // DefaultParse receives whatever device is passed, null included, before the field is set.
        DefaultParse.instance
                .setDevice(device);
        this.device = device;
    }

    public void setInfo(XsUserInfo info) {
        this.info = info;
    }

    public void setRandom(String random) {
        this.random = random;
    }

}
