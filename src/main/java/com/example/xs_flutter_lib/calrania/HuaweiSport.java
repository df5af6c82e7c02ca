/*
 * The app's sport codes for Health Kit activity types, keyed by ActivityRecord.getActivityType()
 * (the type name in lower case, e.g. "running").
 */
package com.example.xs_flutter_lib.calrania;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public final class HuaweiSport {

    public enum SportType {
        AEROBICS(1), WALKING(2), RUNNING(3), CYCLING(4), SWIMMING(5), HIKING(6), CLIMBING(7), YOGA(8);

        private final int code;

        SportType(int code) {
            this.code = code;
        }

        public int getCode() {
            return code;
        }
    }

    public static final Map<String, SportType> sportMap = new HashMap<>();

    static {
        for (SportType type : SportType.values()) sportMap.put(type.name().toLowerCase(Locale.ROOT), type);
    }
}
