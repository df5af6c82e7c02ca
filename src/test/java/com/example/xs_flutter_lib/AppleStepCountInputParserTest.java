package com.example.xs_flutter_lib;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertThrows;

import java.util.HashMap;
import java.util.Map;
import org.json.JSONException;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** appleStepCount's time range, as the Flutter bridge hands it in (a map or a JSON string). */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class AppleStepCountInputParserTest {

    @Test
    public void readsRangeFromMapAndString() throws JSONException {
        Map<String, Object> map = new HashMap<>();
        map.put("startTime", 100L);
        map.put("endTime", 200L);
        assertArrayEquals(new long[]{100L, 200L}, AppleStepCountInputParser.parseRange(map));
        assertArrayEquals(new long[]{5L, 9L},
                AppleStepCountInputParser.parseRange("{\"startTime\":5,\"endTime\":9}"));
    }

    @Test
    public void rejectsMissingOrEmptyRange() {
        assertThrows(JSONException.class,
                () -> AppleStepCountInputParser.parseRange("{\"startTime\":5}"));
        assertThrows(JSONException.class,
                () -> AppleStepCountInputParser.parseRange("{\"startTime\":100,\"endTime\":100}"));
    }
}
