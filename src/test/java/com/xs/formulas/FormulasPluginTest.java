/*
 * Calls FormulasPlugin.onMethodCall directly with one fixed set of body measurements and reads its
 * answer. call returns the success value as text, fails the test on error or notImplemented, and
 * returns none: if no answer came before onMethodCall returned. The tests expect every method to
 * give nonzero values that differ by sex, except getInfoStandard, and a higher impedance to give a
 * higher body fat rate. They also expect bad input to be answered with empty text or result -15,
 * and an unknown method to get notImplemented.
 */
package com.xs.formulas;

import static org.junit.Assert.*;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.HashMap;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class FormulasPluginTest {
    static String call(String method, HashMap<String, Object> args) {
        final StringBuilder out = new StringBuilder("none:");
        new FormulasPlugin().onMethodCall(new MethodCall(method, args), new MethodChannel.Result() {
            public void success(Object r) { out.setLength(0); out.append(r); }

            public void error(String code, String msg, Object details) { fail(code); }

            public void notImplemented() { fail(method); }
        });
        return out.toString();
    }

    static HashMap<String, Object> args(int sex, int imp) {
        HashMap<String, Object> a = new HashMap<>();
        // Weight goes in as a string and height as a double; removing weight or turning age into a
        // double makes the plugin answer empty, as invalidInputTakesTheErrorPath shows.
        a.put("sex", sex); a.put("age", 30); a.put("height", 170.0); a.put("weight", "65.5");
        a.put("bodyImpedance", imp); a.put("heartRate", 70); a.put("algType", 3); a.put("algVersion", "");
        a.put("weightMin", 53.5); a.put("weightStandard", 63.6); a.put("bodyFatKg", 16); a.put("muscleKg", 46);
        return a;
    }

    @Test
    public void everyMethodAnswersValuesComputedFromTheInputs() throws Exception {
        String[][] methods = {{"getBodyCompositionFourElectrodeDecode", "bhBodyFatRate"}, {"getResultFourElectrodeDecode", "bhBodyFatRate"},
                {"getResultFourElectrodeHRDecode", "bhBodyFatRate"}, {"getResultDirectElectrodeDecode", "bhBodyFatRate"},
                {"getResultFourEleAlgDecode", "bhBodyFatRate"}, {"getStandardFourElectrodeDecode", "bhBodyFatRateListMax"},
                {"getStandardDirectElectrodeDecode", "bhBodyFatRateListMax"}, {"getStandardFourEleAlgDecode", "bhBodyFatRateListMax"},
                {"getIdealBodyTypeDecode", "bhBodyFatKgCon"}, {"getInfoStandard", "ageMax"}};
        for (String[] m : methods) {
            double man = new JSONObject(call(m[0], args(1, 500))).getDouble(m[1]), woman = new JSONObject(call(m[0], args(0, 500))).getDouble(m[1]);
            // For getInfoStandard the value must be the same for both sexes; every other method
            // must give different values for a man and a woman whose other inputs match.
            assertTrue(m[0], man != 0 && (m[0].equals("getInfoStandard") ? man == woman : man != woman));
        }
        JSONObject low = new JSONObject(call("getResultFourEleAlgDecode", args(1, 450))), high = new JSONObject(call("getResultFourEleAlgDecode", args(1, 650)));
        assertEquals(0, high.getInt("result"));
        assertTrue(high.getDouble("bhBodyFatRate") > low.getDouble("bhBodyFatRate"));
    }

    @Test
    public void invalidInputTakesTheErrorPath() throws Exception {
        HashMap<String, Object> a = args(1, 500);
        a.remove("weight");
        // An invalid input is answered through success with an empty string, not through error,
        // since error would fail the test.
        assertEquals("", call("getResultFourElectrodeDecode", a));
        a = args(1, 500);
        a.put("age", 30.0);
        assertEquals("", call("getStandardFourEleAlgDecode", a));
        a.put("age", 150);
        // Age 150 still gets a JSON answer from getResultFourEleAlgDecode, with result -15, while
        // getIdealBodyTypeDecode answers with empty text.
        assertEquals(-15, new JSONObject(call("getResultFourEleAlgDecode", a)).getInt("result"));
        assertEquals("", call("getIdealBodyTypeDecode", a));
    }

    @Test
    public void anUnknownMethodIsAnsweredNotImplemented() {
        final StringBuilder out = new StringBuilder();
        new FormulasPlugin().onMethodCall(new MethodCall("getBodyAgeDecode", args(1, 500)), new MethodChannel.Result() {
            public void success(Object r) { out.append("success"); }

            public void error(String code, String msg, Object details) { out.append("error"); }

            public void notImplemented() { out.append("notImplemented"); }
        });
        assertEquals("notImplemented", out.toString());
    }
}
