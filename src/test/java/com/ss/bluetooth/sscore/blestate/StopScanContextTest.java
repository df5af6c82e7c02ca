/*
 * Drives the process-wide SdkPresenter through its scan states. After init it reports ready, and a
 * deviceFound event moves it into a ScanContext. bleStopDiscovery leaves that context only once
 * the main looper has run for two seconds, ending in StopScanContext with status ready again.
 */
package com.ss.bluetooth.sscore.blestate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.ss.bluetooth.sscore.EventCenter;
import com.ss.bluetooth.sscore.SdkPresenter;
import com.ss.bluetooth.ssenum.CBType;
import com.ss.bluetooth.ssenum.DeviceStatus;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The scan states as the presenter switches them: idle, scanning on the first record, ready after a stop. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class StopScanContextTest {

    @Test
    public void firstFoundDeviceStartsScanningAndStopReturnsToReady() {
        SdkPresenter presenter = SdkPresenter.getInstance();
        presenter.init(RuntimeEnvironment.getApplication());
        assertEquals(DeviceStatus.ready, presenter.getContext().getDeviceStatus());

        EventCenter.sendEvent(CBType.deviceFound.name(),
                "{\"devices\":[{\"deviceId\":\"C1:22:33:44:55:66\",\"name\":\"s\",\"RSSI\":-60,\"advertisData\":\"\"}]}");
        assertTrue(presenter.getContext() instanceof ScanContext);

        presenter.bleStopDiscovery();
        // The stop does not take effect inline: right after bleStopDiscovery the context is still
        // a ScanContext, and it switches only when Robolectric's main looper is idled below.
        assertTrue(presenter.getContext() instanceof ScanContext);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(presenter.getContext() instanceof StopScanContext);
        assertEquals(DeviceStatus.ready, presenter.getContext().getDeviceStatus());
    }
}
