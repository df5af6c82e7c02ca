/*
 * Sends kitchen-scale commands over BLE. Most methods go through send, which registers the
 * callback with putCmd and then sends the command. The two sync methods work differently. They
 * first check the device session and the value ranges, then attach a once-only wrapped callback to
 * the command itself. Any validation, build or send failure is reported through completeFailure,
 * so the caller gets at most one answer from this path.
 */
package com.ss.bluetooth.sscore.operation.kitchen;

import com.ss.bluetooth.callback.ICallback;
import com.ss.bluetooth.data.WiFiBean;
import com.ss.bluetooth.data.XsBaseData;
import com.ss.bluetooth.data.XsKitchenTestInfo;
import com.ss.bluetooth.sscore.SdkPresenter;
import com.ss.bluetooth.sscore.blestate.BluetoothContext;
import com.ss.bluetooth.sscore.command.Command;
import com.ss.bluetooth.sscore.command.CommandUtils;
import com.ss.bluetooth.ssenum.CBType;
import com.ss.bluetooth.ssenum.SSdkCode;

import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public class KitchenBLEOperation extends KitchenOperation<XsKitchenTestInfo> {
    /**
     * Upper limit for residualCal in syncCalorie.
     */
    private static final double MAX_PROTOCOL_CALORIE = 6553.5;

    public void syncCalorie(String xsId, double totalCal, double residualCal, ICallback<XsBaseData<SSdkCode>> callback) {
        // 校验：1. 当前设备会话匹配。2. 入参有效（热量最大6553.5）。
        if (!isCurrentDevice(xsId) || !isFiniteNonNegative(totalCal) || !isFiniteNonNegative(residualCal) || residualCal > MAX_PROTOCOL_CALORIE) {
            completeFailure(callback);
            return;
        }
        try {
            Command command = CommandUtils.syncCalorie(totalCal, residualCal);
            submitSyncCommand(command, callback);
        } catch (Throwable throwable) {
            completeFailure(callback);
        }
    }

    public void syncFoodNutrition(String xsId, double protein, double fat, double carb, ICallback<XsBaseData<SSdkCode>> callback) {
        // Protein, fat and carb must each be finite, at least 0 and at most 655.35; one bad value
        // rejects the whole call.
        if (!isCurrentDevice(xsId) || !isValidNutritionValue(protein) || !isValidNutritionValue(fat) || !isValidNutritionValue(carb)) {
            completeFailure(callback);
            return;
        }
        try {
            Command command = CommandUtils.syncFoodNutrition(protein, fat, carb);
            submitSyncCommand(command, callback);
        } catch (Throwable throwable) {
            completeFailure(callback);
        }
    }

    public void addUser(String xsId, String userId, int height, int age, int sex, ICallback<XsBaseData<SSdkCode>> callback) {
        send(CommandUtils.kitchenAddUser(userId, height, age, sex), callback);
    }

    public void setWorkState(String xsId, int state, ICallback<XsBaseData<Integer>> callback) {
        send(CommandUtils.kitchenWorkState(state), callback);
    }

    public void setBacklight(String xsId, int led, ICallback<XsBaseData<Integer>> callback) {
        send(CommandUtils.kitchenBacklight(led), callback);
    }

    public void calibration(String xsId, int grams, ICallback<XsBaseData<Integer>> callback) {
        send(CommandUtils.kitchenCalibration(grams), callback);
    }

    public void getWifiConfigState(String xsId, ICallback<XsBaseData<Integer>> callback) {
        send(CommandUtils.kitchenWifiState(), callback);
    }

    /**
     * Kept as an alias that only forwards to getWifiConfigState.
     */
    @Deprecated
    public void getKetchenWifiState(String xsId, ICallback<XsBaseData<Integer>> callback) {
        getWifiConfigState(xsId, callback);
    }

    public void getWifiList(String xsId, ICallback<XsBaseData<List<WiFiBean>>> callback) {
        send(CommandUtils.kitchenWifiList(), callback);
    }

    public void configWifi(String xsId, String ssid, String password, String server, int port, ICallback<XsBaseData<SSdkCode>> callback) {
        send(CommandUtils.kitchenWifiConfig(ssid, password, server, port), callback);
    }

    public void setWifiStateCallback(String xsId, ICallback<XsBaseData<Integer>> iCallback) {
        putCallback(CBType.wifiState, iCallback);
    }

    /**
     * Unlike submitSyncCommand, this does no validation and catches nothing: a throw from
     * CommandUtils or sendCommand reaches the caller. The callback goes through putCmd rather than
     * command.setCallback.
     */
    private void send(Command command, ICallback callback) {
        putCmd(command.getCmd(), callback);
        SdkPresenter.getInstance().sendCommand(command);
    }

    /**
     * A null or blank xsId fails. When no device, or no device xsId, is known yet, any non-blank
     * xsId is accepted. Otherwise the trimmed xsId must equal the connected device's xsId exactly.
     */
    private boolean isCurrentDevice(String xsId) {
        if (xsId == null || xsId.trim().isEmpty()) {
            return false;
        }
        BluetoothContext context = SdkPresenter.getInstance().getContext();
        if (context == null || context.getDevice() == null || context.getDevice().getXsId() == null) {
            return true;
        }
        return xsId.trim().equals(context.getDevice().getXsId());
    }

    /**
     * Rejects NaN, both infinities and negatives; -0.0 passes because -0.0 >= 0 is true.
     */
    private boolean isFiniteNonNegative(double value) {
        return !Double.isNaN(value) && !Double.isInfinite(value) && value >= 0;
    }

    private boolean isValidNutritionValue(double value) {
        return isFiniteNonNegative(value) && value <= 655.35D;
    }

    /**
     * A null command from CommandUtils counts as failure.
     */
    private void submitSyncCommand(Command command, ICallback<XsBaseData<SSdkCode>> callback) {
        if (command == null) {
            completeFailure(callback);
            return;
        }
        // The same wrapped callback serves both the command and the catch below, so whichever path
        // fires first wins and later calls are dropped.
        ICallback<XsBaseData<SSdkCode>> once = once(callback);
        command.setCallback(once);
        try {
            SdkPresenter.getInstance().sendCommand(command);
        } catch (Throwable throwable) {
            completeFailure(once);
        }
    }

    /**
     * A null callback returns null, so the command carries no callback. Otherwise compareAndSet
     * lets only the first onCall through, even across threads.
     */
    private ICallback<XsBaseData<SSdkCode>> once(ICallback<XsBaseData<SSdkCode>> callback) {
        if (callback == null) {
            return null;
        }
        AtomicBoolean completed = new AtomicBoolean(false);
        return data -> {
            if (completed.compareAndSet(false, true)) {
                callback.onCall(data);
            }
        };
    }

    /**
     * Every rejection, from a wrong device to a thrown exception, is reported with code and
     * payload KITCHEN_SCALE_TARE_UNSUPPORTED; a null callback makes this a no-op.
     */
    private void completeFailure(ICallback<XsBaseData<SSdkCode>> callback) {
        if (callback == null) {
            return;
        }
        XsBaseData<SSdkCode> data = new XsBaseData<>();
        data.setCode(SSdkCode.KITCHEN_SCALE_TARE_UNSUPPORTED.getCode());
        data.setResponseData(SSdkCode.KITCHEN_SCALE_TARE_UNSUPPORTED);
        callback.onCall(data);
    }

}
