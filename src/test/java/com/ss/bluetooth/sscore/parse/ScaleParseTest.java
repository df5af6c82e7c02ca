/*
 * Feeds hand-built notify frames through SdkPresenter.parseCallback and checks that parsed weights
 * and command results reach callbacks on the right operation. setUp resets the shared
 * OperationManager, presenter state, Protocol and parser, since all are process-wide. connect
 * parses an id string into a DeviceInfo, registers operations for it and sets it as the device.
 * scaleSends wraps a JSON payload in the frame format. Each test also creates a second operation
 * of the same class with no callback, so a pass shows dispatch reaches the one that has a
 * callback.
 */
package com.ss.bluetooth.sscore.parse;

import static org.junit.Assert.assertEquals;

import com.ss.bluetooth.data.XsBabyTestInfo;
import com.ss.bluetooth.data.XsBaseData;
import com.ss.bluetooth.data.XsKitchenTestInfo;
import com.ss.bluetooth.sscore.SdkPresenter;
import com.ss.bluetooth.sscore.blestate.BluetoothContext;
import com.ss.bluetooth.sscore.blestate.DefaultCoreContext;
import com.ss.bluetooth.sscore.blestate.StopScanContext;
import com.ss.bluetooth.sscore.operation.OperationManager;
import com.ss.bluetooth.sscore.operation.baby.BabyBLEOperation;
import com.ss.bluetooth.sscore.operation.kitchen.KitchenBrocastOperation;
import com.ss.bluetooth.ssenum.CBType;
import com.ss.bluetooth.ssenum.ProductType;
import com.ss.bluetooth.ssenum.SSdkCode;
import com.ss.bluetooth.ssenum.cmd.ReceiveCmd;
import com.ss.bluetooth.utils.HexUtil;
import com.xshq.sdk.Protocol;
import com.xshq.sdk.model.DeviceInfo;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * A connected scale's notify frame goes the SDK's way in: deviceData → DataParse → Protocol.parseData
 * → the parser of its kind → the callback registered on the operation the context picked.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ScaleParseTest {
    @Before
    public void setUp() throws Exception {
        OperationManager.instance.destroy();
        SdkPresenter.getInstance().setState(new StopScanContext(new DefaultCoreContext()));
        SdkPresenter.getInstance().protocol = new Protocol();
        DefaultParse.instance.init();
    }

    /** The operations exist first (as the bridges make them), then the device connects. */
    private static void connect(ProductType type) {
        connect(type, 0);
    }

    private static void connect(ProductType type, int conType) {
        // The id starts with the product type's value and the connection type, two hex digits
        // each, followed by fixed characters; for example, a conType of 1 is written as 01.
        DeviceInfo d = SdkPresenter.getInstance().protocol.parseXsId(String.format("%02X%02X1E030901" + "02C12233445566", type.getValue(), conType));
        BluetoothContext ctx = SdkPresenter.getInstance().getContext();
        ctx.registerOperation(d);
        ctx.setDevice(d);
    }

    /** A GATT notify frame as the scale sends it (layout in Protocol's header). */
    private static void scaleSends(ReceiveCmd cmd, String json) {
        byte[] p = json.getBytes(StandardCharsets.UTF_8);
        // A frame is a header byte, a second fixed byte, the command ordinal, a two-byte
        // big-endian payload length, the payload and a one-byte checksum, which makes six bytes
        // beyond the payload.
        byte[] f = new byte[p.length + 6];
        f[0] = (byte) 0xA5; f[1] = (byte) 0x80; f[2] = (byte) cmd.ordinal();
        f[3] = (byte) (p.length >> 8); f[4] = (byte) p.length;
        System.arraycopy(p, 0, f, 5, p.length);
        int s = 0;
        // The checksum adds every byte after the first up to the one before the last, read as
        // unsigned, and keeps the low eight bits; a 10-byte payload gives a 16-byte frame summed
        // over indexes 1 to 14.
        for (int i = 1; i < f.length - 1; i++) s += f[i] & 0xFF;
        f[f.length - 1] = (byte) s;
        SdkPresenter.getInstance().parseCallback(CBType.deviceData, "{\"value\":\"" + HexUtil.bytesToHexString(f) + "\"}");
    }

    @Test
    public void babyScaleWeightReachesTheBridgeOperationPastOneWithoutCallback() {
        new BabyBLEOperation(); // the other bridge's operation, no listener set
        BabyBLEOperation op = new BabyBLEOperation();
        List<XsBaseData<XsBabyTestInfo>> got = new ArrayList<>();
        op.setWeightCallback(got::add);
        connect(ProductType.BABY);
        scaleSends(ReceiveCmd.U_BB_WEIGHT, "{\"gram\":3520,\"display\":\"3.520\",\"stable\":true,\"pin\":2,\"height\":52}");
        assertEquals(1, got.size());
        XsBabyTestInfo info = got.get(0).getResponseData();
        // Grams come back as a floating value, hence the zero delta; the payload's pin surfaces as
        // userId.
        assertEquals(3520, info.gram, 0);
        assertEquals(2, info.userId);
        assertEquals(52, info.height);
    }

    @Test
    public void kitchenScaleWeightAndRefusedTareAnswerAsTheirCallbacksExpect() {
        KitchenBrocastOperation other = new KitchenBrocastOperation(); // no command callback
        KitchenBrocastOperation op = new KitchenBrocastOperation();
        List<XsKitchenTestInfo> weights = new ArrayList<>();
        List<SSdkCode> tare = new ArrayList<>();
        op.setWeightCallback(weights::add);
        connect(ProductType.KITCHEN, 1); // a broadcast kitchen scale gets KitchenBrocastOperation
        op.zeroClearing("x", tare::add);
        scaleSends(ReceiveCmd.U_KC_WEIGHT, "{\"gram\":250.5,\"display\":\"250.5\",\"unit\":1,\"stable\":true}");
        scaleSends(ReceiveCmd.U_KC_ZERO_RESULT, "{\"result\":false}");
        assertEquals(250.5, weights.get(0).gram, 0);
        assertEquals(1, weights.get(0).unit);
        // The refused tare, result false, reaches the zeroClearing callback exactly once, as
        // KITCHEN_SCALE_TARE_UNSUPPORTED.
        assertEquals(List.of(SSdkCode.KITCHEN_SCALE_TARE_UNSUPPORTED), tare);
    }
}
