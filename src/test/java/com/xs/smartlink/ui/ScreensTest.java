/*
 * Robolectric tests that two screens show what their launch extras carry: the web screen loads its
 * address and shows its title, and the text Start.intent builds from a start-script object for the
 * error screen contains the error after a fixed prefix.
 */
package com.xs.smartlink.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import com.xs.smartlink.Start;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** P7 and P8: the screens show what their extras say. */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {
    @Test
    public void webActivityLoadsTheAddressOverHttpsAndShowsTheTitle() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebActivity.class).putExtra("webUrl", "example.com/agreement").putExtra("title", "用户协议");
        // setup() takes the activity through create, start and resume, so the web view has already
        // loaded by the time its shadow is asked for the last URL.
        WebActivity web = Robolectric.buildActivity(WebActivity.class, intent).setup().get();
        assertEquals("https://example.com/agreement", shadowOf(web.mWebView).getLastLoadedUrl());
        assertEquals("用户协议", web.textView.getText().toString());
    }

    @Test
    public void errorActivityShowsTheErrorFromTheStartScript() throws Exception {
        // The object names the activity by its class and gives its extras. The returned string
        // must contain the fixed prefix followed directly by the error text.
        assertTrue(Start.intent(new JSONObject("{\"activity\":\"com.xs.smartlink.ui.ErrorActivity\",\"extras\":{\"error\":\"NullPointerException at Foo.java:12\"}}"))
                .contains("开发模式，错误日志（请截图保留）:NullPointerException at Foo.java:12"));
    }
}
