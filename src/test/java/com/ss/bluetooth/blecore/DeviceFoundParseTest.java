package com.ss.bluetooth.blecore;

import static org.junit.Assert.assertEquals;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;

import com.ss.bluetooth.callback.ICallback;
import com.ss.bluetooth.data.XsDeviceInfo;
import com.ss.bluetooth.sscore.EventCenter;
import com.ss.bluetooth.sscore.SdkPresenter;
import com.ss.bluetooth.sscore.blestate.DefaultCoreContext;
import com.ss.bluetooth.sscore.parse.DefaultParse;
import com.ss.bluetooth.sscore.blestate.StopScanContext;
import com.ss.bluetooth.ssenum.CBType;
import com.ss.bluetooth.ssenum.DeviceConType;
import com.ss.bluetooth.utils.HexUtil;
import com.xshq.sdk.Protocol;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** A scan result as the scanners report it: DCBluetoothDevice JSON → DeviceParse → XsDeviceInfo. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class DeviceFoundParseTest {
    @Test
    public void scannedScaleIsParsedWithItsRssi() throws Exception {
        SdkPresenter presenter = SdkPresenter.getInstance();
        presenter.setState(new StopScanContext(new DefaultCoreContext()));
        presenter.protocol = new Protocol();
        DefaultParse.instance.init();
        List<XsDeviceInfo> found = new ArrayList<>();
        presenter.addCallbackByType(CBType.deviceFound, (ICallback<XsDeviceInfo>) found::add);

        String id = "03001E03090102C12233445566"; // body-fat scale, BLE, fw 1E, model 0309, mac C1:22:33:44:55:66
        BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("C1:22:33:44:55:66");
        DCBluetoothDevice dc = new DCBluetoothDevice(device, HexUtil.hexStringToBytes("020106" + "10FF5853" + id));
        dc.setName("XS-Scale");
        dc.setRSSI(-61);
        dc.setMac(device.getAddress());
        EventCenter.sendEvent(CBType.deviceFound.name(), String.format("{devices:[%s]}", dc), 0, true, true);

        assertEquals(1, found.size());
        XsDeviceInfo info = found.get(0);
        assertEquals(id, info.getXsId());
        assertEquals(-61, info.getRssi());
        assertEquals("C1:22:33:44:55:66", info.getImpMac());
        assertEquals(DeviceConType.ble, info.getConType());
    }
}
