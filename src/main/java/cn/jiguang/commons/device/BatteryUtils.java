/*
 * Reads the battery status intent and turns its extras into a BatteryInfo, keeping the result for
 * five seconds. getBatteryInfo is the public entry point: it returns the cached object while it is
 * fresh, and otherwise calls readBatteryInfo. readBatteryInfo gets the intent through
 * ReceiverUtils and passes it to fillBatteryInfo, which normalises level, status and plug values.
 * A failure still produces a default BatteryInfo, and that object is cached as well. The two
 * volatile statics are the only shared state, and they are written without a lock, so two callers
 * may both refresh at the same moment.
 */
package cn.jiguang.commons.device;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;

import app.util.StringUtils;
import cn.jiguang.commons.model.BatteryInfo;
import cn.jiguang.commons.log.Logger2;

public abstract class BatteryUtils {

    // Battery info cache
    private static volatile BatteryInfo cachedBatteryInfo = null;
    /**
     * Wall-clock time in milliseconds of the last refresh. It starts at 0, but cachedBatteryInfo
     * being null is what marks "never read".
     */
    private static volatile long cacheTimestamp = 0;

    /**
     * Never returns null: on a missing context, a missing intent or an exception, the caller gets
     * a new BatteryInfo holding only its constructor defaults, possibly partly filled.
     */
    private static BatteryInfo readBatteryInfo() {
        BatteryInfo batteryInfo = new BatteryInfo();

        try {
            // Get application context
            Context context = AppContext.getContext();
            if (context == null) {
                Logger2.error("BatteryUtils", "Context null, cannot get battery info");
                return batteryInfo;
            }

            // Create IntentFilter for battery changes
            IntentFilter filter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);

            // Get battery status intent
            Intent batteryStatus = ReceiverUtils.registerReceiver(
                    context,
                    null,
                    filter,
                    false
            );

            // A null intent means no battery broadcast was available, so nothing is filled in.
            if (batteryStatus == null) {
                Logger2.error("BatteryUtils", "Failed to get battery status intent");
                return batteryInfo;
            }

            // Extract battery information
            fillBatteryInfo(batteryStatus, batteryInfo);

        } catch (Exception e) {
            // The exception is only logged, so an object that was partly filled before the failure
            // is still returned.
            StringUtils.logError(e, StringUtils.newBuilder("Error fetching battery info: "), "BatteryUtils");
        }

        return batteryInfo;
    }

    private static void fillBatteryInfo(Intent batteryStatus, BatteryInfo info) {
        // Battery level
        int level = batteryStatus.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
        int scale = batteryStatus.getIntExtra(BatteryManager.EXTRA_SCALE, -1);

        // scale must be positive, which also prevents a division by zero. Example: level 57 with
        // scale 200 gives 28.5, which Math.round turns into 29. A missing level or scale yields
        // -1.
        if (level != -1 && scale != -1 && scale > 0) {
            info.level = Math.round((level * 100.0f) / scale);
        } else {
            info.level = -1;
        }

        // scale is stored raw, so it can be -1 when the extra is absent.
        info.scale = scale;

        // Battery status
        int status = batteryStatus.getIntExtra(BatteryManager.EXTRA_STATUS, -1);
        // status is kept in the raw variable because the charging flag below compares against the
        // Android constants, not the mapped code.
        info.status = mapBatteryStatus(status);

        // Temperature (in 0.1°C), -1 if unknown
        int temp = batteryStatus.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, -1);
        // The value is raw tenths of a degree, so 312 means 31.2 °C. An absent extra stays -1.
        info.temperature = temp != -1 ? temp : -1;

        // Voltage (in mV), -1 if unknown
        int voltage = batteryStatus.getIntExtra(BatteryManager.EXTRA_VOLTAGE, -1);
        info.voltage = voltage != -1 ? voltage : -1;

        // Charging status
        info.charging = (status == BatteryManager.BATTERY_STATUS_CHARGING
                || status == BatteryManager.BATTERY_STATUS_FULL);

        // Plugged source
        int plugged = batteryStatus.getIntExtra(BatteryManager.EXTRA_PLUGGED, -1);
        // Only AC, USB and wireless count as plugged. Any other source value gives false, while
        // plugType still keeps the raw number.
        info.plugged = (plugged == BatteryManager.BATTERY_PLUGGED_AC
                || plugged == BatteryManager.BATTERY_PLUGGED_USB
                || plugged == BatteryManager.BATTERY_PLUGGED_WIRELESS);

        // Store original plugged value
        info.plugType = plugged;
    }

    /**
     * Maps Android codes to a compact scale: unknown 0, discharging or not charging 1, charging 2,
     * full 3. Any other value, including the -1 used for a missing extra, becomes -1.
     */
    private static int mapBatteryStatus(int androidStatus) {
        switch (androidStatus) {
            case BatteryManager.BATTERY_STATUS_UNKNOWN:
                return 0;
            case BatteryManager.BATTERY_STATUS_CHARGING:
                return 2;
            case BatteryManager.BATTERY_STATUS_DISCHARGING:
            case BatteryManager.BATTERY_STATUS_NOT_CHARGING:
                return 1;
            case BatteryManager.BATTERY_STATUS_FULL:
                return 3;
            default:
                return -1;
        }
    }

    public static BatteryInfo getBatteryInfo() {
        // Age is now minus cacheTimestamp. If the wall clock moves backwards, the difference is
        // negative, which is still below 5000, so the cached object is served.
        long currentTime = System.currentTimeMillis();

        // Return cached result if still valid (within 5 seconds)
        if (cachedBatteryInfo != null && (currentTime - cacheTimestamp) < 5000) {
            return cachedBatteryInfo;
        }

        // Refresh cache
        BatteryInfo batteryInfo = cachedBatteryInfo = readBatteryInfo();
        // The timestamp is the time taken before the read, so the five-second window starts when
        // the refresh began.
        cacheTimestamp = currentTime;
        return batteryInfo;
    }
}
